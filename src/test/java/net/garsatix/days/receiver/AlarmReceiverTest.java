/*
 * Covers the app's two daily alarms and the sequence reorder service. Starting the app schedules a
 * midnight alarm that broadcasts the widget update action and an 8 o'clock alarm aimed at
 * AlarmReceiver, and a boot broadcast schedules the same two again. The morning test adds days 30,
 * 7 and 1 days ahead, today, and 1, 2, 3 and 5 years back, all with notifications on, and expects
 * one notification for each, keyed by day id. A day with notifications off, one two days ahead and
 * one ten days back get none.
 */
package net.garsatix.days.receiver;

import static net.garsatix.days.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import net.garsatix.days.provider.DayContract;
import net.garsatix.days.service.DaysSequenceReorderService;
import net.garsatix.days.ui.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    private Context context;
    private ContentResolver resolver;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Moves today's date by amount in the given Calendar field and stores it as a yyyyMMdd
     * integer; Calendar.YEAR with -1 gives the same month and day a year ago. A null sequence
     * leaves the provider to assign one.
     */
    private long addDay(String memo, int field, int amount, boolean notification, Integer sequence) {
        Calendar date = Calendar.getInstance();
        date.add(field, amount);
        ContentValues values = new ContentValues();
        values.put("day_date", Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(date.getTime())));
        values.put("day_memo", memo);
        values.put("day_style_id", 0);
        values.put("day_created_at", 1L);
        values.put("day_notifition", notification);
        if (sequence != null) {
            values.put("day_sequence", sequence);
        }
        // The returned id doubles as the notification id checked below.
        return Long.parseLong(DayContract.getDayId(resolver.insert(DayContract.daysUri, values)));
    }

    /** What the app's start scheduled, by the time of day each alarm fires at. */
    private Map<Integer, ShadowAlarmManager.ScheduledAlarm> alarmsByHour() {
        // Every alarm must fire on the hour and repeat daily. Alarms are keyed by hour, so two at
        // the same hour would collapse into one entry, which the size check below would catch.
        Map<Integer, ShadowAlarmManager.ScheduledAlarm> byHour = new HashMap<Integer, ShadowAlarmManager.ScheduledAlarm>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            assertEquals(0, at.get(Calendar.MINUTE));
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            byHour.put(at.get(Calendar.HOUR_OF_DAY), alarm);
        }
        return byHour;
    }

    @Test
    public void theAppsStartAndBootScheduleTheMidnightAndMorningAlarms() {
        Map<Integer, ShadowAlarmManager.ScheduledAlarm> byHour = alarmsByHour();
        assertEquals(2, byHour.size());
        assertEquals("net.garsatix.days.ACTION_APPWIDGET_UPDATED",
                shadowOf(byHour.get(0).operation).getSavedIntent().getAction());
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(byHour.get(8).operation).getSavedIntent().getComponent().getClassName());

        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Both alarms are cancelled through AlarmManager so that the boot broadcast has to
        // schedule them again, at the same hours 0 and 8.
        manager.cancel(byHour.get(0).operation);
        manager.cancel(byHour.get(8).operation);
        assertEquals(0, alarms.getScheduledAlarms().size());
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(context, AlarmReceiver.class));
        waitFor(() -> alarms.getScheduledAlarms().size() == 2);
        assertEquals(byHour.keySet(), alarmsByHour().keySet());
    }

    @Test
    public void theMorningAlarmRemindsOfNearDaysAndAnniversaries() {
        Map<String, Long> ids = new HashMap<String, Long>();
        ids.put("D-30", addDay("month", Calendar.DATE, 30, true, null));
        ids.put("D-7", addDay("week", Calendar.DATE, 7, true, null));
        ids.put("D-1", addDay("tomorrow", Calendar.DATE, 1, true, null));
        ids.put("D-Day", addDay("today", Calendar.DATE, 0, true, null));
        ids.put("First anniversary", addDay("one", Calendar.YEAR, -1, true, null));
        ids.put("Second anniversary", addDay("two", Calendar.YEAR, -2, true, null));
        ids.put("Third anniversary", addDay("three", Calendar.YEAR, -3, true, null));
        ids.put("5 years anniversary", addDay("five", Calendar.YEAR, -5, true, null));
        long quiet = addDay("quiet", Calendar.DATE, 1, false, null);
        long other = addDay("other", Calendar.DATE, 2, true, null);
        long passed = addDay("passed", Calendar.DATE, -10, true, null);

        alarms.fireAlarm(alarmsByHour().get(8));
        // Drains the looper so the receiver's notifications are posted before counting.
        waitFor(() -> true);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(notifications).getAllNotifications();
        // The count must match the expected days exactly, so any extra notification fails the
        // test.
        assertEquals(ids.size(), all.size());
        for (Map.Entry<String, Long> day : ids.entrySet()) {
            // Each notification is looked up by its day's id cast to int, and tapping it opens
            // MainActivity.
            Notification notification = shadowOf(notifications).getNotification(day.getValue().intValue());
            assertEquals(day.getKey(), notification.extras.getString(Notification.EXTRA_TITLE));
            assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent)
                    .getSavedIntent().getComponent().getClassName());
        }
        assertEquals("week is in a week", shadowOf(notifications).getNotification(ids.get("D-7").intValue())
                .extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("five was 5 years ago today", shadowOf(notifications).getNotification(
                ids.get("5 years anniversary").intValue()).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNull(shadowOf(notifications).getNotification((int) quiet));
        assertNull(shadowOf(notifications).getNotification((int) other));
        assertNull(shadowOf(notifications).getNotification((int) passed));
    }

    @Test
    public void theReorderServiceRenumbersRepeatedSequences() {
        // The sequences 1, 1 and 2, above the default day's 0, include a repeat that the service
        // must remove.
        addDay("a", Calendar.DATE, 1, false, 1);
        addDay("b", Calendar.DATE, 1, false, 1);
        addDay("c", Calendar.DATE, 1, false, 2);
        DaysSequenceReorderService.startReorder(context);
        // startReorder only queues a service intent, so the test builds and starts the service
        // from that intent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(DaysSequenceReorderService.class, started).create().startCommand(0, 1);
        // Ordered by sequence and then id, the result must be default 0, a 1, b 2, c 3: the tie is
        // broken by id, and c is pushed up to 3.
        waitFor(() -> "Days started:0,a:1,b:2,c:3,".equals(sequences()));
    }

    private String sequences() {
        Cursor c = resolver.query(DayContract.daysUri, new String[] {"day_memo", "day_sequence"}, null, null,
                "day_sequence, _id");
        StringBuilder s = new StringBuilder();
        while (c.moveToNext()) {
            s.append(c.getString(0)).append(':').append(c.getInt(1)).append(',');
        }
        c.close();
        return s.toString();
    }
}
