/*
 * Draws each home-screen widget for one saved day. updateAppWidget loads the widget's
 * WidgetSetting and shows a loading text. It then calls renderWidget, which queries that day,
 * fills the memo and status texts, draws the day count into a bitmap in the day typeface, sets the
 * skin and its opacity, and makes a tap open OpacitySettingActivity for that widget. updateByDayId
 * and deleteByDayId find each widget of this provider showing a given day and redraw it;
 * deleteByDayId clears the settings first, so the redraw shows the failure text. Sizes come from
 * the widget options on Jelly Bean and later, otherwise from fixed dimension resources.
 */
package net.garsatix.days.appwidget;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import java.text.ParseException;

import net.garsatix.days.DaysApplication;
import net.garsatix.days.R;
import net.garsatix.days.auth.AndroidVersions;
import net.garsatix.days.auth.DayFormatter;
import net.garsatix.days.provider.DayContract;
import net.garsatix.days.ui.DayCursorUtils;
import net.garsatix.days.ui.Skin;
import net.garsatix.days.widget.DayTextView;

/**
 * Implementation of App Widget functionality.
 */
public class ExampleAppWidgetProvider extends AppWidgetProvider {
    private static final String TAG = "ExampleAppWidgetProvider";
    private static final float dayWidth;
    private static final float dayHeight;
    private static final float dayFontSize;
    static {
        // Read once from the application's resources when the class loads, so DaysApplication must
        // already exist; used only when the widget size is unknown.
        Resources res = DaysApplication.getInstance().getResources();
        dayWidth = res.getDimension(R.dimen.appwidget_day_width);
        dayHeight = res.getDimension(R.dimen.appwidget_day_height);
        dayFontSize = res.getDimension(R.dimen.appwidget_day);
    }
    
