/*
 * Defines the contract for a hotspot login: a probe URL, two logoff URLs, the success marker, and
 * a login method that returns a LoggerResult.
 */
package com.galvonex.tl334.wispr.logger;

public interface WebLogger {

	String BLOCKED_URL = "http://www.apple.com/library/test/success.html";
	String GOV_LOGOFF_URL = "http://88.gov/";
	String CHT_LOGOFF_URL = "http://88.wifi";
	String CONNECTED = "success";

	LoggerResult login(String username, String password, boolean hasProxy);

}
