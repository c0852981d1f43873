package com.galvonex.tl334.chtwifi.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import com.galvonex.tl334.chtwifi.R;
import com.galvonex.tl334.wispr.util.FONUtil;

/**
 * @file SettingUtility.java
 * @brief utility for getting or setting something for system
 */
public class SettingUtility {

	private static final String TAG = SettingUtility.class.getSimpleName();

	/**
	 * check the prepaid inject preference
	 * 
	 * @param ctx
	 *            app context
	 * @return true is turn on, false otherwise.
	 */
	public static boolean isPrepaidInjected(Context ctx) {
		if (Constants.LOG_DEBUG) {
			APLog.d(TAG, "isPrepaidInjected()");
		}

		// Every getter in this class returns its "off" or null result when the default preferences
		// cannot be obtained.
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		if(sharedPreferences == null) {
			return false;
		}
		// Off until the user turns it on.
		return  sharedPreferences.getBoolean("prepaid_inject_preference",
				false);
	}

	/**
	 * check the auto update preference
	 * 
	 * @param ctx
	 *            app context
	 * @return true is turn on, false otherwise.
	 */
	public static boolean isAutoUpdate(Context ctx) {
		if (Constants.LOG_DEBUG) {
			APLog.d(TAG, "isAutoUpdate()");
		}

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		if(sharedPreferences == null) {
			return false;
		}
		return  sharedPreferences.getBoolean("auto_update_preference",
				false);
	}

	/**
	 * check the auto login preference
	 * 
	 * @param ctx
	 *            app context
	 * @return true is turn on, false otherwise.
	 */
	public static boolean isAutoLogin(Context ctx) {
		if (Constants.LOG_DEBUG) {
			APLog.d(TAG, "isAutoLogin()");
		}

		// Get setting group
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		if(sharedPreferences == null) {
			return false;
		}
		// Unlike prepaid inject and auto update, auto login defaults to true when it has never
		// been set. It still returns false if the preferences are unavailable.
		return  sharedPreferences.getBoolean(ctx.getString(R.string.wispr_pref_active),
				true);
	}

	/**
	 * check the saving preference
	 * 
	 * @param ctx
	 *            app context
	 * @return true is turn on, false otherwise.
	 */
	public static boolean isSavingOn(Context ctx) {
		if (Constants.LOG_DEBUG) {
			APLog.d(TAG, "isSavingOn()");
		}

		// Get setting group
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		if(sharedPreferences == null) {
			return false;
		}
		// Also defaults to true when unset.
		return  sharedPreferences.getBoolean(ctx.getString(R.string.wispr_pref_saving_active),
				true);
	}

	/**
	 * get the wispr type from setting including
	 * 
	 * @param ctx
	 *            app context
	 * @return the display entry of the user type, or null.
	 */
	public static String getWISPrType(Context ctx, int ssidIndex) {
		if (Constants.LOG_DEBUG) {
			APLog.d(TAG, "getWISPrType()");
		}

		String result = null;

		// Get setting group
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		// User types exist only for INDEX_CHT_WIFI_HINET, so every other network gets null.
		if(sharedPreferences == null || ssidIndex != com.galvonex.tl334.chtwifi.Constants.INDEX_CHT_WIFI_HINET) {
			return result;
		}

		// Falls back to "emome" when nothing is stored. A stored value missing from
		// entryvalues_usertype_preference leaves the result null.
		String prefer = sharedPreferences.getString(ctx.getString(R.string.wispr_pref_usertpye),
				"emome");
		String[] entryValues = ctx.getResources().getStringArray(R.array.entryvalues_usertype_preference);
		// The two arrays are parallel: entry[i] is the label for entryValues[i]. They must keep
		// the same order, and entries must be at least as long as entryValues.
		String[] entry = ctx.getResources().getStringArray(R.array.entries_usertype_preference);
		for (int i = 0; i < entryValues.length; i++) {
			if (entryValues[i].equals(prefer)) {
				result = entry[i];
				break;
			}
		}

		return result;
	}

