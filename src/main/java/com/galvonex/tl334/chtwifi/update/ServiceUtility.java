/*
 * Static helpers that schedule, cancel or request keep-connect and feedback work. A keep-connect
 * retry is a one-shot RTC alarm that broadcasts ACTION_KEEP_CONNECTION_RETRY to
 * UpdateHotSpotReceiver. The start and stop methods build equal PendingIntents, with the same
 * action, component and request code 0, so an alarm set by one can be cancelled by the other. Each
 * method rejects a null context with IllegalArgumentException, and both keep-connect methods clear
 * the next-keep-connect flag before doing anything else.
 */
package com.galvonex.tl334.chtwifi.update;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.galvonex.tl334.chtwifi.utility.APLog;
import com.galvonex.tl334.chtwifi.utility.APUtility;
import com.galvonex.tl334.wispr.util.WISPrConstants;

public class ServiceUtility {
	private static final String TAG = "KeepConnectUtility";

	public static void startKeepConnect(Context context, boolean isFailure) {
		if (Constants.LOG_DEBUG) {
			APLog.d(TAG, "startKeepConnect()");
		}

		// ----- INPUT ----- //
		if (context == null) {
			throw new IllegalArgumentException();
		}

		// ----- PROCESS ----- //
		// Set Next KeepConnect Flag
		APUtility.setNextKeepConnectFlag(context, false);

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (am != null) {
			// Cancel possible existing Keep Connect request
			Intent intent = new Intent(Constants.ACTION_KEEP_CONNECTION_RETRY);
			intent.setClassName(context, UpdateHotSpotReceiver.class.getName());
			// The PendingIntent matches the one set in this method and in stopKeepConnect, so
			// am.cancel removes any retry still pending and at most one stays scheduled.
			PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
			am.cancel(pi);

			// Calculate next Keep Connect time
			long interval = isFailure ? Constants.KEEP_CONNECT_FAILURE_NEXT_INTERVAL : Constants.KEEP_CONNECT_SUCCESS_NEXT_INTERVAL;
			// Wall-clock target; for example, a failure run schedules now plus
			// KEEP_CONNECT_FAILURE_NEXT_INTERVAL milliseconds.
			long next = System.currentTimeMillis() + interval;

			// Schedule Keep Connect
			Intent intentNext = new Intent(Constants.ACTION_KEEP_CONNECTION_RETRY);
			intentNext.setClassName(context, UpdateHotSpotReceiver.class.getName());
			// RTC alarms do not wake the device, so a retry that falls due during sleep is
			// delivered at the next wake-up.
			am.set(AlarmManager.RTC, next, PendingIntent.getBroadcast(context, 0, intentNext, PendingIntent.FLAG_ONE_SHOT));
		}
	}

	public static void stopKeepConnect(Context context) {
		if (Constants.LOG_DEBUG) {
			APLog.d(TAG, "stopKeepConnect()");
		}

		// ----- INPUT ----- //
		if (context == null) {
			throw new IllegalArgumentException();
		}

		// ----- PROCESS ----- //
		// Set Next KeepConnect Flag
		APUtility.setNextKeepConnectFlag(context, false);

		// Stop KeepConnectService
		Intent intent = new Intent(context, KeepConnectService.class);
		// The running service is stopped first, and then the pending retry alarm is cancelled so
		// that it cannot start the service again.
		context.stopService(intent);

		// Cancel possible existing Keep Connect request
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (am != null) {
			Intent intentCancel = new Intent(Constants.ACTION_KEEP_CONNECTION_RETRY);
			intentCancel.setClassName(context, UpdateHotSpotReceiver.class.getName());
			PendingIntent pi = PendingIntent.getBroadcast(context, 0, intentCancel, PendingIntent.FLAG_ONE_SHOT);
			am.cancel(pi);
		}
	}

	public static void startFeedback(Context context, String errorCode) {
		if (Constants.LOG_DEBUG) {
			APLog.d(TAG, "startFeedback()");
		}

		// ----- INPUT ----- //
		if (context == null) {
			throw new IllegalArgumentException();
		}

		// ----- PROCESS ----- //
		// Process error code
		String error;
		// Only the login-succeeded response code is translated to LOGIN_SUCCEEDED; any other
		// value, including null, is passed on unchanged.
		if (errorCode != null && errorCode.equals(WISPrConstants.WISPR_RESPONSE_CODE_LOGIN_SUCCEEDED)) {
			error = WISPrConstants.LOGIN_SUCCEEDED;
		} else {
			error = errorCode;
		}

		// Start FeedbackService
		Intent intent = new Intent(context, FeedbackService.class);
		// FeedbackService reads the result from the "errorCode" extra.
		intent.putExtra("errorCode", error);
		intent.setPackage(context.getPackageName());
		context.startService(intent);
	}
}
