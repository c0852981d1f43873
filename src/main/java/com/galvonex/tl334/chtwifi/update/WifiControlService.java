/*
 * Schedules delayed Wi-Fi shutdowns. Each start command or remote postDelay call queues a task
 * that runs on one worker thread, waits until five minutes after its creation and then turns Wi-Fi
 * off unless it was cancelled. When a task ends it posts FINISHED_MSG to mHandler, whose runFirst
 * drops finished heads and submits the next pending task. The service stops itself once the queue
 * is empty.
 */
package com.galvonex.tl334.chtwifi.update;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.galvonex.tl334.chtwifi.utility.APLog;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WifiControlService extends Service {

	private static final String TAG = WifiControlService.class.getSimpleName();

	public static final int PRIORITY_LOW = 0;

	public static final int PRIORITY_HIGH = 1;

	private static final int FINISHED_MSG = 1;

	/**
	 * Index 0 is the task handed to the executor or about to be. Tasks leave only from the head
	 * once FINISHED, and enqueue and runFirst change the list under the service lock.
	 */
	private ArrayList<WifiControlTask> mQueue;

	private ExecutorService mExecutorService;

	/**
	 * Built with the service, so it handles messages on the thread that constructed it. The next
	 * task is therefore submitted from there, never from inside the task that just ended.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case FINISHED_MSG:
				runFirst();
				break;

			default:
				super.handleMessage(msg);
			}
		}
	};

	/**
	 * 設定排程
	 */
	private synchronized void enqueue(WifiControlTask aTask, int aPriority) {
		if (Constants.LOG_DEBUG) {
			APLog.d(TAG, "enqueue()");
		}

		// With A at the head and B behind it, a high-priority C goes to index 1, giving A, C, B.
		// An empty queue takes C at index 0 instead, because add(1, …) on a size of zero would
		// throw.
		if ((mQueue.size() == 0) || (aPriority == PRIORITY_LOW)) {
			// 佇列為空或低優先，直接加於Queue尾端
			mQueue.add(aTask);
		} else {
			// 加於正在執行的下一個
			mQueue.add(1, aTask);
		}

		runFirst();
	}

	/**
	 * 排程執行第一個
	 * 
	 */
	private synchronized void runFirst() {
		if (Constants.LOG_DEBUG) {
			APLog.d(TAG, "runFirst()");
		}

		if (mQueue.size() > 0) {
			WifiControlTask task = mQueue.get(0);

			// 如果排程還沒有執行就執行
			if (task.getStatus() == WifiControlTask.STATUS_PENDING) {
				// Marked RUNNING as it is submitted, so a later runFirst does not submit it again.
				synchronized (task) {
					task.mStatus = WifiControlTask.STATUS_RUNNING;
				}
				mExecutorService.submit(task);
				// 如果排程己完成就把它從Queue中移除
			} else if (task.getStatus() == WifiControlTask.STATUS_FINISHED) {
				// A finished head is dropped and the check repeats, so a run of finished tasks is
				// cleared in one call until a pending head is submitted, a running one is found or
				// nothing is left.
				mQueue.remove(0);
				runFirst();
			}
		} else {
			stopSelf();
		}
	}

	/**
	 * One delayed shutdown. Status moves only forward from PENDING to RUNNING to FINISHED. The
	 * cancel flag skips the wait and the shutdown but still lets the task finish.
	 */
	private class WifiControlTask implements Runnable {

		private static final String TAG = "WifiControlService.WifiControlTask";

		// 等待狀態
		public static final int STATUS_PENDING = 0;

		// 執行狀態
		public static final int STATUS_RUNNING = 1;

		// 完成狀態
		public static final int STATUS_FINISHED = 2;

		private int mStatus = STATUS_PENDING;

		private boolean mCancel;

		private long requestTime;

		public WifiControlTask(long requesttime) {
			requestTime = requesttime;
			mCancel = false;
		}

		public int getStatus() {
			if (Constants.LOG_DEBUG) {
				APLog.d(TAG, "getStatus()");
			}

			synchronized (this) {
				return mStatus;
			}
		}

		public void setCancel() {
			if (Constants.LOG_DEBUG) {
				APLog.d(TAG, "setCancel()");
			}
			synchronized (this) {
				mCancel = true;
			}
		}

		public void run() {
			if (Constants.LOG_DEBUG) {
				APLog.d(TAG, "Run()");
			}
			if (getStatus() == STATUS_PENDING) {
				synchronized (this) {
					mStatus = STATUS_RUNNING;
				}
			}
			if (mCancel == false) {

				final long mDelay = 60 * 1000 * 5;
				// The wait is counted from requestTime, not from the start of run. A task created
				// at t and started at t + 90 000 ms sleeps 300 000 − 90 000 = 210 000 ms, and one
				// started five or more minutes late does not sleep.
				long realDelay = mDelay
						- (System.currentTimeMillis() - requestTime);
				if (realDelay > 0) {
					try {
						Thread.sleep(realDelay);
					} catch (InterruptedException e) {
						if (Constants.LOG_ERROR) {
							APLog.e(TAG, e.toString());
						}
					}
				}
			}
			// Checked again after the sleep, so a cancelAll that arrives during the wait still
			// leaves Wi-Fi on.
			if (mCancel == false) {
				WifiManager mWifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				mWifi.setWifiEnabled(false);
			}
			// FINISHED is set before the message is sent, so the runFirst it triggers sees this
			// head as finished and removes it. Cancelled tasks take the same path.
			synchronized (this) {
				mStatus = STATUS_FINISHED;
			}
			
			mHandler.sendEmptyMessage(FINISHED_MSG);

		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		if (Constants.LOG_DEBUG) {
			APLog.d(TAG, "onBind()");
		}

		// Only an intent whose action is the full class name of IWifiControlService gets the
		// binder. Any other bind gets null.
		return IWifiControlService.class.getName().equals(intent.getAction()) ? mBinder
				: null;
	}

	@Override
	public void onCreate() {
		if (Constants.LOG_DEBUG) {
			APLog.d(TAG, "onCreate()");
		}

		super.onCreate();

		mQueue = new ArrayList<WifiControlTask>();

		// Allows only a single task to run at a time.
		mExecutorService = Executors.newSingleThreadExecutor();

	}

	@Override
	public void onStart(Intent intent, int startId) {
		if (Constants.LOG_DEBUG) {
			APLog.d(TAG, "onStart()");
		}

		super.onStart(intent, startId);

		WifiControlTask task = new WifiControlTask(System.currentTimeMillis());
		enqueue(task, PRIORITY_LOW);

	}

	@Override
	public void onDestroy() {
		if (Constants.LOG_DEBUG) {
			APLog.d(TAG, "onDestroy()");
		}

		mQueue.clear();
		mExecutorService.shutdown();

		super.onDestroy();
	}

	// //////////////////////////////////////////
	// ////////////// AIDL ///////////////////////
	// //////////////////////////////////////////

	/**
	 * AIDL binder
	 * 
	 */
	private IWifiControlService.Stub mBinder = new IWifiControlService.Stub() {

		private static final String TAG = "IRemoteService.Stub";

		@Override
		public boolean postDelay() throws RemoteException {
			if (Constants.LOG_DEBUG) {
				APLog.d(TAG, "update()");
			}

			WifiControlTask task = new WifiControlTask(
					System.currentTimeMillis());
			enqueue(task, PRIORITY_HIGH);

			return true;
		}

		@Override
		public void cancelAll() throws RemoteException {
			if (Constants.LOG_DEBUG) {
				APLog.d(TAG, "cancelAll()");
			}
			// Flags each task now queued, the running one included. Tasks queued later are not
			// flagged, and flagged ones still finish and leave the queue the usual way.
			if (mQueue.size() > 0) {
				// Under the same lock as enqueue and runFirst, which change the queue.
				synchronized (WifiControlService.this) {
					for (int i = 0; i < mQueue.size(); i++) {
						WifiControlTask task = mQueue.get(i);
						task.setCancel();
					}
				}
			} else {
				return;
			}
		}

	};
}
