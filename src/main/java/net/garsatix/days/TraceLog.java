package net.garsatix.days;

import android.util.Log;

public final class TraceLog {

    private static final String TAG = "Days";

    public static void verbose(String message) {
        Log.v(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }
}
