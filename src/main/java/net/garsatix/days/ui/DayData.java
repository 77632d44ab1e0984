/*
 * Holds the day being edited and turns it into provider column values. It starts either from a
 * saved Bundle or as today with a random skin index.
 */
package net.garsatix.days.ui;

import android.content.ContentValues;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class DayData {
	long id;
	Calendar date;
	int styleId;
	String memo;
	boolean notification;
	boolean startOne;
	
	public DayData(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			this.id = savedInstanceState.getLong("id");
			this.date = Calendar.getInstance();
			// Only id, date and style index are read from the Bundle; the other fields keep their
			// Java defaults.
			this.date.setTimeInMillis(savedInstanceState.getLong("date_millis"));
			this.styleId = savedInstanceState.getInt("style_id");
		} else {
			this.date = Calendar.getInstance();
			this.styleId = Skin.randomIndex();
		}
	}

	public void setMemo(String memo) {
		if (memo != null) {
			memo = memo.trim();
		}
		this.memo = memo;
	}
	
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("day_memo", memo);
		values.put("day_style_id", styleId);
		values.put("day_date", getDateNumber());
		values.put("day_notifition", notification);
		values.put("day_start_one", startOne);
		// An id above zero marks an existing row, so only the update stamp is written; a new row
		// gets only the creation stamp.
		if (hasId()) {
			values.put("day_updated_at", Calendar.getInstance().getTimeInMillis());
		} else {
			values.put("day_created_at", Calendar.getInstance().getTimeInMillis());
		}
		return values;
	}

	public boolean hasId() {
		return id > 0;
	}

	/**
	 * Packs the date as year times 10000 plus month times 100 plus day in one int.
	 */
	public int getDateNumber() {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		return Integer.parseInt(format.format(getDate().getTime()));
	}
	
	public Calendar getDate() {
		// Returns a fresh Calendar at the same instant, so callers can change it without touching
		// the stored date.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date.getTime());
		return calendar;
	}
}
