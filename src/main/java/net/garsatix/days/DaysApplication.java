package net.garsatix.days;

import android.app.Application;
import android.content.Context;

/**
 * The application. Classes that load resources while their class initialises read them through
 * getInstance() and getContext().
 */
public class DaysApplication extends Application {

    private static DaysApplication instance;

    public static DaysApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