	/**
	 * Same lookup as getWISPrType, but it returns the stored value rather than its label. It also
	 * returns null for a value that is not in entryvalues_usertype_preference.
	 */
	public static String getWISPrTypeValue(Context ctx, int ssidIndex) {
		if (Constants.LOG_DEBUG) {
			APLog.d(TAG, "getWISPrTypeValue()");
		}

		String result = null;

		// Get setting group
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		if(sharedPreferences == null || ssidIndex != com.galvonex.tl334.chtwifi.Constants.INDEX_CHT_WIFI_HINET) {
			return result;
		}

		String prefer = sharedPreferences.getString(ctx.getString(R.string.wispr_pref_usertpye),
				"emome");
		String[] entryValues = ctx.getResources().getStringArray(R.array.entryvalues_usertype_preference);
		for (int i = 0; i < entryValues.length; i++) {
			if (entryValues[i].equals(prefer)) {
				result = entryValues[i];
				break;
			}
		}

		return result;
	}

	/**
	 * get the user name from setting including decryption
	 * 
	 * @param ctx
	 *            app context
	 * @return user name or null.
	 */
	public static String getWISPrUsername(Context ctx, int ssidIndex) {
		if (Constants.LOG_DEBUG) {
			APLog.d(TAG, "getWISPrUsername()");
		}

		String result = null;

		// Get setting group
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		if(sharedPreferences == null) {
			return result;
		}

		// Each of the three networks keeps its own encrypted username under a separate key. Any
		// other index returns null.
		if (ssidIndex == com.galvonex.tl334.chtwifi.Constants.INDEX_CHT_WIFI_HINET) {
			// The stored string is encrypted and is decrypted on every read.
			result = AESEncryption.decrypt(ctx, sharedPreferences.getString(ctx.getString(R.string.wispr_pref_cht_username),
					null));
		} else if (ssidIndex == com.galvonex.tl334.chtwifi.Constants.INDEX_ITAIWAN) {
			result = AESEncryption.decrypt(ctx, sharedPreferences.getString(
					ctx.getString(R.string.wispr_pref_itaiwan_cht_username), null));
		} else if(ssidIndex == com.galvonex.tl334.chtwifi.Constants.INDEX_TPE_FREE) {
			result = AESEncryption.decrypt(ctx, sharedPreferences.getString(
					ctx.getString(R.string.wispr_pref_tpefree_cht_username), null));
		}

		return result;
	}

	/**
	 * get the user password from setting including decryption
	 * 
	 * @param ctx
	 *            app context
	 * @return user password or null.
	 */
	public static String getWISPrPassword(Context ctx, int ssidIndex) {
		if (Constants.LOG_DEBUG) {
			APLog.d(TAG, "getWISPrPassword()");
		}

		String result = null;

		// Get setting group
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		if(sharedPreferences == null) {
			return result;
		}

		// The password keys parallel the username keys for the same three networks, so the two
		// methods must be changed together.
		if (ssidIndex == com.galvonex.tl334.chtwifi.Constants.INDEX_CHT_WIFI_HINET) {
			result = AESEncryption.decrypt(ctx, sharedPreferences.getString(ctx.getString(R.string.wispr_pref_cht_password),
					null));
		} else if (ssidIndex == com.galvonex.tl334.chtwifi.Constants.INDEX_ITAIWAN) {
			result = AESEncryption.decrypt(ctx, sharedPreferences.getString(
					ctx.getString(R.string.wispr_pref_itaiwan_cht_password), null));
		} else if(ssidIndex == com.galvonex.tl334.chtwifi.Constants.INDEX_TPE_FREE) {
			result = AESEncryption.decrypt(ctx, sharedPreferences.getString(
					ctx.getString(R.string.wispr_pref_tpefree_cht_password), null));
		}

		return result;
	}

	/**
	 * get the url for logoff from the preference including trim (skip this part the string is null)
	 * 
	 * @param ctx
	 *            app context
	 * @return string the trimed string or null
	 */
	public static String getLogOffUrl(Context ctx) {
		if (Constants.LOG_DEBUG) {
			APLog.d(TAG, "getLogOffUrl()");
		}

		// Get setting group
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		if(sharedPreferences == null) {
			return null;
		}

		// The default is "" rather than null so that unset and blank values both end up null after
		// trimming. For example, "  " gives null.
		String logOffUrl = sharedPreferences.getString(
				ctx.getText(R.string.wispr_pref_logOffUrl).toString(),
				"");
		if (logOffUrl != null) {
			logOffUrl = logOffUrl.trim();
			if (logOffUrl.length() == 0)
				logOffUrl = null;
		}
		return logOffUrl;
	}

