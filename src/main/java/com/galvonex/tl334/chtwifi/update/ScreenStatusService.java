/*
 * Keeps a screen on/off broadcast receiver registered for as long as this service lives, and binds
 * to the WifiControlService interface so that start intents can forward commands to it. onCreate
 * registers the receiver and starts the bind. onStart matches the intent action against two action
 * strings and calls cancelAll or postDelay on the bound interface. onDestroy unregisters the
 * receiver and unbinds. The interface reference is set only once the connection callback fires, so
 * a command that arrives before that fails inside onStart's catch and is dropped.
 */
package com.galvonex.tl334.chtwifi.update;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.galvonex.tl334.chtwifi.utility.APLog;
import com.galvonex.tl334.wispr.ScreenStatusReceiver;

public class ScreenStatusService extends Service {
	private static final String TAG = ScreenStatusService.class.getSimpleName();

	/**
	 * Starts with screen-on only; onCreate adds screen-off before registering, so the receiver
	 * gets both.
	 */
	final IntentFilter mScreenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
	final BroadcastReceiver mScreenReceiver = new ScreenStatusReceiver();

	@Override
	public IBinder onBind(Intent intent) {
		if (com.galvonex.tl334.chtwifi.Constants.LOG_DEBUG) {
			APLog.d(TAG, "onBind()");
		}
		// Binding is refused, so this service can only be started.
		throw new UnsupportedOperationException();
	}

	@Override
	public void onCreate() {
		if (com.galvonex.tl334.chtwifi.Constants.LOG_DEBUG) {
			APLog.d(TAG, "onCreate()");
		}


		super.onCreate();

		mScreenFilter.addAction(Intent.ACTION_SCREEN_OFF);
		mScreenFilter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(mScreenReceiver, mScreenFilter);

		// Bind to the remote service
		Intent intent = new Intent(IWifiControlService.class.getName()).setPackage(getPackageName());
		// The intent names the interface as its action within this package, and BIND_AUTO_CREATE
		// creates the target service if it is not running.
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		if (com.galvonex.tl334.chtwifi.Constants.LOG_DEBUG) {
			APLog.d(TAG, "onStart()");
		}
		super.onStart(intent, startId);
		// A restarted service can be handed a null intent, and a plain start has no action; both
		// cases do nothing.
		if (intent != null && intent.getAction() != null){
			try {
				if (intent.getAction().equals
						("com.galvonex.tl334.chtwifi.update.WifiControlService.CANCEL_ALL")){
					mWifiControlService.cancelAll();
				}
				else if (intent.getAction().equals
						("com.galvonex.tl334.wispr.chtwifi.update.WifiControlService.DISABLE_WIFI")){
					mWifiControlService.postDelay();
				}
			} catch (Exception ex) {
				if (com.galvonex.tl334.chtwifi.Constants.LOG_ERROR) {
					APLog.e(TAG, ex.toString());
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		if (com.galvonex.tl334.chtwifi.Constants.LOG_DEBUG) {
			APLog.d(TAG, "onDestroy()");
		}


		try {
			// Guarded because unregisterReceiver throws if the receiver is not registered.
			unregisterReceiver(mScreenReceiver);
		} catch (Exception ex) {
			if (com.galvonex.tl334.chtwifi.Constants.LOG_ERROR) {
				APLog.e(TAG, ex.toString());
			}
		}



		unbindService(mConnection);
		super.onDestroy();
	}

	// Remote service
	private IWifiControlService mWifiControlService;

	// Remote service connection
	private ServiceConnection mConnection = new ServiceConnection() {
		private static final String TAG = "ServiceConnection";

		public void onServiceConnected(ComponentName className, IBinder service) {
			if (com.galvonex.tl334.chtwifi.Constants.LOG_DEBUG) {
				APLog.d(TAG, "onServiceConnected()");
			}

			// Wraps the binder in a proxy that the command calls in onStart go through.
			mWifiControlService = IWifiControlService.Stub.asInterface(service);
		}

		public void onServiceDisconnected(ComponentName className) {
			if (com.galvonex.tl334.chtwifi.Constants.LOG_DEBUG) {
				APLog.d(TAG, "onServiceDisconnected()");
			}

			// Cleared on disconnect, so later commands hit a null reference and end in the catch
			// in onStart.
			mWifiControlService = null;
		}
	};
}
