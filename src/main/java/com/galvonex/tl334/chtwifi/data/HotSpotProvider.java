/*
 * Serves Wi-Fi hotspot records and a postcode reference table from a local SQLite database through
 * Android's ContentProvider interface. DatabaseHelper creates both tables and fills them by
 * running the SQL lines of thirteen asset files inside one transaction. Every provider call first
 * makes sure the shared static helper exists. query maps the URI to a code through sUriMatcher and
 * then sets the table, projection map and WHERE clause on a SQLiteQueryBuilder. insert accepts
 * only the hotspot collection URI, while update and delete act on a single hn taken from the path;
 * each write sends a change notification.
 */
package com.galvonex.tl334.chtwifi.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.galvonex.tl334.chtwifi.utility.APLog;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

public class HotSpotProvider extends ContentProvider
{
	/** private variables **/
	private static final String TAG = "HotSpotProvider";

	/** public static variables **/
	public static final String AUTHORITY = "com.galvonex.tl334.chtwifi";

	/** database parameters **/
	private static final String DATABASE_NAME = "HotSpot.db";
	/**
	 * When the stored database's version is below this value, SQLiteOpenHelper calls onUpgrade,
	 * which drops both tables and reloads them from the assets, so raising it replaces all local
	 * data.
	 */
	private static final int DATABASE_VERSION = 21;
	private static final String HOTSPOT_TABLE_NAME = "hotspot";
	private static final String POSTCODE_TABLE_NAME = "postRef";

	/**
	 * Static, so one helper is shared by every instance of the provider in the process;
	 * createDatabasesHelper builds it on first use and every later call reuses it.
	 */
	public static DatabaseHelper mOpenHelper;
	/***************************************************************
	 * URI definitions
	 **************************************************************/

	// Type mapping
	private static final int ALL_HOTSPOT = 1;  
	private static final int ALL_POSTCODE = 2;  
	private static final int HOTSPOT_BY_REGION = 3;  
	private static final int HOTSPOT_BY_POSTCODE = 4;
	private static final int HOTSPOT_BY_HN = 5;
	private static final int HOTSPOT_BY_KEYVALUE = 6;
	
	/**
	 * Paths are told apart by segment count and literal text. For example, "hotspot" gives
	 * ALL_HOTSPOT, "hotspot/X" gives HOTSPOT_BY_HN, "a/b/c" gives HOTSPOT_BY_POSTCODE and
	 * "a/b/c/d" gives HOTSPOT_BY_REGION.
	 */
	private static final UriMatcher sUriMatcher;

	// the projection map is used to select columns in the query
	private static HashMap<String, String> sHotSpotProjectionMap;
	private static HashMap<String, String> sPostCodeProjectionMap;
	
	static 
	{
		// create and initialize URI matcher
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);  

		// Add URIs
		sUriMatcher.addURI(AUTHORITY, "hotspot", ALL_HOTSPOT);
		sUriMatcher.addURI(AUTHORITY, "PostCode", ALL_POSTCODE);
		// Any three-segment path lands here. query reads only the second and third segments, as
		// city and division, and ignores the first.
		sUriMatcher.addURI(AUTHORITY, "*/*/*", HOTSPOT_BY_POSTCODE);
		// The four segments are read in order as latitude start, latitude end, longitude start and
		// longitude end, and each must parse as a float.
		sUriMatcher.addURI(AUTHORITY, "*/*/*/*", HOTSPOT_BY_REGION);
		sUriMatcher.addURI(AUTHORITY, "hotspot/*", HOTSPOT_BY_HN);
		// Although the path starts with PostCode, query runs this keyword search against the
		// hotspot table, not postRef.
		sUriMatcher.addURI(AUTHORITY, "PostCode/*", HOTSPOT_BY_KEYVALUE);
			

