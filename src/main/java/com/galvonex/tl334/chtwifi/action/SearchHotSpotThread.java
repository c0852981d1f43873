/*
 * Searches hotspots from a content provider on a background thread, either by post code or by a
 * square box around a location, and publishes a list of HotSpotInfo through a shared
 * SearchHotSpotState. The search mode is chosen by building a different path appended to
 * HotSpot.CONTENT_URI. Each returned row is parsed and, when a location was passed, given a
 * distance from it. The list is sorted before the result and data are stored and the state is set
 * to FINISHED.
 */
package com.galvonex.tl334.chtwifi.action;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;

import com.galvonex.tl334.chtwifi.action.SearchHotSpotState.Result;
import com.galvonex.tl334.chtwifi.action.SearchHotSpotState.State;
import com.galvonex.tl334.chtwifi.data.HotSpot;
import com.galvonex.tl334.chtwifi.data.HotSpotInfo;
import com.galvonex.tl334.chtwifi.utility.APLog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;

public class SearchHotSpotThread extends Thread
{
	private static final String TAG = SearchHotSpotThread.class.getSimpleName();
	private Context mContext;
	private SearchHotSpotState mState;
	private Location mLocation;
	private String mPostCode;
	/**
	 * Selects the search box size in location mode; it is unused when a post code is given.
	 */
	private int mQuanity;
	private String mCounty;
	private String mTownship;
	
	public SearchHotSpotThread(
			Context context,
			SearchHotSpotState searchHotSpotState,
			Location location,
			String postCode, String county, String township,
			int quanity)
	{
		mState = searchHotSpotState;
		mContext = context;
		mLocation = location;
		mPostCode = postCode;
		mCounty = county;
		mTownship = township;
		mQuanity = quanity;
	}
	
	@Override
	public void start()
	{
		mState.setState(SearchHotSpotState.State.RUNNING);
		super.start();
	}
	
	@Override
	public void run()
	{
		if(Constants.LOG_DEBUG) APLog.d(TAG, "run()");
		
		// At least one of location or post code is required; with neither, the search fails
		// without querying.
		if(mLocation == null && mPostCode == null)
		{
			mState.setResult(Result.FAILURE);
			mState.setState(SearchHotSpotState.State.FINISHED);
		}
		else
		{
			Cursor cursor;
			Uri hotSpotSearchUri;
			
			// A post code takes precedence over a location when both are given.
			if(mPostCode != null)
			{
				if ((mCounty != null) && (mTownship != null))
				{
					// County and township are URL-encoded to fit as path segments; both must be
					// present, otherwise only the post code is used.
					hotSpotSearchUri = Uri.withAppendedPath(HotSpot.CONTENT_URI, mPostCode + "/" + URLEncoder.encode(mCounty) + "/" + URLEncoder.encode(mTownship));
				}
				else
				{
					hotSpotSearchUri = Uri.withAppendedPath(HotSpot.CONTENT_URI, "PostCode/" + mPostCode);
				}
			}
			else
			{
				// Half-width of the search box in degrees: quantity 1 or any value outside 1 to 3
				// gives 0.002, 2 gives 0.006 and 3 gives 0.010.
				double dispara = 0.002;
				
				switch (mQuanity)
				{
					case 1:
						break;
					case 2:
						dispara += 0.004;
						break;
					case 3:
						dispara += 0.008;
						break;
				}
				
				double lat = mLocation.getLatitude();
				double lon = mLocation.getLongitude();
				
				String latStart = Double.toString(lat - dispara);
				String latEnd   = Double.toString(lat + dispara);
				String lonStart = Double.toString(lon - dispara);
				String lonEnd   = Double.toString(lon + dispara);
				
				// For example, latitude 25.0 with quantity 2 gives a latitude range of about
				// 24.994 to 25.006, and longitude is widened the same way.
				hotSpotSearchUri = Uri.withAppendedPath(HotSpot.CONTENT_URI, latStart + "/" + latEnd + "/" + lonStart + "/" + lonEnd);
			}
			
			cursor = mContext.getContentResolver().query(hotSpotSearchUri, null, null, null, null);
			
			if (cursor == null)
			{
				mState.setResult(Result.FAILURE);
				mState.setState(SearchHotSpotState.State.FINISHED);
			}
			else
			{
				if(Constants.LOG_DEBUG) APLog.d(TAG, "count=" + cursor.getCount());
				
				ArrayList<HotSpotInfo> hotSpotInfos = new ArrayList<HotSpotInfo>();
				
	        	if (cursor.moveToFirst())
	            {
	            	// Column indexes are looked up once and reused for every row.
	            	int hnColumnId		= cursor.getColumnIndex("hn");
	            	int providerIdColumnId		= cursor.getColumnIndex("provider_id");
	            	int providerNameColumnId	= cursor.getColumnIndex("provider_name");
	            	int hotSpotIdColumnId		= cursor.getColumnIndex("hotspot_id");
	            	int hotSpotNameColumnId		= cursor.getColumnIndex("hotspot_name");
	            	int addressColumnId			= cursor.getColumnIndex("address");
	            	int multiSsidColumnId		= cursor.getColumnIndex("multissid");
	            	int longitudeColumnId		= cursor.getColumnIndex("lon");
	            	int latitudeColumnId		= cursor.getColumnIndex("lat");
	            	
	                // 逐筆讀取資料出來
	                do
	                {
	                	// Distance starts at 0 and stays 0 in post-code mode, where no location is
	                	// known.
	                	HotSpotInfo hotSpotInfo = new HotSpotInfo(
	                			cursor.getString(hnColumnId),
	                			cursor.getString(providerIdColumnId),
	                			cursor.getString(providerNameColumnId),
	                			cursor.getString(hotSpotIdColumnId),
	                			cursor.getString(hotSpotNameColumnId),
	                			cursor.getString(addressColumnId),
	                			cursor.getString(multiSsidColumnId),
	                			cursor.getString(longitudeColumnId),
	                			cursor.getString(latitudeColumnId),
	                			0);
	                	
	            		double longitude;
	            		double latitude;
	            		
	            		try
	            		{
	            			longitude = Double.parseDouble(hotSpotInfo.getLongitude());
	            			latitude  = Double.parseDouble(hotSpotInfo.getLatitude());
	            		}
	            		catch (Exception e)
	            		{
	            			if(Constants.LOG_ERROR) APLog.e(TAG, e.toString());
	            			// Inside a do-while, continue jumps to moveToNext, so a row with an
	            			// unparsable coordinate is dropped and the loop goes on.
	            			continue;
	            		}
	                	
	            		if(mLocation != null)
	            		{
		                	Location location = new Location("gps");
		                	location.setLatitude(latitude);
		                	location.setLongitude(longitude);
		                	// distanceTo gives meters as a float, and the cast drops the fraction.
		                	int distance = (int) mLocation.distanceTo(location);
		                	hotSpotInfo.setDistance(distance);
	            		}
	                	hotSpotInfos.add(hotSpotInfo);
	                } while (cursor.moveToNext());
	            }
	            
	            cursor.close();
				
	            // Ordered by HotSpotInfo's own compareTo.
	            Collections.sort(hotSpotInfos);
	            
				// Result and data are stored before FINISHED so the listener can read both.
				mState.setResult(Result.SUCCESS);
				mState.setResultData(hotSpotInfos);
				mState.setState(SearchHotSpotState.State.FINISHED);
			}
		}
	}
}