	/**
	 * get the reply message from the preference including trim (skip this part
	 * the string is null)
	 * 
	 * @param ctx
	 *            app context
	 * @return string the trimed string or null
	 */
	public static String getReplyMessage(Context ctx) {
		if (Constants.LOG_DEBUG) {
			APLog.d(TAG, "getReplyMessage()");
		}

		// Get setting group
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		if(sharedPreferences == null) {
			return null;
		}

		// Uses the same trimming rule as getLogOffUrl: blank or unset gives null.
		String replyMessage = sharedPreferences.getString(
				ctx.getText(R.string.wispr_pref_reply_message).toString(),
				"");
		if (replyMessage != null) {
			replyMessage = replyMessage.trim();
			if (replyMessage.length() == 0)
				replyMessage = null;
		}

		return replyMessage;
	}

	/**
	 * get default connection logoff url
	 * 
	 * @param ctx
	 *            app context
	 * @return the logoff url for the currently connected network
	 */
	public static String getDefaultLoginOffUrl(Context ctx) {
		if (Constants.LOG_DEBUG) {
			APLog.d(TAG, "getDefaultLoginOffUrl()");
		}

		// default value
		String loginOffUrl = "http://88.wifi";

		// The default address is kept unless the connected network is INDEX_ITAIWAN or
		// INDEX_TPE_FREE, which use a different logoff host.
		WifiManager wm = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
		WifiInfo connectionInfo = wm.getConnectionInfo();
		String ssid = connectionInfo.getSSID();
		String bssid = connectionInfo.getBSSID();

		int ssidIndex = FONUtil.isSupportedNetwork(ssid, bssid);
		if (ssidIndex == com.galvonex.tl334.chtwifi.Constants.INDEX_ITAIWAN || ssidIndex == com.galvonex.tl334.chtwifi.Constants.INDEX_TPE_FREE) {
			loginOffUrl = "http://88.gov/";
		}

		return loginOffUrl;
	}

	/**
	 * get quality mode
	 * 
	 * @param ctx Application context
	 * @param newValue The new value of quality preference
	 * @return string the quality string
	 */
	public static String getQuality(Context ctx, String newValue) {
		if (Constants.LOG_DEBUG) {
			APLog.d(TAG, "getQuality()");
		}

		String result = null;

		// Get setting group
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		if(sharedPreferences == null) {
			return result;
		}

		// A non-null newValue overrides the stored value, so the label can be found for a value
		// that has not been saved yet. Unknown values give null.
		String prefer = sharedPreferences.getString("quality_perference", "normal");
		if (newValue != null) {
			prefer = newValue;
		}
		String[] entryValues = ctx.getResources().getStringArray(R.array.entryvalues_quality_preference);
		String[] entry = ctx.getResources().getStringArray(R.array.entries_quality_preference);
		for (int i = 0; i < entryValues.length; i++) {
			if (entryValues[i].equals(prefer)) {
				result = entry[i];
				break;
			}
		}

		return result;
	}

    public static String getQualityValue(Context ctx) {
        if (Constants.LOG_DEBUG) {
            APLog.d(TAG, "getWISPrTypeValue()");
        }

        // Get setting group
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        if(sharedPreferences == null) {
            return null;
        }

        // Returns the raw stored value, not the display label that getQuality returns.
        return sharedPreferences.getString("quality_perference", "normal");
    }

    //                      using showcaseView                                               //
    public static synchronized int getShowcaseViewId(Context ctx) {
        // synchronized on the class, so this read cannot interleave with setShowcaseViewId within
        // this process. An unset id reads as 1.
        if (Constants.LOG_DEBUG) {
            APLog.d(TAG, "getShowcaseViewId()");
        }

        SharedPreferences runningInfo = APUtility.getRunningInfoPreference(ctx);
        return runningInfo.getInt(Constants.PREFERENCE_SHOWCASE_VIEW_ID, 1);
    }

    public static synchronized void setShowcaseViewId(Context ctx, int caseId) {
        if (Constants.LOG_DEBUG) {
            APLog.d(TAG, "setShowcaseViewId()");
        }
        SharedPreferences runningInfo = APUtility.getRunningInfoPreference(ctx);
        SharedPreferences.Editor editor = runningInfo.edit();
        editor.putInt(Constants.PREFERENCE_SHOWCASE_VIEW_ID, caseId);
        // commit writes to storage before returning and reports success, but the result is ignored
        // here.
        editor.commit();
    }
}
