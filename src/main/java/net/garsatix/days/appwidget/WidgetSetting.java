/*
 * Holds one widget's saved day id and opacity, read from the same preference keys that
 * ExampleAppWidgetConfigure writes, and converts the opacity to a percent and to a 0 to 255 alpha.
 */
package net.garsatix.days.appwidget;

import android.content.Context;
import android.content.SharedPreferences;

final class WidgetSetting {
    Context context;
    int appWidgetId;
    long dayId;
    float opacity = 1f;

    public WidgetSetting(Context context, int appWidgetId) {
        this.context = context;
        this.appWidgetId = appWidgetId;
        SharedPreferences prefs = context.getSharedPreferences("ExampleAppWidgetProvider", Context.MODE_PRIVATE);
        dayId = prefs.getLong("prefix_" + appWidgetId, 0L);
        opacity = prefs.getFloat("prefix_opacity" + appWidgetId, 1f);
    }

    public final int getOpacityPercent() {
        return (int) (opacity * 100f);
    }

    public final int getAlphaValue() {
        // An opacity of 0.5 gives 127, because the cast truncates 127.5.
        return (int) (opacity * 0xFF);
    }

    @Override
    public final String toString() {
        return "appWidgetId: " + appWidgetId + ", dayId: " + dayId + ", opacity: " + opacity;
    }
}
