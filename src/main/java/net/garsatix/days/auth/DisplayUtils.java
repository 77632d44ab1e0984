package net.garsatix.days.auth;

import android.content.Context;

public final class DisplayUtils {

    /** The display width in pixels. */
    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
