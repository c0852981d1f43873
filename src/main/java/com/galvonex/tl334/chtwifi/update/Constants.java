/*
 * Repeats the app-wide log switches for the update package and defines its broadcast action names
 * and the delays, in milliseconds, before the next hotspot update or keep-connection attempt after
 * a success or a failure.
 */
package com.galvonex.tl334.chtwifi.update;

public class Constants
{
    public static final boolean LOG_VERBOSE         = com.galvonex.tl334.chtwifi.Constants.LOG_VERBOSE;
    public static final boolean LOG_DEBUG           = com.galvonex.tl334.chtwifi.Constants.LOG_DEBUG;
    public static final boolean LOG_INFO            = com.galvonex.tl334.chtwifi.Constants.LOG_INFO;
    public static final boolean LOG_WARN            = com.galvonex.tl334.chtwifi.Constants.LOG_WARN;
    public static final boolean LOG_ERROR           = com.galvonex.tl334.chtwifi.Constants.LOG_ERROR;
    
    public static final String ACTION_UPDATE_HOTSPOT_RETRY = "com.galvonex.tl334.hotspot.action.UPDATE_HOTSPOT_WAKEUP";
    public static final String ACTION_KEEP_CONNECTION_RETRY = "com.galvonex.tl334.chtwifi.action.KEEP_CONNECTION_WAKEUP";


    /**
     * Seven days, 604800000 ms; it is computed in int arithmetic but still fits below
     * Integer.MAX_VALUE.
     */
    public static final long UPDATE_HOTSPOT_SUCCESS_NEXT_INTERVAL   = 3600 * 1000 * 24 * 7;
    public static final long UPDATE_HOTSPOT_FAILURE_NEXT_INTERVAL   = 3600 * 1000 * 1;
    /**
     * Eight minutes, 480000 ms.
     */
    public static final long KEEP_CONNECT_SUCCESS_NEXT_INTERVAL     = 60 * 1000 * 8;
    public static final long KEEP_CONNECT_FAILURE_NEXT_INTERVAL     = 10 * 1000;
}
