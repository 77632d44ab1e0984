package net.garsatix.days;

import android.app.Application;
import android.content.Context;

import net.garsatix.days.receiver.AlarmReceiver;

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

    /** Set before any component is made, since receivers may load before onCreate runs. */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Alarms are lost when the app is reinstalled or its data cleared, so each start sets them
        // again; AlarmReceiver sets them after a reboot.
        AlarmReceiver.scheduleAlarms(this);
    }
}
