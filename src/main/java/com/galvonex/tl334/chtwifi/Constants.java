package com.galvonex.tl334.chtwifi;

import java.util.HashMap;

/**
 * Shared keys, action names and tuning values. The maps here are public and mutable, so any class
 * can change them for the whole process.
 */
public class Constants {
	////////////////// Toggle below to control logging patterns //////////////////
	public static boolean LOG_VERBOSE = false;
	/**
	 * Each flag copies the one above it once, when the class is initialised. Setting LOG_VERBOSE
	 * later does not change LOG_DEBUG, LOG_INFO or LOG_WARN, and LOG_ERROR stays on either way.
	 */
	public static boolean LOG_DEBUG = LOG_VERBOSE;
	public static boolean LOG_INFO = LOG_DEBUG;
	public static boolean LOG_WARN = LOG_INFO;
	public static boolean LOG_ERROR = true;

	////////////////// Fields for GPS Location Listener //////////////////
	// Minimum time to update GPS location
	// Ex: 3600000 = 1 hour
	public static final long GPS_LOCATION_UPDATE_MIN_TIME = 3600000;
	
	// Minimum distance to update GPS location
	public static final float GPS_LOCATION_UPDATE_MIN_DISTANCE = 10;
	
	// Maximum distance for location updates
	public static final int LOCATION_UPDATE_MAX_DISTANCE = 50;
	
	// Last known GPS Location information
	public static final String INTENT_EXTRA_LOCATION_LAST_KNOWN_LOCATION = "LAST_KNOWN_LOCATION";
	
	// County, Township, Postcode intent extra keys
	public static final String INTENT_EXTRA_STRING_COUNTY = "COUNTY";
	public static final String INTENT_EXTRA_STRING_TOWNSHIP = "TOWNSHIP";
	public static final String INTENT_EXTRA_STRING_POSTCODE = "POSTCODE";
	
	
	////////////////// Integer keys for hash map store in intent extra //////////////// 
	public static final String INTENT_EXTRA_INTEGER_HOTSPOT_INFO = "HOTSPOT_INFO";
	
	////////////////// URL Format for Google route planning //////////////////
	public static final String MAP_ROUTE_PLANNING_URL_FORMAT = "http://maps.google.com/maps?daddr=%s@%s,%s&saddr=%s@%f,%f&dirflg=w";
	
	////////////////// Internal Broadcast message/action(intent) type for Local Broadcast receiver //////////////////
	// Broadcast message/action(intent) type for specific purpose
	public static final String BROADCAST_MESSAGE_SEARCH_RETURN_LIST = "com.galvonex.tl334.chtwifi.action.SearchReturnList";
	public static final String BROADCAST_MESSAGE_WIFI_STATE_CHANGED = "com.galvonex.tl334.chtwifi.action.WifiStateChanged";
	public static final String BROADCAST_MESSAGE_TAB_NEED_CHANGED= "com.galvonex.tl334.chtwifi.action.TabNeedChanged";
	public static final String BROADCAST_EXTRA_TAB_INDEX = "TabIndex";
	public static final String ACTION_MIM_INJECT = "com.galvonex.tl334.chtwifi.action.MIM_INJECT";
	
	public static final String ACCOUNT_INJECTION_KEY = "prepaid_inject_preference";
	public static final String KEY_PREPAID_ACCOUNT_KEY = "PREPAID_ACCOUNT";
	public static final String KEY_PREPAID_PASSWORD_KEY = "PREPAID_PASSWORD";
	
	//////////////////  WIFI type names & indexes //////////////////
	public static final String WIFI_TYPE_HINET = "HiNet";
	public static final String WIFI_TYPE_ITAIWAN = "iTaiwan";
	public static final String WIFI_TYPE_TPEFREE = "TPE-Free";
	
	//////////////////  Supported WIFI SSID list and index //////////////////
	// Only 3 types of SSID are supported,
	public static final int INDEX_CHT_WIFI_HINET = 1;
	public static final int INDEX_ITAIWAN = 2;
	public static final int INDEX_TPE_FREE = 3;

	/**
	 * Keys are SSIDs as broadcast, so the HiNet entry uses the full network name rather than
	 * WIFI_TYPE_HINET. Indexes start at 1. An unlisted SSID gets null, which throws if unboxed
	 * into an int.
	 */
	public static final HashMap<String, Integer> supportedSsidIndex = new HashMap<String, Integer>() {
		// Required because the anonymous subclass inherits Serializable from HashMap.
		private static final long serialVersionUID = 1L;

		{
			put("CHT Wi-Fi(HiNet)", INDEX_CHT_WIFI_HINET);
			put(WIFI_TYPE_ITAIWAN, INDEX_ITAIWAN);
			put(WIFI_TYPE_TPEFREE, INDEX_TPE_FREE);
		}
	};
	
	// Initial time for updating the local DB
	public static final String UPDATE_DB_INITIAL_TIME = "20160101000000";
	
	// Retry count for checking the signal pool
	public static final int SIGNAL_POOL_RETRY_NUM = 6;
	
	// Retry count when grabbing an AP fails
	public static final int AP_ERROR_RETRY_NUM = 1;
	
	// Widget button actions
	public static final String WIDGET_LOGIN = "com.galvonex.tl334.chtwifi.WIDGET_LOGIN";
	public static final String WIDGET_LOGOUT = "com.galvonex.tl334.chtwifi.WIDGET_LOGOUT";
	public static final String WIDGET_LOGIN_RUNNING = "com.galvonex.tl334.chtwifi.WIDGET_LOGIN_RUNNING";
	public static final String WIDGET_LOGOUT_RUNNING = "com.galvonex.tl334.chtwifi.WIDGET_LOGOUT_RUNNING";
	
	// WISPr Login Strength type 
	public static HashMap<String, Integer> WISPR_RSSI_MIN = new HashMap<String, Integer>() {
		private static final long serialVersionUID = 1L;

		{
			// Minimum signal levels in dBm, keyed by strength name. "none" is set far below any
			// real reading, so every network passes it.
			put("good", -75);
			put("normal", -78);
			put("none", -1000);
		}
	};
	
	// Tab index
	public static final int TAB_PAGE_INFOR = 0;
	/**
	 * Tab positions are zero-based and contiguous, 0 to 3.
	 */
	public static final int TAB_PAGE_NEAREST = 1;
	public static final int TAB_PAGE_SEARCH = 2;
	public static final int TAB_PAGE_SETTINGS = 3;
	
	// Buy prepaid card website
	public static final String URL_BUY_PREPAID_CARD = "https://wifi.hinet.net/online_purchase/index.php";
	public static final String URL_BUY_UNLIMIT_CARD = "https://eshop.galvonex.com.tw/Web/Personal/WiFi/Details?megaID=FA0DDC3E-5BF8-494E-A0AE-458D87CA2045";
}
