/*
 * Turns system and app broadcasts into service starts. Boot completion, a connectivity change to a
 * connected network and a phone-state change start both UpdateHotSpotService and
 * ScreenStatusService. The hot-spot update retry alarm starts only UpdateHotSpotService, and the
 * keep-connect retry alarm starts only KeepConnectService. Every start of UpdateHotSpotService
 * enqueues one automatic update task there, so each of these broadcasts can queue another pass.
 * Actions that match none of these branches are ignored.
 */
package com.galvonex.tl334.chtwifi.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.galvonex.tl334.chtwifi.utility.APLog;

public class UpdateHotSpotReceiver extends BroadcastReceiver {
	private static final String TAG = UpdateHotSpotReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Constants.LOG_DEBUG) {
			APLog.d(TAG, "onReceive()");
			APLog.d(TAG, "action=" + intent.getAction());
		}

		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			// Start Background Service
			context.startService(
					new Intent(context, UpdateHotSpotService.class)
							.setPackage(context.getPackageName()));
			// Starting an already running ScreenStatusService only delivers another onStart, which
			// does nothing for an intent with no action.
			context.startService(new Intent(context, ScreenStatusService.class).setPackage(context.getPackageName()));
		} else if (intent.getAction().equals(Constants.ACTION_UPDATE_HOTSPOT_RETRY)) {
			// Start Background Service
			context.startService(
					new Intent(context, UpdateHotSpotService.class)
							.setPackage(context.getPackageName()));
		} else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			// Check network info
			NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			// Only a broadcast whose network extra reports a connected network starts anything;
			// disconnect broadcasts are ignored.
			if (networkInfo != null && networkInfo.isConnected()){
				// Start Background Service
				context.startService(
						new Intent(context, UpdateHotSpotService.class)
								.setPackage(context.getPackageName()));
				context.startService(new Intent(context, ScreenStatusService.class).setPackage(context.getPackageName()));
			}
		} else if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
			// Start Background Service
			context.startService(
					new Intent(context, UpdateHotSpotService.class)
							.setPackage(context.getPackageName()));
			context.startService(new Intent(context, ScreenStatusService.class).setPackage(context.getPackageName()));
		} else if (intent.getAction().equals(Constants.ACTION_KEEP_CONNECTION_RETRY)) {
			// Start KeepConnect Service
			context.startService(new Intent(context, KeepConnectService.class)
					.setPackage(context.getPackageName()));
		}
	}
}
