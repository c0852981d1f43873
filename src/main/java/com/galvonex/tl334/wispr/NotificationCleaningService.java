/*
 * Runs on IntentService's worker thread and only for action CLEAN. A null intent, as after a
 * restart, or any other action does nothing.
 */
package com.galvonex.tl334.wispr;

import android.app.IntentService;
import android.content.Intent;

import com.galvonex.tl334.chtwifi.utility.APUtility;

/**
 * Action CLEAN removes the ongoing login notification.
 */
public class NotificationCleaningService extends IntentService {
	private static final String TAG = NotificationCleaningService.class.getName();

	public NotificationCleaningService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null && "CLEAN".equals(intent.getAction())) {
			APUtility.cleanNotification(this);
		}
	}
}