    public static void updateByDayId(Context context, long dayId) {
        Log.i(TAG, "updateByDayId: " + dayId);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context, ExampleAppWidgetProvider.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        // There may be multiple widgets showing this day, so update all of them
        for (int appWidgetId : appWidgetIds) {
            // Each lookup reads the preferences file; a widget with no saved day returns 0 and so
            // matches only a dayId of 0.
            if (ExampleAppWidgetConfigure.getDayId(context, appWidgetId) == dayId) {
                updateAppWidget(context, appWidgetManager, appWidgetId);
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d(TAG, "onUpdate");
        final int N = appWidgetIds.length;
        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @TargetApi(16)
    @SuppressWarnings("deprecation")
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        Log.d(TAG, "updateAppWidget appWidgetId=" + appWidgetId);
        WidgetSetting settings = ExampleAppWidgetConfigure.loadSettings(context, appWidgetId);

        // 0 means the size is unknown, before Jelly Bean or when the options hold no size values;
        // it selects the fixed layout and the fixed dimensions.
        int appWidgetSize = 0;
        if (AndroidVersions.isJellyBeanOrLater()) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
            // The smaller of minimum width and maximum height in dp, so a square skin fits; a 110
            // by 180 widget gives 110.
            appWidgetSize = Math.min(minWidth, maxHeight);
            // widgetSize is capped at maxWidgetSize, 64: with 110 it becomes 64, and the paddings
            // below grow with the 46 dp difference.
            widgetSize = Math.min(maxWidgetSize, appWidgetSize);
            Log.d(TAG, "appwidget size: " + appWidgetSize);
        }
        
        String packageName = context.getPackageName();
        final int layout = appWidgetSize > 0 ? R.layout.appwidget_item_day_resize : R.layout.appwidget_item_day;
        RemoteViews views = new RemoteViews(packageName, layout);
        views.setTextViewText(R.id.memo, context.getString(R.string.loading));
        // The first push shows the loading text while the query and drawing run; the same
        // RemoteViews is then sent again with the result.
        appWidgetManager.updateAppWidget(appWidgetId, views);
        // renderWidget returns false only before touching the views, for an unset day or no
        // matching row, so only the memo changes.
        if (!renderWidget(context, settings, views, appWidgetSize)) {
            views.setTextViewText(R.id.memo, context.getString(R.string.failed_to_load));
        }
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @TargetApi(16)
    @SuppressWarnings("deprecation")
    private static boolean renderWidget(Context context, WidgetSetting settings, RemoteViews views,
            int appWidgetSize) {
        // Ids below 1, including the default 0, mean no day is configured.
        if (settings.dayId < 1) {
            return false;
        }
        Cursor cursor = context.getContentResolver().query(DayContract.buildDayUri(settings.dayId),
                DayCursorUtils.getColumns(), null, null, null);
        // The finally block closes the cursor on every exit, including the return from inside the
        // try.
        try {
            // Only the first row is used.
            if (cursor.getCount() > 0 && cursor.moveToNext()) {
                String memo = DayCursorUtils.getMemo(cursor);
                
                Skin skin = Skin.getSkin(DayCursorUtils.getStyleId(cursor));
                
                boolean countToday = DayCursorUtils.isStartOne(cursor);
                int day;
                // An unparsable date shows as offset 0 rather than failing the widget.
                try {
                    day = DayCursorUtils.getDayOffset(cursor);
                } catch (ParseException e) {
                    e.printStackTrace();
                    day = 0;
                }
                views.setTextViewText(R.id.memo, memo);
                views.setTextViewText(R.id.status, DaysApplication.getInstance().getString(DayFormatter.getDayLabelRes(day, countToday)));
                views.setTextColor(R.id.memo, skin.getBackgroundColor());
                views.setTextColor(R.id.status, skin.getDaysColor());
                
                String days = DayFormatter.formatDayNumber(day, countToday);
                int textColor = skin.getMemoColor();
                float width;
                float height;
                float size;
                // With a known size the bitmap width follows the widget, its height is 23 percent
                // of that width and the text is 125 percent of the height: 100 dp at density 2
                // gives 200 by 46 pixels and 57.5-pixel text.
                if (appWidgetSize > 0) {
                    width = dpToPx(appWidgetSize);
                    height = width * .23f;
                    size = height * 1.25f;
                } else {
                    width = dayWidth;
                    height = dayHeight;
                    size = dayFontSize;
                }
                Bitmap bitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                Typeface dayTypeface = DayTextView.getDayTypeface();
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setColor(textColor);
                paint.setTextSize(size);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTypeface(dayTypeface);
                // Centered horizontally, with the baseline at 95 percent of the height so the
                // digits sit near the bottom edge.
                canvas.drawText(days, (int) (width / 2f), (int) (height * .95f), paint);
                
                views.setImageViewBitmap(R.id.days, bitmap);
                if (AndroidVersions.isHoneycombOrLater()) {
                    // Calls the skin view's setAlpha(int) with 0 to 255 taken from the opacity; an
                    // opacity of 0.5 gives 127.
                    views.setInt(R.id.skin, "setAlpha", settings.getAlphaValue());
                }
                
                if (appWidgetSize > 0) {
                    // The skin selector is rendered into a square bitmap of the widget's size in
                    // pixels by laying out a detached View and taking its drawing cache.
                    int w = (int) dpToPx(appWidgetSize);
                    View view = new View(context);
                    view.setBackgroundResource(skin.getSelectorRes());
                    view.measure(0, 0);
                    view.layout(0, 0, w, w);
                    view.buildDrawingCache();
                    views.setImageViewBitmap(R.id.skin, view.getDrawingCache());
                    
                    // Text sizes grow linearly with the widget: at 110 dp the memo is 6 + 4.95 =
                    // 10.95 dp and the status is 5 + 3.3 = 8.3 dp.
                    float sizeDp = 6f + (appWidgetSize * .045f);
                    views.setTextViewTextSize(R.id.memo, TypedValue.COMPLEX_UNIT_DIP, sizeDp);
                    
                    sizeDp = 5f + (appWidgetSize * .03f);
                    views.setTextViewTextSize(R.id.status, TypedValue.COMPLEX_UNIT_DIP, sizeDp);
                    
                    float paddingDp;
                    // Padding grows with the amount above widgetSize: at 110 dp with widgetSize
                    // 64, the memo gets 1.5 + 2.3 = 3.8 dp below it and the status 1 + 2.76 = 3.76
                    // dp above it.
                    paddingDp = 1.5f + (appWidgetSize - widgetSize) * .05f;
                    views.setViewPadding(R.id.memo, 0, 0, 0, (int) dpToPx(paddingDp));
                    
                    paddingDp = 1f + (appWidgetSize - widgetSize) * .06f;
                    views.setViewPadding(R.id.status, 0, (int) dpToPx(paddingDp), 0, 0);
                } else if (!AndroidVersions.isHoneycombOrLater()) {
                    Drawable skinDrawable = context.getResources().getDrawable(skin.getSelectorRes());
                    skinDrawable.setAlpha(settings.getAlphaValue());
                    int w = (int) dpToPx(widgetSize);
                    View view = new View(context);
                    view.setBackgroundDrawable(skinDrawable);
                    view.measure(0, 0);
                    view.layout(0, 0, w, w);
                    view.buildDrawingCache();
                    views.setImageViewBitmap(R.id.skin, view.getDrawingCache());
                } else {
                    // Here the selector is set as a resource, and the setAlpha call above controls
                    // its opacity.
                    views.setImageViewResource(R.id.skin, skin.getSelectorRes());
                }
                Intent intent = new Intent(context, OpacitySettingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                        | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                // A data URI per widget keeps the PendingIntents of different widgets distinct,
                // because extras alone do not make intents differ; FLAG_UPDATE_CURRENT then
                // refreshes the extras of the matching intent.
                intent.setData(Uri.parse("days://appwidgets/" + settings.appWidgetId));
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, settings.appWidgetId);
                PendingIntent pending = PendingIntent.getActivity(context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.item, pending);
                return true;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached when the query returns no rows.
        return false;
    }

    /**
     * Converts dp to pixels with the current display density; 64 dp at density 1.5 gives 96.
     */
    private static float dpToPx(float dp) {
        final Resources resources = DaysApplication.getInstance().getResources();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    public static void deleteByDayId(Context context, long dayId) {
        Log.i(TAG, "deleteByDayId: " + dayId);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context, ExampleAppWidgetProvider.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        // There may be multiple widgets showing this day, so clear and update all of them
        for (int appWidgetId : appWidgetIds) {
            if (ExampleAppWidgetConfigure.getDayId(context, appWidgetId) == dayId) {
                ExampleAppWidgetConfigure.clearSettings(context, appWidgetId);
                updateAppWidget(context, appWidgetManager, appWidgetId);
            }
        }
    }

    @TargetApi(16)
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
            int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Redraws at the new size, since sizes are read only from these options.
        updateAppWidget(context, appWidgetManager, appWidgetId);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        Log.d(TAG, "onDeleted");
        // When the user deletes the widget, delete the preference associated with it.
        for (int appWidgetId : appWidgetIds) {
            ExampleAppWidgetConfigure.clearSettings(context, appWidgetId);
        }
    }

    @Override
    public void onEnabled(Context context) {
        Log.d(TAG, "onEnabled");
        // Enable {@link ExampleBroadcastReceiver}
        ComponentName receiver = new ComponentName(context, ExampleBroadcastReceiver.class);
        PackageManager pm = context.getPackageManager();
        // DONT_KILL_APP keeps the running process alive when the component state changes.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    @Override
    public void onDisabled(Context context) {
        Log.d(TAG, "onDisabled");
        // Disable {@link ExampleBroadcastReceiver}
        ComponentName receiver = new ComponentName(context, ExampleBroadcastReceiver.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }
    
    /**
     * Upper bound, in dp, for widgetSize.
     */
    private static int maxWidgetSize = 64;
    /**
     * Shared by all widgets; each sized update overwrites it with its own capped size.
     */
    private static int widgetSize = maxWidgetSize;
}
