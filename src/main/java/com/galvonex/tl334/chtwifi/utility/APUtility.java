/*
 * Static helpers shared across the app: accessors that read and write one private
 * SharedPreferences file, converters between epoch milliseconds and text in fixed GMT+08:00, and
 * builders for the app's two notifications. The preference accessors are synchronized static
 * methods, so within the process they take the APUtility class lock and run one at a time, and
 * each setter commits before returning. The notification helpers post under ids 1 and 2 and first
 * cancel the other id, so these methods leave at most one of the two showing.
 */
package com.galvonex.tl334.chtwifi.utility;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.galvonex.tl334.chtwifi.R;
import com.galvonex.tl334.chtwifi.TabMainActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class APUtility {

	private static final String TAG = APUtility.class.getSimpleName();

	private static final String RSS_PUB_DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss Z";

	/**
	 * These patterns carry no locale of their own. getScopeTimeByString parses SCOPE_DATE_FORMAT
	 * under Locale.TAIWAN, and the formatting methods use the device default locale.
	 */
	private static final String GMT_PLUS_8_DATA_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private static final String SCOPE_DATE_FORMAT = "yyyyMMddHHmmss";

	private static final String FEEDBACK_DATE_FORMAT = "yyyyMMdd_HH:mm:ss";

	/**
	 * Every getter and setter below uses this one preferences file.
	 */
	public static SharedPreferences getRunningInfoPreference(Context cont) {
		if (Constants.LOG_DEBUG) {
			APLog.d(TAG, "getRunningInfoPreference()");
		}
		SharedPreferences mRunningInfo = null;
		mRunningInfo = cont.getSharedPreferences(Constants.PREFERENCE_NAME, Context.MODE_PRIVATE);
		return mRunningInfo;
	}

	public static long getTimeByRSSPubDate(String accessTime) {
		if (Constants.LOG_DEBUG) {
			APLog.d(TAG, "getTimeByRSSPubDate()");
		}
		// Stays 0 when the text does not match the RSS pattern. Locale.ENGLISH lets English day
		// and month names parse whatever the device language is.
		long sysTime = 0;

		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					RSS_PUB_DATE_FORMAT, Locale.ENGLISH);

			Date date = simpleDateFormat.parse(accessTime);
			sysTime = date.getTime();
		} catch (ParseException e) {
			if (Constants.LOG_ERROR) {
				APLog.e(TAG, e.toString());
			}
		}
		return sysTime;
	}

	public static String getGMTPlus8TimeByPreference(long accessTime) {
		if (Constants.LOG_DEBUG) {
			APLog.d(TAG, "getGMTPlus8TimeByPreference()");
		}

		String sysTime = "";

		// The zone is fixed, so one instant gives the same text on every device. An instant at
		// 16:30:00 UTC comes out as 00:30:00 on the following day.
		TimeZone timezone = TimeZone.getTimeZone("GMT+08:00");

		Date date = new Date(accessTime);

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				GMT_PLUS_8_DATA_FORMAT);
		simpleDateFormat.setTimeZone(timezone);

		sysTime = simpleDateFormat.format(date);

		return sysTime;
	}

	public synchronized static long getNextUpdateTime(Context cont) {
		if (Constants.LOG_DEBUG) {
			APLog.d(TAG, "getNextUpdateTime()");
		}

		// Reads 0 when no next update time was ever stored.
		long nextUpdateTime = 0;

		SharedPreferences mRunningInfo = APUtility
				.getRunningInfoPreference(cont);
		nextUpdateTime = mRunningInfo.getLong(
				Constants.PREFERENCE_NEXT_UPDATE_HOTSPOT_TIME, 0);

		return nextUpdateTime;
	}

	public synchronized static void setNextUpdateTime(Context cont,
			long latestCheckTime) {
		if (Constants.LOG_DEBUG) {
			APLog.d(TAG, "setNextUpdateTime()");
		}

		SharedPreferences mRunningInfo = APUtility
				.getRunningInfoPreference(cont);

		SharedPreferences.Editor editor = mRunningInfo.edit();
		editor.putLong(Constants.PREFERENCE_NEXT_UPDATE_HOTSPOT_TIME,
				latestCheckTime);
		// commit() writes the preferences file synchronously before this method returns.
		editor.commit();
	}

	public synchronized static long getLatestUpdateTime(Context cont) {
		if (Constants.LOG_DEBUG) {
			APLog.d(TAG, "getLatestUpdateTime()");
		}

		long nextUpdateTime = 0;

		SharedPreferences mRunningInfo = APUtility
				.getRunningInfoPreference(cont);

		// Falls back to the initial time string parsed as scope time, so a fresh install starts
		// from that fixed point. If that string does not parse, the fallback is 0.
		nextUpdateTime = mRunningInfo.getLong(
				Constants.PREFERENCE_LATEST_UPDATE_HOTSPOT_TIME,
				APUtility
						.getScopeTimeByString(com.galvonex.tl334.chtwifi.Constants.UPDATE_DB_INITIAL_TIME));

		return nextUpdateTime;
	}

	public synchronized static void setLatestUpdateTime(Context cont,
			long latestUpdateTime) {
		if (Constants.LOG_DEBUG) {
			APLog.d(TAG, "setLatestUpdateTime()");
		}

		SharedPreferences mRunningInfo = APUtility
				.getRunningInfoPreference(cont);

		SharedPreferences.Editor editor = mRunningInfo.edit();
		editor.putLong(Constants.PREFERENCE_LATEST_UPDATE_HOTSPOT_TIME,
				latestUpdateTime);
		editor.commit();
	}

	public static String getScopeTimeByPreference(long accessTime) {
		if (Constants.LOG_DEBUG) {
			APLog.d(TAG, "getScopeTimeByPreference()");
		}

		String sysTime = "";

		TimeZone timezone = TimeZone.getTimeZone("GMT+08:00");

		Date date = new Date(accessTime);

		// Produces fourteen digits, year down to second, in GMT+08:00. That is the layout
		// getScopeTimeByString reads back, so formatting then parsing returns the input cut to
		// whole seconds.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				SCOPE_DATE_FORMAT);
		simpleDateFormat.setTimeZone(timezone);

		sysTime = simpleDateFormat.format(date);

		return sysTime;
	}

	public static long getScopeTimeByString(String accessTime) {
		if (Constants.LOG_DEBUG) {
			APLog.d(TAG, "getScopeTimeByString()");
		}

		long sysTime = 0;

		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					SCOPE_DATE_FORMAT, Locale.TAIWAN);

			simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));

			// Any failure is caught and gives 0, including malformed or null text. Parsing is
			// lenient by default, so an out-of-range field such as minute 61 rolls over instead of
			// failing.
			Date date = simpleDateFormat.parse(accessTime);
			sysTime = date.getTime();
		} catch (Exception e) {
			if (Constants.LOG_ERROR) {
				APLog.e(TAG, e.toString());
			}
		}
		return sysTime;
	}

	public synchronized static boolean getNextKeepConnectFlag(Context cont) {
		if (Constants.LOG_DEBUG) {
			APLog.d(TAG, "getNextKeepConnectFlag()");
		}

		boolean nextKeepConnect = false;

		SharedPreferences mRunningInfo = APUtility
				.getRunningInfoPreference(cont);
		// False until a value is first stored under this key.
		nextKeepConnect = mRunningInfo.getBoolean(
				Constants.PREFERENCE_NEXT_KEEP_CONNECT_TIME, false);

		return nextKeepConnect;
	}

	public synchronized static void setNextKeepConnectFlag(Context cont,
			boolean keepConnect) {
		if (Constants.LOG_DEBUG) {
			APLog.d(TAG, "setNextKeepConnectFlag()");
		}

		SharedPreferences mRunningInfo = APUtility
				.getRunningInfoPreference(cont);

		SharedPreferences.Editor editor = mRunningInfo.edit();
		editor.putBoolean(Constants.PREFERENCE_NEXT_KEEP_CONNECT_TIME,
				keepConnect);
		editor.commit();
	}

	public synchronized static boolean getAutoUpdateEnableFlag(Context cont) {
		if (Constants.LOG_DEBUG) {
			APLog.d(TAG, "getAutoUpdateEnableFlag()");
		}

		SharedPreferences mRunningInfo = APUtility
				.getRunningInfoPreference(cont);
		// Uses a literal key rather than one from Constants, so the setter below must keep exactly
		// the same string.
		return mRunningInfo.getBoolean(
				"auto_update_enable_flag", false);
	}

	public synchronized static void setAutoUpdateEnableFlag(Context cont,
			boolean autoupdate) {
		if (Constants.LOG_DEBUG) {
			APLog.d(TAG, "setAutoUpdateEnableFlag()");
		}

		SharedPreferences mRunningInfo = APUtility
				.getRunningInfoPreference(cont);

		SharedPreferences.Editor editor = mRunningInfo.edit();
		editor.putBoolean("auto_update_enable_flag",
				autoupdate);
		editor.commit();

	}

	public static String getFeedbackCurrectTime(long accessTime) {
		if (Constants.LOG_DEBUG) {
			APLog.d(TAG, "getGMTPlus8TimeByPreference()");
		}

		String sysTime = "";

		TimeZone timezone = TimeZone.getTimeZone("GMT+08:00");

		Date date = new Date(accessTime);

		// Writes year, month and day, then an underscore, then hours, minutes and seconds joined
		// by colons, all in GMT+08:00.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				FEEDBACK_DATE_FORMAT);
		simpleDateFormat.setTimeZone(timezone);

		sysTime = simpleDateFormat.format(date);

		return sysTime;
	}

	public static String getVersionName(Context cont) {
		if (Constants.LOG_DEBUG) {
			APLog.d(TAG, "getVersionName()");
		}

		String version = null;
		PackageManager manager = cont.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(cont.getPackageName(), 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}
		// Null when the package manager cannot find this app's own package.
		return version;
	}

	public synchronized static int getRetrySignalPool(Context cont) {
		if (Constants.LOG_DEBUG) {
			APLog.d(TAG, "getRetrySignalPool()");
		}

		int retrySignal = 0;

		SharedPreferences mRunningInfo = APUtility
				.getRunningInfoPreference(cont);
		// Defaults to SIGNAL_POOL_RETRY_NUM until setRetrySignalPool stores a value.
		retrySignal = mRunningInfo.getInt(
				"retry_signal_pool",
				com.galvonex.tl334.chtwifi.Constants.SIGNAL_POOL_RETRY_NUM);

		return retrySignal;
	}

	public synchronized static void setRetrySignalPool(Context cont, int signal) {
		if (Constants.LOG_DEBUG) {
			APLog.d(TAG, "setRetrySignalPool()");
		}

		SharedPreferences mRunningInfo = APUtility
				.getRunningInfoPreference(cont);

		SharedPreferences.Editor editor = mRunningInfo.edit();
		editor.putInt("retry_signal_pool", signal);
		editor.commit();
	}

	public synchronized static boolean getScreenDisableWifiFlag(Context cont) {
		if (Constants.LOG_DEBUG) {
			APLog.d(TAG, "getScreenDisableWifiFlag()");
		}

		SharedPreferences mRunningInfo = APUtility
				.getRunningInfoPreference(cont);
		return mRunningInfo.getBoolean(
				"screen_disable_wifi_flag", false);
	}

	public synchronized static void setScreenDisableWifiFlag(Context cont,
			boolean screenOffDisableWifi) {
		if (Constants.LOG_DEBUG) {
			APLog.d(TAG, "setScreenDisableWifiFlag()");
		}

		SharedPreferences mRunningInfo = APUtility
				.getRunningInfoPreference(cont);

		SharedPreferences.Editor editor = mRunningInfo.edit();
		editor.putBoolean("screen_disable_wifi_flag",
				screenOffDisableWifi);
		editor.commit();
	}

	public static void showOngoingNotify(Context cont, int icon_res,
			int title_res, int detail_res, String desc) {
		int icon_res0 = supportLollipopNotifyIcon(icon_res);

		// title_res is formatted with desc as its argument, while detail_res is used as plain
		// text.
		CharSequence title = cont.getString(title_res, desc);
		CharSequence text = cont.getString(detail_res);

		Intent notifyIntent = new Intent(cont, TabMainActivity.class);

		// showNotify uses the same request code 1, the same target activity and flags 0, so the
		// system hands back one shared PendingIntent for both notifications.
		PendingIntent contentIntent = PendingIntent.getActivity(cont, 1,
				notifyIntent, 0);

		Notification notification = new Notification(icon_res0, title,
				System.currentTimeMillis());
		// The ongoing and no-clear flags keep it in the status bar until id 1 is cancelled in
		// code, as cleanNotification and showNotify do.
		notification.flags = notification.flags
				| Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;

		NotificationManager notificationManager = ((NotificationManager) cont
				.getSystemService(Context.NOTIFICATION_SERVICE));
		notification.setLatestEventInfo(cont, title, text, contentIntent);
		// The auto-cancel notification under id 2 is removed before this one is posted under id 1.
		notificationManager.cancel(2);
		notificationManager.notify(1, notification);
	}

	public static void showNotify(Context cont, int icon_res, int title_res,
			int summary_res, String ssid) {

		int icon_res0 = supportLollipopNotifyIcon(icon_res);

		// summary_res supplies both the title and the ticker, and title_res formatted with ssid
		// becomes the body text.
		CharSequence title = cont.getString(summary_res);
		CharSequence ticker = title;

		CharSequence text = cont.getString(title_res, ssid);

		Intent notifyIntent = new Intent(cont, TabMainActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(cont, 1,
				notifyIntent, 0);

		Notification notification = new Notification(icon_res0, ticker,
				System.currentTimeMillis());
		// Auto-cancel removes it when the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		NotificationManager notificationManager = ((NotificationManager) cont
				.getSystemService(Context.NOTIFICATION_SERVICE));
		notification.setLatestEventInfo(cont, title, text, contentIntent);
		notificationManager.cancel(1);
		notificationManager.notify(2, notification);
	}

	/**
	 * Cancels only the ongoing notification; one posted by showNotify under id 2 stays.
	 */
	public static void cleanNotification(Context cont) {
		((NotificationManager) cont
				.getSystemService(Context.NOTIFICATION_SERVICE))
				.cancel(1);
	}

	public synchronized static int getAppErrorRetry(Context cont) {
		if (Constants.LOG_DEBUG) {
			APLog.d(TAG, "getAppErrorRetry()");
		}

		int retryNum = 0;

		SharedPreferences mRunningInfo = APUtility
				.getRunningInfoPreference(cont);
		// Defaults to AP_ERROR_RETRY_NUM until setAppErrorRetry stores a count.
		retryNum = mRunningInfo.getInt(
				"ap_error_retry",
				com.galvonex.tl334.chtwifi.Constants.AP_ERROR_RETRY_NUM);
		return retryNum;

	}

	public synchronized static void setAppErrorRetry(Context cont, int retryNum) {
		if (Constants.LOG_DEBUG) {
			APLog.d(TAG, "setAppErrorRetry()");
		}

		SharedPreferences mRunningInfo = APUtility
				.getRunningInfoPreference(cont);

		SharedPreferences.Editor editor = mRunningInfo.edit();
		editor.putInt("ap_error_retry", retryNum);
		editor.commit();

	}

	public static int supportLollipopNotifyIcon(int icon) {
		// On API 21 and later the four listed drawables are swapped for white variants, with wispr
		// and wispr_grey both becoming white_wispr. Any other id, and every id on older versions,
		// is returned unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (icon == R.drawable.icon) {
				icon = R.drawable.white_icon;
			} else if (icon == R.drawable.wispr) {
				icon = R.drawable.white_wispr;
			} else if (icon == R.drawable.wispr_grey) {
				icon = R.drawable.white_wispr;
			} else if (icon == R.drawable.wispr_error) {
				icon = R.drawable.white_wispr_error;
			}
		}
		return icon;
	}

}
