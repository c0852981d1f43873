/*
 * Serves one SQLite table of feedback rows through a content provider reached by URIs under
 * AUTHORITY. A static UriMatcher sorts each URI into the whole table or a single row, and query,
 * insert and delete switch on that code. Query, insert and delete first call
 * createDatabasesHelper, so one static DatabaseHelper is built lazily and then shared by all of
 * them. Insert and delete call notifyChange so observers of the affected URI can reload.
 */
package com.galvonex.tl334.chtwifi.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.galvonex.tl334.chtwifi.utility.APLog;

import java.util.HashMap;

///////////////////////////////////////////////////////////////////////
// Feedback Provider Class
///////////////////////////////////////////////////////////////////////
public class FeedbackProvider extends ContentProvider {

	// Database related constants
	private static final String TAG = FeedbackProvider.class.getSimpleName();
	
	/**
	 * Feedback.CONTENT_URI is built from this value, so every client URI begins with it and the
	 * matcher below only accepts URIs with this authority.
	 */
	public static final String AUTHORITY = "com.galvonex.tl334.chtwifi.feedback";
	private static final String DATABASE_NAME = "Feedback.db";
	/**
	 * Handed to SQLiteOpenHelper; raising it makes the next open run onUpgrade, which drops the
	 * table and all stored feedback.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String FEEDBACK_TABLE_NAME = "feedback";
	
	// Uri matcher related (for query / delete)
	private static final UriMatcher sUriMatcher;
	
	// URI matcher constant (for query / delete)
	private static final int ALL_FEEDBACK = 1;
	private static final int FEEDBACK_BY_ID = 2;
	/**
	 * Maps each column a caller may request to the real column; with a null projection the query
	 * builder selects exactly these two columns.
	 */
	private static HashMap<String, String> sFeedbackProjectionMap;
	
	// Database objects
	public static DatabaseHelper mOpenHelper2;
	
	// Static constructor
	static {
		
		// Create and initialize URI matcher
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(AUTHORITY, "feedback", ALL_FEEDBACK);
		sUriMatcher.addURI(AUTHORITY, "feedback/*", FEEDBACK_BY_ID);

		// Create and initialize projection map for feedback data table
		sFeedbackProjectionMap = new HashMap<String, String>();
		sFeedbackProjectionMap.put(Feedback._ID, Feedback._ID);
		sFeedbackProjectionMap.put(Feedback.QOS_ROW_DATA, Feedback.QOS_ROW_DATA);
	}
	
	/**
	 * openOrCreateDatabase makes sure the database file exists before the helper is built; because
	 * the helper sits in a static field, it is created once and reused by every later call.
	 */
	private void createDatabasesHelper() {
		
		if (mOpenHelper2 == null) {
			// In case if database not opened yet
			SQLiteDatabase db = getContext().openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
			int version = db.getVersion();
			db.close();
			mOpenHelper2 = new DatabaseHelper(getContext(), version);
		}
	}
	
