/*
 * Wraps the feedback content provider in static calls that build URIs under Feedback.CONTENT_URI
 * and send them through the caller's ContentResolver. Insert and clear use the whole-table path
 * feedback, a single delete appends the row ID, and the two readers turn the cursor into
 * FeedbackInfo objects or a row count. Every method throws IllegalArgumentException on a null
 * Context, while insert and single delete return quietly on null or empty input.
 */
package com.galvonex.tl334.chtwifi.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.galvonex.tl334.chtwifi.utility.APLog;

import java.util.ArrayList;

public class FeedbackUtility {
	
	private static final String TAG = FeedbackUtility.class.getSimpleName();
	
	public static void insertFeedback(Context context, String row_data) {
		
		if (Constants.LOG_DEBUG) APLog.d(TAG, "insertFeedback()");

		// Parameter type checking
		if (context == null) {
			throw new IllegalArgumentException();
		}
		
		// Parameter format checking
		if (row_data == null || row_data.length() <= 0) {
			// Empty data is dropped here, so this path never adds a row that getAllFeedback would
			// then skip.
			return;
		}
		
		ContentValues values = new ContentValues();
		values.put(Feedback.QOS_ROW_DATA, row_data);
		
		// Insert the row into feedback table
		Uri feedbackUri = Uri.withAppendedPath(Feedback.CONTENT_URI, "feedback");
		context.getContentResolver().insert(feedbackUri, values);
	}
	
	public static void deleteAFeedback(Context context, String id) {
		
		if (Constants.LOG_DEBUG) APLog.d(TAG, "deleteAFeedback()");

		// Parameter type checking
		if (context == null) {
			throw new IllegalArgumentException();
		}
		
		// Parameter format checking
		if (id == null || id.length() <= 0) {
			return;
		}
		
		// Delete the row from feedback table
		Uri feedbackUri = Uri.withAppendedPath(Feedback.CONTENT_URI, "feedback/" + id);
		// The ID is appended as a path segment, e.g. feedback/7, which the provider matches as a
		// single-row delete.
		context.getContentResolver().delete(feedbackUri, null, null);
	}
	
	public static void clearFeedback (Context context) {
		
		if (Constants.LOG_DEBUG) APLog.d(TAG, "clearFeedback()");

		// Parameter type checking
		if (context == null) {
			throw new IllegalArgumentException();
		}
		
		// Clean up the feedback table
		Uri feedbackUri = Uri.withAppendedPath(Feedback.CONTENT_URI, "feedback");
		// The bare feedback path matches the whole-table case, which deletes every row.
		context.getContentResolver().delete(feedbackUri, null, null);
	}
	
	public static ArrayList<FeedbackInfo> getAllFeedback (Context context) {
		
		if (Constants.LOG_DEBUG) APLog.d(TAG, "getAllFeedback()");
		
		// Parameter type checking
		if (context == null) {
			throw new IllegalArgumentException();
		}
		
		ArrayList<FeedbackInfo> ret = new ArrayList<FeedbackInfo>();
		
		Uri feedbackUri = Uri.withAppendedPath(Feedback.CONTENT_URI, "feedback");
		// A null projection returns both mapped columns, _ID and QOS_ROW_DATA.
		Cursor cursor = context.getContentResolver().query(feedbackUri, null, null, null, null);
		
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor.getColumnIndex(Feedback._ID));
				String row_data = cursor.getString(cursor.getColumnIndex(Feedback.QOS_ROW_DATA));
				
				// Skip rows without data
				if (row_data != null && row_data.length() > 0) {					
					FeedbackInfo feedbackInfo = new FeedbackInfo(id, row_data);
					ret.add(feedbackInfo);
				}
			}

			// Rows are already copied into ret, so the cursor can be closed before returning; a
			// null cursor yields an empty list.
			cursor.close();
		}
		
		return ret;
	}
	
	public static int getFeedbackNum (Context context) {
		
		if (Constants.LOG_DEBUG) APLog.d(TAG, "getFeedbackNum()");
		
		// Parameter type checking
		if (context == null) {
			throw new IllegalArgumentException();
		}
		
		Uri feedbackUri = Uri.withAppendedPath(Feedback.CONTENT_URI, "feedback");
		// Only _ID is fetched because only the row count is used; rows with empty data are counted
		// here, unlike in getAllFeedback.
		Cursor cursor = context.getContentResolver().query(feedbackUri, new String[] {Feedback._ID}, null, null, null);
		
		int ret = 0;		
		if (cursor != null) {
			ret = cursor.getCount();
			cursor.close();
		}
		
		return ret;
	}
}
