/*
 * Creates and upgrades the SQLite days table and seeds it with one default day whose sequence is
 * 0.
 */
package net.garsatix.days.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.garsatix.days.R;
import net.garsatix.days.ui.DayData;

public final class DaysDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Raising this value runs onUpgrade with the stored version as oldVersion.
	 */
	private static final int DATABASE_VERSION = 9;
	private Context context;

	public DaysDatabaseHelper(Context context) {
		super(context, "days.db", null, DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE days (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "day_date INTEGER NOT NULL,"
				+ "day_memo TEXT NOT NULL,"
				+ "day_style_id INTEGER NOT NULL,"
				+ "day_created_at INTEGER NOT NULL,"
				+ "day_updated_at INTEGER,"
				+ "day_sequence INTEGER NOT NULL,"
				+ "day_notifition INTEGER NOT NULL DEFAULT 0,"
				+ "day_file_id TEXT,"
				+ "day_deleted BOOL DEFAULT FALSE,"
				+ "day_start_one BOOL DEFAULT TRUE)");

		// A fresh database always starts with the default day.
		insertDefaultDay(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// Databases older than version 5 lose all their rows, because the table is recreated with
		// the current schema; none of the ALTER steps below apply to them.
		if (oldVersion < 5) {
			db.execSQL("DROP TABLE days");
			db.execSQL("CREATE TABLE days (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "day_date INTEGER NOT NULL,"
					+ "day_memo TEXT NOT NULL,"
					+ "day_style_id INTEGER NOT NULL,"
					+ "day_created_at INTEGER NOT NULL,"
					+ "day_updated_at INTEGER,"
					+ "day_sequence INTEGER NOT NULL,"
					+ "day_notifition INTEGER NOT NULL DEFAULT 0,"
					+ "day_file_id TEXT,"
					+ "day_deleted BOOL DEFAULT FALSE,"
					+ "day_start_one BOOL DEFAULT TRUE)");
		} else if (oldVersion < DATABASE_VERSION) {
			// Versions 5 to 8 get only the columns they lack. For example, version 7 gets the file
			// id and deleted columns, then day_start_one, which every version in this branch
			// lacks.
			if (oldVersion < 7) {
				db.execSQL("ALTER TABLE days ADD COLUMN day_notifition INTEGER NOT NULL DEFAULT 0");
			}
			
			if (oldVersion < 8) {
				db.execSQL("ALTER TABLE days ADD COLUMN day_file_id TEXT");
				db.execSQL("ALTER TABLE days ADD COLUMN day_deleted BOOL DEFAULT FALSE");
			}
			
			db.execSQL("ALTER TABLE days ADD COLUMN day_start_one BOOL DEFAULT TRUE");
		}

		// Versions below 6 get the default day, including tables just recreated above; versions 6
		// and up keep their rows unchanged.
		if (oldVersion < 6) {
			insertDefaultDay(db);
		}
	}

	private void insertDefaultDay(SQLiteDatabase db) {
		DayData defaultDay = new DayData(null);
		defaultDay.setMemo(context.getString(R.string.days_started));
		ContentValues values = defaultDay.toContentValues();
		// Sequence 0 puts the default day below any day the provider inserts, because those start
		// at the highest sequence plus one.
		values.put("day_sequence", 0);
		db.insert("days", null, values);
	}

	public static void deleteDatabaseFile(Context context) {
		context.deleteDatabase("days.db");
	}

}
