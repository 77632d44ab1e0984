/*
 * Posts reminder notifications that open MainActivity when tapped. The constructor records today's
 * year, month and date once. AlarmReceiver compares past days against these fields, so a
 * long-lived instance keeps the date from its creation.
 */
package net.garsatix.days.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.util.Calendar;

import net.garsatix.days.R;
import net.garsatix.days.auth.AndroidVersions;
import net.garsatix.days.ui.MainActivity;

final class ReminderNotifier {

  int year, month, day;
  private NotificationManager notificationManager;
  Context context;

  public ReminderNotifier(Context context) {
    this.context = context;
    notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    Calendar today = Calendar.getInstance();
    year = today.get(Calendar.YEAR);
    month = today.get(Calendar.MONTH);
    day = today.get(Calendar.DATE);
  }

  /**
   * The request code is the id, so each day gets its own PendingIntent even though the launch
   * intents are otherwise equal. Posting again with the same id replaces the earlier notification;
   * Jelly Bean and later use build().
   */
  final void showNotification(int id, String title, String text) {
    Intent launchIntent = new Intent(context, MainActivity.class);
    PendingIntent pendingIntent = PendingIntent.getActivity(context, id,
        launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
        .setSmallIcon(R.drawable.ic_launcher)
        .setAutoCancel(true)
        .setContentIntent(pendingIntent)
        .setContentTitle(title)
        .setContentText(text);

    Notification notification = AndroidVersions.isJellyBeanOrLater() ? builder.build() : builder.getNotification();

    notificationManager.notify(id, notification);
  }

}
