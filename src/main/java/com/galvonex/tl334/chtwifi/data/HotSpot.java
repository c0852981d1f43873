package com.galvonex.tl334.chtwifi.data;

import android.net.Uri;
import android.provider.BaseColumns;

//////////////////////////////////////////////////////////////////////////////////////////////
//Data object (data table) contract class of Hot Spot
//////////////////////////////////////////////////////////////////////////////////////////////
public final class HotSpot implements BaseColumns {

	// Constructor
	private HotSpot() { }

	// The Content URI of Hot Spot data table
	public static final Uri CONTENT_URI = Uri.parse("content://" + HotSpotProvider.AUTHORITY + "/");
    
    // The MIME type of CONTENT_URI with the entire directory of hot spots
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.cht.hostspot";
    
    // The MIME type of CONTENT_URI with a single hot spot entry
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.cht.hotspot";
	
	// HN number (String type)
	public static final String HN = "hn";
	
	// Provider ID (String type)
	public static final String PROVIDER_ID = "provider_id";
	
	// Provider name (String type)
	public static final String PROVIDER_NAME = "provider_name";
	
	// Hotspot ID (String type)
	public static final String HOTSPOT_ID = "hotspot_id";
	
	// Hotspot name (String type)
	public static final String HOTSPOT_NAME = "hotspot_name";
	
	// Hotspot address (String type)
	public static final String ADDRESS = "address";
	
	// Multi SSID (String type)
	public static final String MULTISSID = "multissid";
	
	// HotSpot longitude
	public static final String LONGITUDE = "lon";
	
	// Hotspot latitude
	public static final String LATITUDE = "lat";
	
	/**
	 * checkType accepts only values listed here.
	 */
	public final class Type {
		
		// The connection with this hotspot is discrete (non-continuous)
		public static final int DISCRETE = 0;
	}
	
	/**
	 * Returns true only for DISCRETE (0). A constant added to Type is rejected until it is also
	 * tested here.
	 */
	public static boolean checkType (int type) {
		
		if (type == Type.DISCRETE) {
			return true;
		}
		
		return false;
	}
}
