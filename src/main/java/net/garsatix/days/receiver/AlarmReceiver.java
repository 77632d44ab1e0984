/*
 * Checks saved days once a day and posts reminders for them. scheduleAlarms arms two daily alarms:
 * a midnight broadcast with the widget-update action, and an 08:00 broadcast aimed at this
 * receiver. It runs again on boot. onReceive reads days whose notification flag is set. Days still
 * ahead get a countdown notice 30, 7 or 1 days before and on the day itself. Past days get an
 * anniversary notice when their month and day match today's. ReminderNotifier supplies today's
 * date and posts the notices.
 */
package net.garsatix.days.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import java.text.ParseException;
import java.util.Calendar;

import net.garsatix.days.R;
import net.garsatix.days.provider.DayContract;
import net.garsatix.days.ui.DayCursorUtils;

public class AlarmReceiver extends BroadcastReceiver {

  /** countdown limiting the rows checked */
  private static final int QUERY_DAYS = 100;

  /**
   * Each alarm is cancelled before it is set, so repeated calls leave one of each. Both use
   * request code 0 but stay separate PendingIntents, because one intent carries an action and the
   * other a component.
   */
  public static void scheduleAlarms(Context context) {
    Calendar midnight = Calendar.getInstance();
    midnight.set(Calendar.HOUR_OF_DAY, 0); // 이 시간 ~ 다음 날 이 시간까지의 간격
    midnight.set(Calendar.MINUTE, 0);
    midnight.set(Calendar.SECOND, 0);
    // Rolling today's 00:00:00 forward one day gives the next midnight, which then repeats every
    // 24 hours on the RTC clock.
    midnight.add(Calendar.DAY_OF_MONTH, 1);

    Intent appWidgetUpdateIntent = new Intent("net.garsatix.days.ACTION_APPWIDGET_UPDATED");
    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
        appWidgetUpdateIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    alarmManager.cancel(pendingIntent); // cancel previous one.
    alarmManager.setRepeating(AlarmManager.RTC,
        midnight.getTimeInMillis(),
        AlarmManager.INTERVAL_DAY, pendingIntent);

    // 알림 받을 시간 정의 - 오전 8시
    Calendar reminderTime = Calendar.getInstance();
    reminderTime.set(Calendar.HOUR_OF_DAY, 8);
    reminderTime.set(Calendar.MINUTE, 0);
    reminderTime.set(Calendar.SECOND, 0);

    // At 09:30 the 08:00 time has passed, so the first reminder fires tomorrow at 08:00 instead of
    // at once.
    if (reminderTime.before(Calendar.getInstance())) { // 이미 지났다면 다음 날로
      reminderTime.add(Calendar.DAY_OF_MONTH, 1);
    }

    PendingIntent reminderIntent = PendingIntent.getBroadcast(context, 0,
        new Intent(context, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
    alarmManager.cancel(reminderIntent);
    alarmManager.setInexactRepeating(AlarmManager.RTC, reminderTime.getTimeInMillis(),
        AlarmManager.INTERVAL_DAY, reminderIntent);
  }

  /**
   * Any action other than boot completion, including the 08:00 alarm aimed at this class, runs the
   * reminder scan.
   */
  @Override public void onReceive(Context context, Intent intent) {
    if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
      scheduleAlarms(context);
    } else {
      Cursor cursor = null;
      try {
        cursor = context.getContentResolver().query(DayContract.daysUri, DayCursorUtils.getColumns(),
            "day_notifition > 0", null, "day_sequence DESC");
        ReminderNotifier notifier = new ReminderNotifier(context);
        for (int i = QUERY_DAYS; cursor.moveToNext();) {
          try {
            Calendar day = DayCursorUtils.getCalendar(cursor);
            int remainingDays = DayCursorUtils.daysFromToday(day);
            if (remainingDays >= 0) {
              // The row id doubles as the notification id, so a newer notice for the same day
              // replaces the older one.
              int id = (int) DayCursorUtils.getId(cursor);
              String memo = DayCursorUtils.getMemo(cursor);
              if (remainingDays < 0) {
                new IllegalArgumentException("remainingDays argument must >= 0, value: " + remainingDays);
              }
              if (remainingDays > 0) {
                String text = null;
                // Only exactly 1, 7 or 30 days ahead get text; 2 days ahead leaves text null and
                // nothing is shown.
                switch (remainingDays) {
                  case 1:
                    text = notifier.context.getString(R.string.noti_1day, memo);
                    break;
                  case 7:
                    text = notifier.context.getString(R.string.noti_1week, memo);
                    break;
                  case 30:
                    text = notifier.context.getString(R.string.noti_1month, memo);
                    break;
                  default:
                    break;
                }
                // only 1 day, 1 week and 1 month ahead are notified
                if (text != null) {
                  notifier.showNotification(id, "D-" + remainingDays, text);
                }
              } else if (remainingDays == 0) {
                notifier.showNotification(id, "D-Day",
                    notifier.context.getString(R.string.noti_dday, memo));
              }
            } else { // past day: check for an anniversary
              // Today's month and day come from ReminderNotifier, read once in its constructor; a
              // February 29 date matches only in leap years.
              int month = day.get(Calendar.MONTH),
                  date = day.get(Calendar.DATE);
              if (notifier.month == month && notifier.day == date) {
                int year = day.get(Calendar.YEAR);
                int id = (int) DayCursorUtils.getId(cursor);
                String memo = DayCursorUtils.getMemo(cursor);
                // A 2020-05-03 date checked on 2023-05-03 gives nth 3 and the third-anniversary
                // title; from 4 on, the number goes into a generic title.
                int nth = notifier.year - year;
                if (nth <= 0) {
                  new IllegalArgumentException("nth argument must > 0, value: " + nth);
                }
                if (nth == 1) {
                  String title = notifier.context.getString(R.string.first_anniversary);
                  String text = notifier.context.getString(R.string.noti_first_year_anniversary, memo);
                  notifier.showNotification(id, title, text);
                } else if (nth > 1) {
                  String title = nth == 2 ? notifier.context.getString(R.string.second_anniversary)
                      : nth == 3 ? notifier.context.getString(R.string.third_anniversary)
                      : notifier.context.getString(R.string.n_years_anniversary, "" + nth);
                  String text = notifier.context.getString(R.string.noti_n_years_anniversary, memo, "" + nth);
                  notifier.showNotification(id, title, text);
                }
              }
            }
          } catch (ParseException e) {
            e.printStackTrace();
          }
          if (i-- < 0) {
            break;
          }
        }
      } finally {
        if (cursor != null) cursor.close();
      }
    }
  }

}
