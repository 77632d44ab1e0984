/*
 * Stand-in for Google Play services' GoogleAuthUtil: tokens come from Android's AccountManager,
 * stored there for the "com.google" account and the scope as token type. Without one the user
 * must grant access (UserRecoverableAuthException).
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;

public class GoogleAuthUtil {

    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (status != ConnectionResult.SUCCESS) {
            throw new GooglePlayServicesAvailabilityException(status, "GooglePlayServicesNotAvailable", null);
        }
        String token = AccountManager.get(context)
                .peekAuthToken(new Account(accountName, GOOGLE_ACCOUNT_TYPE), scope);
        if (token == null) {
            Intent grant = new Intent("com.google.android.gms.auth.GRANT_PERMISSION")
                    .putExtra("accountName", accountName).putExtra("scope", scope);
            throw new UserRecoverableAuthException("NeedPermission", grant);
        }
        return token;
    }

    public static void clearToken(Context context, String token) {
        AccountManager.get(context).invalidateAuthToken(GOOGLE_ACCOUNT_TYPE, token);
    }
}
