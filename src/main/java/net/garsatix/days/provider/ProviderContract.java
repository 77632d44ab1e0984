/*
 * Holds the provider's base URI and detects sync-adapter callers by a caller_is_syncadapter=true
 * query parameter.
 */
package net.garsatix.days.provider;

import android.net.Uri;
import android.text.TextUtils;

public final class ProviderContract {

	public static final Uri CONTENT_URI = Uri.parse("content://net.garsatix.days");

	public static boolean isCallerSyncAdapter(Uri uri) {
        return TextUtils.equals("true",
                uri.getQueryParameter("caller_is_syncadapter"));

	}
}
