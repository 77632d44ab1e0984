/*
 * Serves the days table through a content provider with two URI shapes: the days collection and a
 * single day by id. createQuery maps a URI to the table and, for a single day, to an _id
 * selection, and the caller's selection is then added to it. Inserts go at the end of the
 * day_sequence order, and updates that carry both a new and a previous sequence shift the days in
 * between. Each write notifies observers and asks for network sync unless the caller marked itself
 * as the sync adapter.
 */
package net.garsatix.days.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;

public class DaysProvider extends ContentProvider {

	private DaysDatabaseHelper dbHelper;
    
	/**
	 * Code 100 is the days collection, and 101 is any single path segment below it, read as a day
	 * id.
	 */
	private static final UriMatcher uriMatcher;
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("net.garsatix.days", "days", 100);
		uriMatcher.addURI("net.garsatix.days", "days/*", 101);
	}
	
	@Override
	public boolean onCreate() {
		dbHelper = new DaysDatabaseHelper(getContext());
		return true;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deleting the root uri drops the whole database and starts a fresh one
        if (ProviderContract.CONTENT_URI.equals(uri)) {
        	// The helper is closed before the file is deleted, and a new helper is made, so the
        	// database is created again, with its default day, on its next open. Returns 1
        	// whatever the table held and notifies without network sync.
        	dbHelper.close();
        	DaysDatabaseHelper.deleteDatabaseFile(getContext());
        	
        	dbHelper = new DaysDatabaseHelper(getContext());
            getContext().getContentResolver().notifyChange(uri, null, false);
            return 1;
        } else {
    		SQLiteDatabase db = dbHelper.getWritableDatabase();
    		QueryBuilder query = createQuery(uri).addSelection(selection, selectionArgs);
    		query.build();
    		
    		int deleted = db.delete(query.table, query.selection.toString(), query.getSelectionArgs());

    		boolean syncToNetwork = !ProviderContract.isCallerSyncAdapter(uri);
    		getContext().getContentResolver().notifyChange(uri, null, syncToNetwork);
    		
    		return deleted;
        }
	}

	@Override
	public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 100: return "vnd.android.cursor.dir/vnd.days.day";
            case 101: return "vnd.android.cursor.item/vnd.days.day";
            default: return null;
        }
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
        final int match = uriMatcher.match(uri);

		// Changes made by the sync adapter are not pushed back to the network.
		boolean syncToNetwork = !ProviderContract.isCallerSyncAdapter(uri);
        
		switch (match) {
	        case 100: {
	        	// New days go after the highest existing sequence
	        	if (!values.containsKey("day_sequence")) {
			        // Uses this provider's own query, so the highest sequence is in the first row.
			        // A highest sequence of 7 gives the new day 8, and an empty table gives 1.
			        Cursor cursor = query(DayContract.daysUri,
			        		new String[]{"day_sequence"},
			        		null, null, "day_sequence DESC");
			        
			        int sequence = 0;
			        
		        	if (cursor != null && cursor.getCount() > 0
		        			&& cursor.moveToNext()) {
		        		sequence = cursor.getInt(0);
		        		cursor.close();
		        	} else if (cursor != null) {
		        		cursor.close();
		        	}
		        	
		        	sequence += 1;
		        	
		        	values.put("day_sequence", sequence);
	        	}
	        	
				// Throws on an SQL failure instead of returning -1; the returned URI ends with the
				// new row id.
				long id = db.insertOrThrow("days", null, values);
				getContext().getContentResolver().notifyChange(uri, null, syncToNetwork);
				return DayContract.buildDayUri(id);
	        }
        }
		// Only the collection URI accepts inserts; a single-day URI falls through to this
		// exception.
		throw new UnsupportedOperationException("Unknown uri: " + uri);
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) {
        final int match = uriMatcher.match(uri);
		
		switch (match) {
			case 101:
				break;
		}
		throw new UnsupportedOperationException("Unknown uri: " + uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
        final int match = uriMatcher.match(uri);
        QueryBuilder query = createQuery(uri).addSelection(selection, selectionArgs);
        query.build();
        if (projection != null) {
        	query.setProjection(projection);
        }
		
		switch (match) {
	        case 100:
	        case 101:
	        	// The caller's projection and sort order go straight to SQLite, and a null
	        	// projection returns every column.
	        	Cursor cursor = db.query(query.table, projection, query.selection.toString(),
	        			query.getSelectionArgs(), null, null, sortOrder,	null);
				return cursor;
		}
		throw new UnsupportedOperationException("Unknown uri: " + uri);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
        	case 101: {
				// Moving a day shifts the sequences of the days between its old and new position
				if (values.containsKey("day_sequence")
						&& values.containsKey("day_pre_sequence")) {
					// Moving a day from pre 2 to 5 lowers sequences 3 to 5 by one, to 2 to 4, and
					// the update below then sets the moved day to 5. Moving from 5 to 2 raises
					// sequences 2 to 4 to 3 to 5.
					int pre = values.getAsInteger("day_pre_sequence");
					int sequence = values.getAsInteger("day_sequence");
					long updatedAt = Calendar.getInstance().getTimeInMillis();
					String sql = null;
					// day_pre_sequence is not a column, so it must be removed before the values
					// reach db.update.
					values.remove("day_pre_sequence");
					values.put("day_updated_at", updatedAt);
					Log.i("LOG", pre + " , " + sequence);
					if (pre < sequence) {
						sql = "UPDATE days SET day_sequence = day_sequence - 1 ," +
								"day_updated_at = " + updatedAt +
								" WHERE day_sequence > " + pre + " AND day_sequence <= " + sequence;
					} else if (pre > sequence) {
						sql = "UPDATE days SET day_sequence = day_sequence + 1 ," +
								"day_updated_at = " + updatedAt +
								" WHERE day_sequence >= " + sequence + " AND day_sequence < " + pre;
					}
					if (sql != null) {
						Log.i("LOG", sql);
						Cursor c = db.rawQuery(sql, null);
						// rawQuery does not run the statement until the cursor is read, so
						// getCount makes the UPDATE execute.
						c.getCount();
						c.close();
					}
				}
				break;
        	}
		}

        // Runs for every URI the matcher accepts; a collection URI updates all rows that match the
        // caller's selection.
        QueryBuilder query = createQuery(uri).addSelection(selection, selectionArgs);
		query.build();

		int updated = db.update(query.table, values, query.selection.toString(), query.getSelectionArgs());

		boolean syncToNetwork = !ProviderContract.isCallerSyncAdapter(uri);
		getContext().getContentResolver().notifyChange(uri, null, syncToNetwork);
		
		return updated;
	}

	/**
	 * Both URI shapes target the days table. A day URI adds "_id=?" with the segment from getDayId
	 * as its argument, so days/42 selects _id 42.
	 */
	private static QueryBuilder createQuery(Uri uri) {
		QueryBuilder query = new QueryBuilder();
		
		switch (uriMatcher.match(uri)) {
			case 100: {
				query.table = "days";
			} break;
			case 101: {
				final String id = DayContract.getDayId(uri);
				query.table = "days";
				query = query.addSelection("_id=?", id);
			} break;
			default: {
		        throw new UnsupportedOperationException("Unknown uri: " + uri);
	        }
		}
		
		return query;
	}

	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		// All operations share one transaction, because insert, update and delete call
		// getWritableDatabase, which returns the same open database. An exception from any
		// operation skips setTransactionSuccessful and rolls back all of them.
		final SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			final int opCount = operations.size();
			final ContentProviderResult[] results = new ContentProviderResult[opCount];
			for (int i = 0; i < opCount; i++) {
				// Earlier results are passed in so that an operation can refer back to them.
				results[i] = operations.get(i).apply(this, results, i);
			}
			db.setTransactionSuccessful();
			return results;
		} finally {
			db.endTransaction();
		}
	}
}
