/*
 * Offers static helpers that read and change hotspot rows through the content resolver, using URIs
 * under HotSpot.CONTENT_URI. The bare hotspot path stands for the whole table, and a single row is
 * named by appending a key: the code, the HN or keyHN. Insert and update copy the nine text fields
 * of a HotSpotInfo into ContentValues; its status and distance are not written. Every method
 * throws IllegalArgumentException when the Context is null.
 */
package com.galvonex.tl334.chtwifi.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.galvonex.tl334.chtwifi.utility.APLog;

// Utilities for CHTWIFI's data object - HOTSPOT
public class HotSpotUtility {

	private static final String TAG = HotSpotUtility.class.getSimpleName();
	
	public static boolean isHotSpotExisted(Context context, String code) {
		
		if (Constants.LOG_DEBUG) APLog.d(TAG, "isHotSpotExisted()");

		// Parameter type checking
		if (context == null) {
			throw new IllegalArgumentException();
		}

		// Parameter format checking
		if (code == null || code.length() <= 0) {
			// A null or empty code answers false without asking the provider.
			return false;
		}
		
		boolean ret = false;
		
		// The code becomes the last path segment, e.g. hotspot/1234; only the number of matching
		// rows is used, so the projection is just _ID.
		Uri hotspotUri = Uri.withAppendedPath(HotSpot.CONTENT_URI, "hotspot/" + code);
		Cursor cursor = context.getContentResolver().query(hotspotUri, new String[] {HotSpot._ID}, null, null, null);
		
		// Check result of the searching
		if (cursor != null && cursor.getCount() > 0) {
			
			// Found! HN number exists!
			ret = true;
			
			// The cursor is closed on both branches, and a null cursor counts as not found.
			cursor.close();
		} else if (cursor != null) {
			cursor.close();
		}
		return ret;
	}
	
	public static void insertHotSpot(Context context, HotSpotInfo hotspotInfo) {
		
		if (Constants.LOG_DEBUG) APLog.d(TAG, "insertHotSpot()");

		// Parameter type checking
		if (context == null) {
			throw new IllegalArgumentException();
		}
		
		// Insert fields
		if (hotspotInfo != null) {
			// Reached only for non-null input; a null hotspotInfo makes the call do nothing.
			ContentValues values = new ContentValues();

			// Each getter value is put as is, so a field that was set to null is stored as SQL
			// NULL.
			values.put(HotSpot.HN, hotspotInfo.getHN());
			values.put(HotSpot.PROVIDER_ID, hotspotInfo.getProviderId());
			values.put(HotSpot.PROVIDER_NAME, hotspotInfo.getProviderName());
			values.put(HotSpot.HOTSPOT_ID, hotspotInfo.getHotspotId());
			values.put(HotSpot.HOTSPOT_NAME, hotspotInfo.getHotspotName());
			values.put(HotSpot.ADDRESS, hotspotInfo.getAddress());
			values.put(HotSpot.MULTISSID, hotspotInfo.getMultissid());
			values.put(HotSpot.LONGITUDE, hotspotInfo.getLongitude());
			values.put(HotSpot.LATITUDE, hotspotInfo.getLatitude());
			
			// Insert the row into hotspot table
			Uri hotspotUri = Uri.withAppendedPath(HotSpot.CONTENT_URI, "hotspot");
			context.getContentResolver().insert(hotspotUri, values);
		}
	}
	
	public static void updateHotSpot(Context context, HotSpotInfo hotspotInfo, String keyHN) {

		if (Constants.LOG_DEBUG) APLog.d(TAG, "updateHotSpot()");

		// Parameter type checking
		if (context == null) {
			throw new IllegalArgumentException();
		}
		
		// Update fields
		if (hotspotInfo != null) {
			ContentValues values = new ContentValues();

			// The HN written here comes from the object, while the URI carries keyHN, so the two
			// values may differ.
			values.put(HotSpot.HN, hotspotInfo.getHN());
			values.put(HotSpot.PROVIDER_ID, hotspotInfo.getProviderId());
			values.put(HotSpot.PROVIDER_NAME, hotspotInfo.getProviderName());
			values.put(HotSpot.HOTSPOT_ID, hotspotInfo.getHotspotId());
			values.put(HotSpot.HOTSPOT_NAME, hotspotInfo.getHotspotName());
			values.put(HotSpot.ADDRESS, hotspotInfo.getAddress());
			values.put(HotSpot.MULTISSID, hotspotInfo.getMultissid());
			values.put(HotSpot.LONGITUDE, hotspotInfo.getLongitude());
			values.put(HotSpot.LATITUDE, hotspotInfo.getLatitude());
			
			// Update the row in hotspot table
			Uri hotspotUri = Uri.withAppendedPath(HotSpot.CONTENT_URI, "hotspot/" + keyHN);
			context.getContentResolver().update(hotspotUri, values, null, null);
		}
	}
	
	public static void removeHotSpot(Context context, String hn) {
		
		if (Constants.LOG_DEBUG) APLog.d(TAG, "removeHotSpot()");

		// Parameter type checking
		if (context == null) {
			throw new IllegalArgumentException();
		}

		// Parameter format checking
		if (hn == null || hn.length() <= 0) {
			// A null or empty hn returns before any URI is built or any delete is sent.
			return;
		}
		
		// Delete hotspot by HN number
		Uri hotspotUri = Uri.withAppendedPath(HotSpot.CONTENT_URI, "hotspot/" + hn);
		context.getContentResolver().delete(hotspotUri, null, null);
	}
	
	public static int getHotSpotNum(Context context) {
		
		if (Constants.LOG_DEBUG) APLog.d(TAG, "getHotSpotNum()");
		
		// Parameter type checking
		if (context == null) {
			throw new IllegalArgumentException();
		}
		
		Uri hotspotUri = Uri.withAppendedPath(HotSpot.CONTENT_URI, "hotspot");
		// Counts rows through the bare hotspot path with only _ID fetched; a null cursor gives 0.
		Cursor cursor = context.getContentResolver().query(hotspotUri, new String[] {HotSpot._ID}, null, null, null);
		
		int ret = 0;
		if (cursor != null) {
			ret = cursor.getCount();
			cursor.close();
		}
		
		return ret;
	}
}
