package net.garsatix.days.auth;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;

import java.io.IOException;

/**
 * The Google account chosen for sync, kept in the default preferences.
 */
public final class AccountHelper {

    private static final String PREF_CHOSEN_ACCOUNT = "chosen_account";
    /** The same scope string DriveSyncAdapter asks its credential for. */
    private static final String DRIVE_SCOPE = "oauth2: https://www.googleapis.com/auth/drive.appdata";

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean hasChosenAccount(Context context) {
        return prefs(context).getString(PREF_CHOSEN_ACCOUNT, null) != null;
    }

    public static Account getAccount(Context context) {
        String name = prefs(context).getString(PREF_CHOSEN_ACCOUNT, null);
        return name == null ? null : new Account(name, "com.google");
    }

    public static void selectAccount(Context context, String accountName) {
        prefs(context).edit().putString(PREF_CHOSEN_ACCOUNT, accountName).commit();
    }

    public static void signOut(Context context) {
        prefs(context).edit().remove(PREF_CHOSEN_ACCOUNT).commit();
    }

    /** Asks, on a thread of its own, for a Drive token and reports the outcome to callback. */
    public static void checkToken(final Context context, final String accountName,
            final AuthCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    GoogleAuthUtil.getToken(context, accountName, DRIVE_SCOPE);
                    callback.onSuccess(accountName);
                } catch (GooglePlayServicesAvailabilityException e) {
                    callback.onProgress(e.getConnectionStatusCode());
                } catch (GoogleAuthException e) {
                    callback.onFailure();
                } catch (IOException e) {
                    callback.onFailure();
                }
            }
        }).start();
    }
}