	@Override
	public boolean onCreate() {
		if (Constants.LOG_DEBUG) APLog.d(TAG, "onCreate()");

		createDatabasesHelper();

		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (Constants.LOG_DEBUG) APLog.d(TAG, "query(): URI=" + uri);

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		// Only querying the whole feedback table is supported
		switch (sUriMatcher.match(uri)) {
		
		case ALL_FEEDBACK:
            qb.setTables(FEEDBACK_TABLE_NAME);
            qb.setProjectionMap(sFeedbackProjectionMap);

    		createDatabasesHelper();
    		
            // getReadableDatabase opens the file and, on the first open of an empty database, runs
            // DatabaseHelper.onCreate to make the table.
            SQLiteDatabase db_feedback = mOpenHelper2.getReadableDatabase();
            Cursor c_feedback = qb.query(db_feedback, projection, selection, selectionArgs, null, null, sortOrder);
            // Ties the cursor to the request URI so a later notifyChange on that URI tells the
            // cursor its data changed.
            c_feedback.setNotificationUri(getContext().getContentResolver(), uri);

            return c_feedback;
            
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}
	
	@Override
	public String getType(Uri uri) {
		if (Constants.LOG_DEBUG) APLog.d(TAG, "getType()");
	    
	    // Only the whole-table URI has a MIME type here; any other URI, a row URI included, throws
	    // IllegalArgumentException.
	    switch (sUriMatcher.match(uri)) {
	    case ALL_FEEDBACK:
	        return Feedback.CONTENT_TYPE;
	            
	    default:
	        throw new IllegalArgumentException("Unknown URI " + uri);
	     }
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		if (Constants.LOG_DEBUG) APLog.d(TAG, "insert()");
	    
	    createDatabasesHelper();
	    
	    SQLiteDatabase db = mOpenHelper2.getWritableDatabase();
	    ContentValues values;
	    
	    // Make a copy of insert data value set
	    if (initialValues != null) {
	    	// initialValues is not empty
	        values = new ContentValues(initialValues);
	    }
	    else {
	    	// initialValues is empty
	        values = new ContentValues();
 	    }

	    switch (sUriMatcher.match(uri)) {
		case ALL_FEEDBACK:
		    // Make sure that the fields are all set
		    if (values.containsKey(Feedback.QOS_ROW_DATA) == false) {
		        // Row data left out by the caller becomes an empty string; getAllFeedback later
		        // skips rows with empty data.
		        values.put(Feedback.QOS_ROW_DATA, new String());
		    }
		    
		    // The value returned is the new row ID, or -1 on failure; QOS_ROW_DATA as the
		    // null-column argument only matters for empty values, which the step above rules out.
		    long rowCnt = db.insert(FEEDBACK_TABLE_NAME, Feedback.QOS_ROW_DATA, values);
		    if (rowCnt > 0) {
		    	// Data row insert successfully
		    	Uri feedbackUri = Uri.withAppendedPath(Feedback.CONTENT_URI, "feedback/" + Long.toString(rowCnt));
		    	getContext().getContentResolver().notifyChange(feedbackUri, null);
		    	return feedbackUri;
		    }
		    
		    // Data row insert failed
		    throw new SQLException("Failed to insert row into " + uri);
		    
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
	    }
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		if (Constants.LOG_DEBUG) APLog.d(TAG, "delete()");
		
		createDatabasesHelper();		

		SQLiteDatabase db = mOpenHelper2.getWritableDatabase();
		
		int count;
		switch (sUriMatcher.match(uri)) {
		case ALL_FEEDBACK:
			count = db.delete(FEEDBACK_TABLE_NAME, null, null); // delete all rows
			break;
		case FEEDBACK_BY_ID:
			// Segment 0 is feedback and segment 1 the ID, so feedback/5 gives "5", which is bound
			// as a query argument rather than joined into the SQL text.
			String feedbackID = uri.getPathSegments().get(1);
			count = db.delete(FEEDBACK_TABLE_NAME, Feedback._ID + "=?", new String[]{ feedbackID }); // delete the row with the given ID
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Observers of the request URI are notified even when count is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		if (Constants.LOG_DEBUG) APLog.d(TAG, "update()");
		
		return 0;
	}
	
	///////////////////////////////////////////////////////////////////////////////////
	// SQLiteOpenHelper implementation of database operation
	///////////////////////////////////////////////////////////////////////////////////
	public static class DatabaseHelper extends SQLiteOpenHelper {
		
		private static final String TAG = "FeedbackProvider:DatabaseHelper";

		/**
		 * SQLiteOpenHelper opens lazily: onCreate or onUpgrade runs on the first
		 * getReadableDatabase or getWritableDatabase call, not in this constructor.
		 */
		DatabaseHelper(Context context, int version) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			
			if (Constants.LOG_DEBUG) APLog.d(TAG, "DatabaseHelper()");
		}

		/**
		 * Runs once, when the database has no schema yet; AUTOINCREMENT on _ID keeps SQLite from
		 * reusing IDs of deleted rows.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			if (Constants.LOG_DEBUG) APLog.d(TAG, "onCreate()");

			// Create feedback data table
			db.execSQL("CREATE TABLE " + FEEDBACK_TABLE_NAME + " (" + Feedback._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
					Feedback.QOS_ROW_DATA + " TEXT);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade keeps no data: the table is dropped and rebuilt empty through onCreate.
			if (Constants.LOG_WARN) APLog.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
			
			// Cleanup tables for upgrade
			db.execSQL("DROP TABLE IF EXISTS " + FEEDBACK_TABLE_NAME);
			
			// Create tables for database constructing
			onCreate(db);
		}
	}
}
