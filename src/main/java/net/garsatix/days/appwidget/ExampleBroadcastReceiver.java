package net.garsatix.days.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Renders every widget again on AlarmReceiver's midnight broadcast, so the counts move on with the
 * date. Enabled only while widgets exist (ExampleAppWidgetProvider.onEnabled / onDisabled).
 */
public class ExampleBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(
                new ComponentName(context, ExampleAppWidgetProvider.class));
        for (int appWidgetId : appWidgetIds) {
            ExampleAppWidgetProvider.updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
