/*
 * Re-exports the app-wide logging switches into this package so its classes can test
 * Constants.LOG_DEBUG and the like without naming the outer package.
 */
package com.galvonex.tl334.chtwifi.data;

public class Constants {

	public static final boolean LOG_VERBOSE = com.galvonex.tl334.chtwifi.Constants.LOG_VERBOSE;
	public static final boolean LOG_DEBUG = com.galvonex.tl334.chtwifi.Constants.LOG_DEBUG;
	public static final boolean LOG_INFO = com.galvonex.tl334.chtwifi.Constants.LOG_INFO;
	public static final boolean LOG_WARN = com.galvonex.tl334.chtwifi.Constants.LOG_WARN;
	public static final boolean LOG_ERROR = com.galvonex.tl334.chtwifi.Constants.LOG_ERROR;	
}
