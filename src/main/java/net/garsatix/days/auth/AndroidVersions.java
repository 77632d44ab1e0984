package net.garsatix.days.auth;

import android.os.Build;

/**
 * Feature checks against the running platform version.
 */
public final class AndroidVersions {

    public static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isJellyBeanOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /** Display.getSize exists from Honeycomb MR2 on. */
    public static boolean supportsDisplaySize() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2;
    }

    /** Ice Cream Sandwich and later draw the action bar without the app logo. */
    public static boolean isNewVersion() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}