		// HotSpot Hashmap
		sHotSpotProjectionMap = new HashMap<String, String>();
		// Identity map over every hotspot column. When the caller passes a null projection, the
		// builder selects all mapped columns.
		sHotSpotProjectionMap.put("_id", "_id");
		sHotSpotProjectionMap.put("hn", "hn");
		sHotSpotProjectionMap.put("provider_id", "provider_id");
		sHotSpotProjectionMap.put("provider_name", "provider_name");
		sHotSpotProjectionMap.put("hotspot_id", "hotspot_id");
		sHotSpotProjectionMap.put("hotspot_name", "hotspot_name");
		sHotSpotProjectionMap.put("address", "address");
		sHotSpotProjectionMap.put("multissid", "multissid");
		sHotSpotProjectionMap.put("lon", "lon");
		sHotSpotProjectionMap.put("lat", "lat");
		
		// PostCode Hashmap
		sPostCodeProjectionMap = new HashMap<String, String>();
		// Identity map over the three postRef columns, used only for the ALL_POSTCODE URI.
		sPostCodeProjectionMap.put("county", "county");
		sPostCodeProjectionMap.put("location", "location");
		sPostCodeProjectionMap.put("postData", "postData");

	}

	/**
	 * Builds the shared helper only when none exists yet, so it is cheap to call at the start of
	 * every provider method.
	 */
	private void createDatabasesHelper()
	{
		if (mOpenHelper == null)
		{						
			// Read the current version of the stored database
			SQLiteDatabase db = getContext().openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
			// openOrCreateDatabase creates an empty database file with version 0 if none exists.
			// The handle is closed at once because the helper opens its own connection.
			int version = db.getVersion();
			db.close();
			mOpenHelper = new DatabaseHelper(getContext(), version);
		}
	}
	
	/** Database Helper Class **/
	public static class DatabaseHelper extends SQLiteOpenHelper {
		private static final String TAG = "HotSpotProvider:DatabaseHelper";
		/**
		 * Held so that createDatabase can reach the application's assets.
		 */
		private Context mContext;

		DatabaseHelper(Context context, int version) 
		{
			// Nothing is opened here. The first getReadableDatabase or getWritableDatabase call
			// opens the file and runs onCreate or onUpgrade, which is when all the asset SQL is
			// loaded.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);

			if (Constants.LOG_DEBUG) APLog.d(TAG, "DatabaseHelper()");
			
			mContext = context;
		}

		/**
		 * Runs each string in list order through execSQL, one statement per call. The first
		 * statement that throws stops the loop, and the exception propagates up to createDatabase.
		 */
		private void execSqlStatements(SQLiteDatabase db, ArrayList<String> sqlStatements)
		{
			if (Constants.LOG_DEBUG) APLog.d(TAG, "execSqlStatements()");
			String sql;

			for (int i=0; i<sqlStatements.size(); i++)
			{
				sql = sqlStatements.get(i);
				if (Constants.LOG_DEBUG) APLog.d(TAG, "sql="+sql);
				db.execSQL(sql);
			}
		}

		/**
		 * Each line of the reader must hold one complete SQL statement, because lines are executed
		 * one by one and never joined. The reader is closed once its lines have run.
		 */
		private void insertData(SQLiteDatabase db, BufferedReader in) throws IOException
		{
			if (Constants.LOG_DEBUG) APLog.d(TAG, "insertData()");
			String str;
			ArrayList<String> sqlStatements;
			int statementCnt;
			
			statementCnt = 0;
			sqlStatements = new ArrayList<String> ();
			while ((str = in.readLine()) != null)
			{
				sqlStatements.add(str);
				statementCnt++;
				// Lines are run in batches of 100. For example, a file of 250 lines runs as
				// batches of 100, 100 and then 50.
				if (statementCnt == 100)
				{
					execSqlStatements(db, sqlStatements);
					sqlStatements.clear();
					statementCnt = 0;
				}
			}
			// Runs the remainder smaller than 100. For an empty file the list is empty and nothing
			// is executed.
			execSqlStatements(db, sqlStatements);
			in.close();
		}
		
		/**
		 * Loads postRef.sql first and then insert_data_1 to insert_data_12, all within a single
		 * transaction, so the data from every file is committed together or not at all.
		 */
		private void createDatabase(SQLiteDatabase db)
		{
			BufferedReader in = null;

			if (Constants.LOG_DEBUG) APLog.d(TAG, "createDatabase()");
			
			db.beginTransaction();
		    try
		    {
				InputStream filroom = mContext.getAssets().open("sql/postRef.sql");
				DataInputStream in2 = new DataInputStream(filroom);
				in = new BufferedReader(new InputStreamReader(in2));		    			
				insertData(db, in);

				filroom = mContext.getAssets().open("sql/insert_data_1.sql");
				in2 = new DataInputStream(filroom);
				in = new BufferedReader(new InputStreamReader(in2));				
				insertData(db, in);

				filroom = mContext.getAssets().open("sql/insert_data_2.sql");
				in2 = new DataInputStream(filroom);
				in = new BufferedReader(new InputStreamReader(in2));				
				insertData(db, in);
				
				filroom = mContext.getAssets().open("sql/insert_data_3.sql");
				in2 = new DataInputStream(filroom);
				in = new BufferedReader(new InputStreamReader(in2));				
				insertData(db, in);
				
				filroom = mContext.getAssets().open("sql/insert_data_4.sql");
				in2 = new DataInputStream(filroom);
				in = new BufferedReader(new InputStreamReader(in2));				
				insertData(db, in);
				
				filroom = mContext.getAssets().open("sql/insert_data_5.sql");
				in2 = new DataInputStream(filroom);
				in = new BufferedReader(new InputStreamReader(in2));				
				insertData(db, in);
				
				filroom = mContext.getAssets().open("sql/insert_data_6.sql");
				in2 = new DataInputStream(filroom);
				in = new BufferedReader(new InputStreamReader(in2));				
				insertData(db, in);

				filroom = mContext.getAssets().open("sql/insert_data_7.sql");
				in2 = new DataInputStream(filroom);
				in = new BufferedReader(new InputStreamReader(in2));				
				insertData(db, in);

				filroom = mContext.getAssets().open("sql/insert_data_8.sql");
				in2 = new DataInputStream(filroom);
				in = new BufferedReader(new InputStreamReader(in2));				
				insertData(db, in);

				filroom = mContext.getAssets().open("sql/insert_data_9.sql");
				in2 = new DataInputStream(filroom);
				in = new BufferedReader(new InputStreamReader(in2));				
				insertData(db, in);
				
				filroom = mContext.getAssets().open("sql/insert_data_10.sql");
				in2 = new DataInputStream(filroom);
				in = new BufferedReader(new InputStreamReader(in2));				
				insertData(db, in);
				
				filroom = mContext.getAssets().open("sql/insert_data_11.sql");
				in2 = new DataInputStream(filroom);
				in = new BufferedReader(new InputStreamReader(in2));				
				insertData(db, in);
				
				filroom = mContext.getAssets().open("sql/insert_data_12.sql");
				in2 = new DataInputStream(filroom);
				in = new BufferedReader(new InputStreamReader(in2));				
				insertData(db, in);

		        // Reached only after all thirteen files have run without an exception. Without
		        // this call, endTransaction rolls back every insert.
		        db.setTransactionSuccessful();
		    }
		    catch (Exception e)
		    {
		    	// The exception is logged and swallowed. Because setTransactionSuccessful was
		    	// skipped, the finally block's endTransaction discards the partial data, and the
		    	// tables stay empty.
		    	if (Constants.LOG_ERROR) APLog.e(TAG, e.toString());
		    }
			finally
		    {
		    	// insertData closes its reader only on success. This closes the reader of a file
		    	// that failed partway through, and closing a reader insertData already closed does
		    	// nothing.
		    	if (in != null)
		    	{
		    		try
		    		{
		    			in.close();
		    		}
		    		catch (IOException e)
		    		{
		    			if (Constants.LOG_ERROR) APLog.e(TAG, e.toString());
		    		}
		    	}
		    	db.endTransaction();
		    }
		}

		@Override
		public void onCreate(SQLiteDatabase db) 
		{
			if (Constants.LOG_DEBUG) APLog.d(TAG, "onCreate()");
			// lat and lon are stored as TEXT. The region query in query compares them against
			// quoted literals.
			db.execSQL("CREATE TABLE " + HOTSPOT_TABLE_NAME + " (" +
					"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
					"hn TEXT," +
					"provider_id TEXT," +
					"provider_name TEXT," +
					"hotspot_id TEXT," +
					"hotspot_name TEXT," +
					"address TEXT," +
					"multissid TEXT," +
					"lon TEXT," +
					"lat TEXT" +
					");");
			
			db.execSQL("CREATE TABLE " + POSTCODE_TABLE_NAME + " (" +
					"county TEXT," +
					"location TEXT," +
					"postData TEXT" +
					");");
			
			// Must run after both CREATE TABLE statements, because the asset lines insert into
			// these tables.
			createDatabase(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			if (Constants.LOG_WARN) APLog.w(TAG, "Upgrading database from version " + oldVersion +
					" to " + newVersion + ", which will destroy all old data");
			// Both tables are dropped whatever oldVersion is, and onCreate rebuilds them from the
			// assets.
			db.execSQL("DROP TABLE IF EXISTS " + HOTSPOT_TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + POSTCODE_TABLE_NAME);
			onCreate(db);
		}
	}

	/** Public methods **/
	@Override
    public boolean onCreate() 
	{
		// Returning true tells the platform the provider loaded. Only the helper object is built
		// here; the database is not yet opened or filled.
		if (Constants.LOG_DEBUG) APLog.d(TAG, "onCreate()");
		createDatabasesHelper();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) 
	{
		if (Constants.LOG_DEBUG) APLog.d(TAG,"query(): URI=" + uri);
		// A new builder is made per call, so the table, projection map and WHERE clause set below
		// never carry over between queries.
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		switch (sUriMatcher.match(uri))
		{
		case ALL_HOTSPOT:
			qb.setTables(HOTSPOT_TABLE_NAME);
			qb.setProjectionMap(sHotSpotProjectionMap);
			break;
		case ALL_POSTCODE:
			qb.setTables(POSTCODE_TABLE_NAME);
			qb.setProjectionMap(sPostCodeProjectionMap);
			break;
		case HOTSPOT_BY_REGION:
			// Get the URI base of latitude and longitude
			float latStart = Float.parseFloat(uri.getPathSegments().get(0));
			float latEnd = Float.parseFloat(uri.getPathSegments().get(1));
			float lonStart = Float.parseFloat(uri.getPathSegments().get(2));
			float lonEnd = Float.parseFloat(uri.getPathSegments().get(3));
			
			qb.setTables(HOTSPOT_TABLE_NAME);
			// For the path 25.0/25.5/121.0/121.5 this appends (lat>='25.0' AND lat<='25.5') AND
			// (lon>='121.0' AND lon<='121.5'). No projection map is set in this case, so the
			// caller's projection is used as given.
			qb.appendWhere("(lat>='" + latStart + "' AND " +
					"lat<='" + latEnd + "') AND (" +
					"lon>='" + lonStart + "' AND " +
					"lon<='" + lonEnd + "')");			
			break;		
		case HOTSPOT_BY_POSTCODE:
			// Get the URI base of postcode
			String city = uri.getPathSegments().get(1);
			String division = uri.getPathSegments().get(2);
			// getPathSegments already returns decoded text. URLDecoder decodes it a second time,
			// which also turns '+' into a space.
			city = URLDecoder.decode(city);
			division = URLDecoder.decode(division);
			
			qb.setTables(HOTSPOT_TABLE_NAME);
			qb.setProjectionMap(sHotSpotProjectionMap);
			// sqlEscapeString wraps the text in single quotes and doubles any quote inside it. For
			// example, the city O'Hare becomes address LIKE '%O''Hare%'. Both terms must appear in
			// the address.
			qb.appendWhere("address LIKE " + DatabaseUtils.sqlEscapeString("%" + city + "%") + " AND " +
					"address LIKE " + DatabaseUtils.sqlEscapeString("%" + division + "%"));
			break;
		case HOTSPOT_BY_HN:
			String hotspotCode = uri.getPathSegments().get(1);
			
			qb.setTables(HOTSPOT_TABLE_NAME);
			qb.setProjectionMap(sHotSpotProjectionMap);
			// An exact match on hn. An hn that is not in the table gives an empty cursor, not an
			// error.
			qb.appendWhere("hn=" + DatabaseUtils.sqlEscapeString(hotspotCode));
			break;
		case HOTSPOT_BY_KEYVALUE:
			String keyvalue = uri.getPathSegments().get(1);
			
			qb.setTables(HOTSPOT_TABLE_NAME);
			qb.setProjectionMap(sHotSpotProjectionMap);
			// A row matches when the keyword appears in either the name or the address. The
			// builder wraps the appended clause in parentheses, so this OR does not mix with the
			// caller's selection, which is joined with AND.
			qb.appendWhere("hotspot_name LIKE " + DatabaseUtils.sqlEscapeString("%" + keyvalue + "%") + 
					" OR address LIKE " + DatabaseUtils.sqlEscapeString("%" + keyvalue + "%"));
			
			break;					
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		SQLiteDatabase db;
		// Recreates the helper if it is still null, so query does not depend on onCreate having
		// built it.
		createDatabasesHelper();
		db = mOpenHelper.getReadableDatabase();

		// No GROUP BY or HAVING is used. The caller's selection and arguments are added on top of
		// the clause appended by the URI case.
		Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		// The cursor watches the exact request URI, so it is told of changes notified on that URI
		// or on its descendants.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}
    
    @Override
    public String getType(Uri uri)
	{
    	if (Constants.LOG_DEBUG) APLog.d(TAG, "getType()");
        // Every accepted URI yields a directory type, even the single-hn one. An unmatched URI
        // throws, just as it does in query.
        switch (sUriMatcher.match(uri))
		{
        case ALL_HOTSPOT:
            return "vnd.android.cursor.dir/vnd.cht.hostspot";
        case ALL_POSTCODE:
            return "vnd.android.cursor.dir/vnd.cht.postcode";
        case HOTSPOT_BY_REGION:
            return "vnd.android.cursor.dir/vnd.cht.hostspot";
        case HOTSPOT_BY_POSTCODE:
            return "vnd.android.cursor.dir/vnd.cht.hostspot";
        case HOTSPOT_BY_HN:
            return "vnd.android.cursor.dir/vnd.cht.hostspot";
        case HOTSPOT_BY_KEYVALUE:
            return "vnd.android.cursor.dir/vnd.cht.hostspot";
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues)
	{
    	if (Constants.LOG_DEBUG) APLog.d(TAG, "insert()");
        ContentValues values;
        long rowId;
        SQLiteDatabase db;
    	createDatabasesHelper();
        // The writable database is opened, and on first use created and filled, before the URI is
        // checked, so a rejected URI still pays that cost.
        db = mOpenHelper.getWritableDatabase();

        // Validate the requested uri
        switch (sUriMatcher.match(uri))
		{
        case ALL_HOTSPOT:
        		// Make sure that the fields are all set
        		if (initialValues != null)
		        {
		            // Copying leaves the caller's ContentValues unchanged while the defaults below
		            // are added.
		            values = new ContentValues(initialValues);
		        }
		        else
		        {
		            values = new ContentValues();
		        }

		        // Each column left out by the caller is stored as an empty string, so no hotspot
		        // column is left NULL by this method.
		        if (values.containsKey("hn") == false)
		        {
		            values.put("hn", new String());
		        }
		
		        if (values.containsKey("provider_id") == false) 
		        {
		            values.put("provider_id", new String());
		        }
		        
		        if (values.containsKey("provider_name") == false) 
		        {
		            values.put("provider_name", new String());
		        }
		        
		        if (values.containsKey("hotspot_id") == false) 
		        {
		            values.put("hotspot_id", new String());
		        }
		        
		        if (values.containsKey("hotspot_name") == false) 
		        {
		            values.put("hotspot_name", new String());
		        }
		        
		        if (values.containsKey("address") == false) 
		        {
		            values.put("address", new String());
		        }
		        
		        if (values.containsKey("multissid") == false) 
		        {
		            values.put("multissid", new String());
		        }
		        
		        if (values.containsKey("lon") == false) 
		        {
		            values.put("lon", new String());
		        }
		        
		        if (values.containsKey("lat") == false) 
		        {
		            values.put("lat", new String());
		        }
		        
		        // hn is named as the null-column hack. db.insert returns -1 when the row cannot be
		        // written, which leads to the exception below.
		        rowId = db.insert(HOTSPOT_TABLE_NAME, "hn", values);
	        	break;
		
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // If the insert was successful then build the full Uri including the row ID
		// and return this.
        if (rowId > 0)
		{
			// The returned URI ends in "hotspot/<hn>", the form query reads as the row's hn, and
			// that URI is the one notified.
			Uri loadUri = Uri.withAppendedPath(HotSpot.CONTENT_URI, "hotspot" + "/" + Uri.encode(values.getAsString("hn")));
            // Only observers of this hotspot/<hn> URI, or of its ancestors, are told about the new
            // row.
            getContext().getContentResolver().notifyChange(loadUri, null);
            return loadUri;
        }

		// Thrown when rowId is not positive, that is, when db.insert reported a failure.
		throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs)
	{
		if (Constants.LOG_DEBUG) APLog.d(TAG, "delete()");
        SQLiteDatabase db;
        int count=0;

    	createDatabasesHelper();
        db = mOpenHelper.getWritableDatabase();

        switch (sUriMatcher.match(uri))
		{
        case HOTSPOT_BY_HN:
        		// The hn is bound as an argument rather than pasted into the SQL. Every row with
        		// that hn is deleted, and count is the number removed.
        		String hn = uri.getPathSegments().get(1);
        		count = db.delete(HOTSPOT_TABLE_NAME,"hn=?",new String[] {hn});
        		
        		// The notification is sent even when count is zero.
        		getContext().getContentResolver().notifyChange(uri, null);
        		break;
        default:
        		throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs)
	{
		if (Constants.LOG_DEBUG) APLog.d(TAG, "update()");
        SQLiteDatabase db;
        int count=0;

    	createDatabasesHelper();
        db = mOpenHelper.getWritableDatabase();

        switch (sUriMatcher.match(uri))
		{
        case HOTSPOT_BY_HN:
        		// Make sure that the fields are all set
		        if (values.containsKey("hn") == false)
		        {
		            values.put("hn", new String());
		        }

		        if (values.containsKey("provider_id") == false) 
		        {
		            values.put("provider_id", new String());
		        }
		        
		        if (values.containsKey("provider_name") == false) 
		        {
		            values.put("provider_name", new String());
		        }
		        
		        if (values.containsKey("hotspot_id") == false) 
		        {
		            values.put("hotspot_id", new String());
		        }
		        
		        if (values.containsKey("hotspot_name") == false) 
		        {
		            values.put("hotspot_name", new String());
		        }
		        
		        if (values.containsKey("address") == false) 
		        {
		            values.put("address", new String());
		        }
		        
		        if (values.containsKey("multissid") == false) 
		        {
		            values.put("multissid", new String());
		        }
		        
		        if (values.containsKey("lon") == false) 
		        {
		            values.put("lon", new String());
		        }
		        
		        if (values.containsKey("lat") == false) 
		        {
		            values.put("lat", new String());
		        }
        
        		// Update the selected rows
        		String hotspotCode = uri.getPathSegments().get(1);
        		// Every row whose hn equals the path's second segment is updated. Since values
        		// always contains hn, a different hn in values renames those rows, and the
        		// notification below still goes to the old URI.
        		count = db.update(HOTSPOT_TABLE_NAME,values,"hn=?",new String[] {hotspotCode});
        		
        		getContext().getContentResolver().notifyChange(uri, null); 
        break;
        default:
        		throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return count;
    }
}
