/*
 * Builds content URIs for days: the collection URI, and per-day URIs such as days/42, from which
 * getDayId returns path segment 1, "42".
 */
package net.garsatix.days.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class DayContract implements BaseColumns {

	public static final Uri daysUri =
			ProviderContract.CONTENT_URI.buildUpon().appendPath("days").build();

	public static Uri buildDayUri(long dayId) {
		return daysUri.buildUpon().appendPath("" + dayId).build();
	}

	public static String getDayId(Uri uri) {
		return uri.getPathSegments().get(1);
	}
	
}
