/*
 * Gathers application-wide constants: logging switches copied from the app-level Constants class,
 * a connection timeout in milliseconds, and a shared-preferences file name along with keys for
 * running information.
 */
package com.galvonex.tl334.chtwifi.utility;

/**
 * Constants for application
 *
 */
public class Constants {
    /**
     * Log flag
     */
    public static final boolean LOG_VERBOSE = com.galvonex.tl334.chtwifi.Constants.LOG_VERBOSE;
    /**
     * Each flag is a compile-time copy of the matching app-level flag, and the utilities shown
     * guard every APLog call with one of them, so turning a level off there also silences it here.
     */
    public static final boolean LOG_DEBUG = com.galvonex.tl334.chtwifi.Constants.LOG_DEBUG;
    public static final boolean LOG_INFO = com.galvonex.tl334.chtwifi.Constants.LOG_INFO;
    public static final boolean LOG_WARN = com.galvonex.tl334.chtwifi.Constants.LOG_WARN;
    public static final boolean LOG_ERROR = com.galvonex.tl334.chtwifi.Constants.LOG_ERROR;

    public static final int CONNECTION_TIME_OUT = 10000;    // 10 second

    public static final String PREFERENCE_NAME = "<<running-info>>";

   public static final String PREFERENCE_NEXT_UPDATE_HOTSPOT_TIME = "next_update_hotspot_time";
   public static final String PREFERENCE_LATEST_UPDATE_HOTSPOT_TIME = "latest_update_hotspot_time";
   public static final String PREFERENCE_NEXT_KEEP_CONNECT_TIME = "next_keep_connect_time";
   /**
    * SettingUtility reads this key from the running-info preferences with a default of 1 and
    * writes it back with commit().
    */
   public static final String PREFERENCE_SHOWCASE_VIEW_ID = "showcase_view_id";

}
