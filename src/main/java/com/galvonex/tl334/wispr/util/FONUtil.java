/*
 * Helpers that classify a Wi-Fi network by its SSID and test for internet access. Each SSID check
 * first strips double quotes with cleanSSID and then looks the name up in
 * Constants.supportedSsidIndex. haveConnection fetches WebLogger.BLOCKED_URL and looks for the
 * success marker in the page.
 */
package com.galvonex.tl334.wispr.util;

import com.galvonex.tl334.chtwifi.Constants;
import com.galvonex.tl334.wispr.logger.WebLogger;

public class FONUtil {

	/**
	 * Returns the index mapped to the cleaned SSID, or 0 when the SSID is null or has no entry;
	 * bssid is not read.
	 */
	public static int isSupportedNetwork(String ssid, String bssid) {
		int res = 0;

		if (ssid != null) {
			String s = cleanSSID(ssid);
			if (Constants.supportedSsidIndex.get(s) != null)
				res = Constants.supportedSsidIndex.get(s);
		}
		return res;
	}

	/**
	 * Fetches the probe page and checks whether it reports success.
	 * 
	 * @return true if the probe page was reachable and contains the success marker
	 */
	public static boolean haveConnection() {
		final String CONNECTED = "success";
		try {
			final String blockedUrl = HttpUtils.getUrl(WebLogger.BLOCKED_URL);
			if (blockedUrl != null) {
				// The body is lowercased first, so the match ignores case.
				return blockedUrl.toLowerCase().contains(CONNECTED);
			}
		} catch (Exception e) {

		}

		return false;

	}

	/**
	 * Removes every double quote in the string, so a quoted name maps to the same index key as the
	 * bare name; null stays null.
	 */
	public static String cleanSSID(String SSID) {
		String res = null;
		if (SSID != null) {
			res = SSID.replace("\"", "");
		}
		return res;
	}

	/**
	 * True only when the cleaned SSID maps to INDEX_CHT_WIFI_HINET.
	 */
	public static boolean isCHTNetwork(String ssid) {

		if (ssid != null) {
			String s = cleanSSID(ssid);
			if (Constants.supportedSsidIndex.get(s) != null
					&& Constants.supportedSsidIndex.get(s) == Constants.INDEX_CHT_WIFI_HINET) {
				return true;
			}
		}

		return false;
	}
}
