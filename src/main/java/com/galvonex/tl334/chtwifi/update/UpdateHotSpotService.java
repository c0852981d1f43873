/*
 * Runs hot-spot data downloads as a queue of tasks, executed one at a time on a single-thread
 * executor, and reports their progress to remote callbacks. Each start command enqueues an
 * automatic task at low priority. The bound update() call enqueues a manual task, but only when
 * the queue is empty. runFirst submits the head task if it is pending, drops finished heads, and
 * stops the service once the queue is empty. Every task posts FINISHED_MSG to the main-thread
 * handler, which notifies callbacks about the head task and calls runFirst again, so the queue
 * keeps advancing.
 */
package com.galvonex.tl334.chtwifi.update;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.galvonex.tl334.chtwifi.data.HotSpot;
import com.galvonex.tl334.chtwifi.data.HotSpotInfo;
import com.galvonex.tl334.chtwifi.data.HotSpotUtility;
import com.galvonex.tl334.chtwifi.utility.APLog;
import com.galvonex.tl334.chtwifi.utility.APUtility;
import com.galvonex.tl334.chtwifi.utility.PlatformUtility;
import com.galvonex.tl334.chtwifi.utility.SettingUtility;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// ----- BACKGROUND SERVICE FOR UPDATING HOT SPOT INFORMATION ----- //
public class UpdateHotSpotService extends Service {
	private static final String TAG = UpdateHotSpotService.class.getSimpleName();

	public static final int PRIORITY_LOW = 0;
	/**
	 * Also used as a list index in enqueue, placing a high-priority task just behind the head.
	 */
	public static final int PRIORITY_HIGH = 1;
	
	
	/**
	 * Result codes delivered to callbacks through notifyResult.
	 */
	public class UpdateResult {
		public static final int UNKNOWN = 0;
		public static final int ROAMING = 1;
		public static final int NETWORK_UNAVALIBLE = 2;
		public static final int NO_UPDATE = 3;
		public static final int SUCCESS = 4;
		public static final int RUNNING_SUCCESS = 5;
		public static final int FAILURE = 6;
		public static final int CANCEL = 7;
	}
	
	
	private class UpdateHotSpotTask implements Runnable {
		private static final String TAG = "UpdateHotSpotService.UpdateHotSpotTask";

		public static final int STATUS_PENDING = 0;
		public static final int STATUS_RUNNING = 1;
		public static final int STATUS_FINISHED = 2;
		
		/**
		 * Guarded by the task's own lock; moves from PENDING to RUNNING to FINISHED and never
		 * back.
		 */
		private int mStatus;
		
		/**
		 * True for tasks queued by onStart and false for tasks queued by update(); it decides
		 * whether the auto-update setting and the stored next update time apply.
		 */
		private boolean mAuto;
		private int mHotSpotResult;
		private int mTotal;
		private int mNow;
		/**
		 * Set from a binder thread by cancel() and checked before each record is applied.
		 */
		private boolean mCancel;
		
		public UpdateHotSpotTask(boolean auto){
			mStatus = STATUS_PENDING;
			
			mAuto = auto;
			mHotSpotResult = UpdateResult.UNKNOWN;
			mTotal = 0;
			mNow = 0;
			mCancel = false;
		}
		
		public int getStatus(){
			if (Constants.LOG_DEBUG) {
				APLog.d(TAG, "getStatus()");
			}
			
			synchronized (this) {
				return mStatus;
			}
		}
		
		public void setCancel(){
			if (Constants.LOG_DEBUG) {
				APLog.d(TAG, "setCancel()");
			}
			
			synchronized (this) {
				mCancel = true;
			}
		}
		
		@Override 
		public void run() {
			if (Constants.LOG_DEBUG) {
				APLog.d(TAG, "Run()");
			}
			
			// runFirst marks a task RUNNING before submitting it, so this normally finds RUNNING
			// and changes nothing.
			if (getStatus() == STATUS_PENDING){
				synchronized (this) {
					mStatus = STATUS_RUNNING;
				}
			}

			try {
				//Check Network Availability
				boolean networkAvailable = PlatformUtility.isNetworkAvailable(getApplicationContext());
				if (!networkAvailable) {
					mHotSpotResult = UpdateResult.NETWORK_UNAVALIBLE;
				}
				else {
					// Check Auto Update setting
					boolean autoUpdate = SettingUtility.isAutoUpdate(getApplicationContext());
					
					// Skip automatic runs when Auto Update is off
					if (!autoUpdate && mAuto) {
						// Manual tasks skip this check and run even when auto update is off.
						mHotSpotResult = UpdateResult.NO_UPDATE;
					}
					else {
						// Check Network isRoaming
						boolean networkRoaming = PlatformUtility.isNetworkRoaming(getApplicationContext());
						if (networkRoaming){
							mHotSpotResult = UpdateResult.ROAMING;
						}
						else {	
							boolean needUpdateHotSpot		= true;
						
							mHotSpotResult = UpdateResult.NO_UPDATE;
							long wakeUp = Long.MAX_VALUE;
						
							// Check Update Time
							if (mAuto) {
								long nextUpdate = APUtility.getNextUpdateTime(UpdateHotSpotService.this);
								// Converts the stored absolute time into the time remaining; for
								// example, a next time one hour ahead gives 3600000, so the
								// download is skipped and the alarm is set one hour out, while a
								// past time gives a negative value and the download runs.
								nextUpdate = nextUpdate - System.currentTimeMillis();
								if (nextUpdate > 0) {
									needUpdateHotSpot = false;
									wakeUp = nextUpdate;
								}
							}

							if (needUpdateHotSpot)
							{
								mHotSpotResult = UpdateResult.FAILURE;
								// Set before connecting, so a non-200 response leaves FAILURE and
								// schedules a retry after the failure interval.
								wakeUp = Constants.UPDATE_HOTSPOT_FAILURE_NEXT_INTERVAL;
							
								HotSpotConnector connector = null;

								long			lastUpdate		= 0;
								int				connectionResponse   = 0;
								
								lastUpdate = APUtility.getLatestUpdateTime(UpdateHotSpotService.this);

								// The last stored update time decides the scope string sent to the
								// server for this request.
								String scope = APUtility.getScopeTimeByPreference(lastUpdate);

								// Connect to Server
								connector = new HotSpotConnector(HotSpot.Type.DISCRETE, scope);
								connector.connect();
								connectionResponse = connector.getStatusCode();
								
								if (connectionResponse == 200) {
									ArrayList<HotSpotInfo> hotspots = connector.getHotSpotInfos();
									// An empty or null list skips the loop and still ends as
									// SUCCESS.
									if (hotspots != null && hotspots.size() > 0){
										mTotal = hotspots.size();
										mNow = 0;
										mHotSpotResult = UpdateResult.RUNNING_SUCCESS;
										// A progress message with mNow at 0 lets callbacks see the
										// total before any record is applied.
										mHandler.obtainMessage(FINISHED_MSG, this).sendToTarget();
	
										for (int i=0; i< hotspots.size(); i++){
											if (mCancel){
												mHotSpotResult = UpdateResult.CANCEL;
											
												synchronized (this) {
													// Marked FINISHED before posting, so the handler's
													// runFirst removes this task. The return skips
													// storing the next update time and setting the
													// alarm.
													mStatus = STATUS_FINISHED;
													mHandler.obtainMessage(FINISHED_MSG, this).sendToTarget();
												}
											
												return;
											}
										
											HotSpotInfo hotspot = hotspots.get(i);
											String newHN = hotspot.getHN();
											int hspoStatus = hotspot.getStatus();

											// Status 0 removes the hot spot, status 1 adds or updates it
											if (hspoStatus == 0) {
												HotSpotUtility.removeHotSpot(UpdateHotSpotService.this, newHN);
											} else if (hspoStatus == 1) {
												// Search Local by HN
												boolean found = HotSpotUtility.isHotSpotExisted(UpdateHotSpotService.this, newHN);
	
												if (found) {
													HotSpotUtility.updateHotSpot(UpdateHotSpotService.this, hotspot, newHN);
												} else {
													HotSpotUtility.insertHotSpot(UpdateHotSpotService.this, hotspot);											
												}
											}
											// Counts every record visited, including those whose
											// status is neither 0 nor 1; for example, three
											// records produce progress messages with mNow at 1, 2
											// and 3.
											mNow = i + 1;
											mHotSpotResult = UpdateResult.RUNNING_SUCCESS;
											mHandler.obtainMessage(FINISHED_MSG, this).sendToTarget();
										}
									}
								
									mHotSpotResult = UpdateResult.SUCCESS;
									wakeUp = Constants.UPDATE_HOTSPOT_SUCCESS_NEXT_INTERVAL;
						
									String updateTime = connector.getNextTime();
									// The server's next time is stored as the latest update time
									// only when present; it then sets the scope for the next run.
									if (updateTime != null && updateTime.length() > 0) {
										long lastUpdateTime = APUtility.getScopeTimeByString(updateTime);
										APUtility.setLatestUpdateTime(getApplicationContext(), lastUpdateTime);
									}
								}
							}

							// The alarm is set only when the auto-update setting is on, even for a
							// manual task. Its broadcast reaches UpdateHotSpotReceiver, which
							// starts this service and so queues a new automatic task.
							if (autoUpdate && wakeUp != Long.MAX_VALUE) {
								if (Constants.LOG_DEBUG) {
									APLog.d(TAG, "wakeUP is " + wakeUp);
								}
								final AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
								if (am != null) {
									final long next = System.currentTimeMillis() + wakeUp;

									Intent intent = new Intent(Constants.ACTION_UPDATE_HOTSPOT_RETRY);
									intent.setClassName(getPackageName(), UpdateHotSpotReceiver.class.getName());
									am.set(AlarmManager.RTC, next, PendingIntent.getBroadcast(UpdateHotSpotService.this, 0, intent, PendingIntent.FLAG_ONE_SHOT));

								}
							}
						}
					}
				}
			} catch (RuntimeException e) {
				// An unchecked failure, from the server connection or the database, still ends the
				// pass below as FAILURE, so the queue advances.
				if (Constants.LOG_ERROR) {
					APLog.e(TAG, e.toString());
				}
				// No alarm is set on this path, because the exception skips the scheduling step.
				mHotSpotResult = UpdateResult.FAILURE;
			}

			synchronized (this) {
				// Must be FINISHED before the message below, so the handler's runFirst drops this
				// task and starts the next.
				mStatus = STATUS_FINISHED;
			}

			mHandler.obtainMessage(FINISHED_MSG, this).sendToTarget();
		}
	}

	/**
	 * Used for both progress and completion messages; the task's status tells runFirst which one
	 * it is.
	 */
	private static final int FINISHED_MSG = 1;
	/**
	 * Built on the service's main thread, so notifications and runFirst calls run there. Every
	 * FINISHED_MSG of the head task, whether progress or final, reports its current fields.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case FINISHED_MSG: {
					// Compared by identity so that only the head task is reported; a message from
					// any other task only triggers runFirst.
					if (mQueue.size() > 0 && mQueue.get(0) == msg.obj){
						UpdateHotSpotTask task = mQueue.get(0);

						// Locked on the same list as registerCallback and unregisterCallback.
						synchronized(mCallbacks) {
							int N = mCallbacks.beginBroadcast();
							for (int i=0; i<N; i++) {
								try {
									mCallbacks.getBroadcastItem(i).notifyResult(task.mAuto, 
																				task.mHotSpotResult, 
																				task.mTotal, 
																				task.mNow);
								} catch (RemoteException ex) {
									if (Constants.LOG_ERROR) {
										APLog.e(TAG, ex.toString());
									}
								}
							}
							
							mCallbacks.finishBroadcast();
						}
					}

					// Called after every message; while the head is still RUNNING it does nothing,
					// so progress messages do not start extra work.
					runFirst();
					break;
				}

				default: {
					super.handleMessage(msg);
                	break;
            	}
         	}
        }
	};

	private ArrayList<UpdateHotSpotTask> mQueue;
	private ExecutorService mExecutorService;
	
	private RemoteCallbackList<IUpdateHotSpotServiceCallback> mCallbacks;
	
	private synchronized void enqueue(UpdateHotSpotTask task, int priority) {
		if (Constants.LOG_DEBUG) {
			APLog.d(TAG, "enqueue()");
		}

		// A high-priority task goes to index 1 so it does not displace a head that may already be
		// running; for example, [A, B] plus a high-priority C gives [A, C, B].
		if (mQueue.size() == 0 || priority == PRIORITY_LOW){
			mQueue.add(task);
		}
		else{
			mQueue.add(PRIORITY_HIGH, task);
		}

		runFirst();
	}

	private synchronized void runFirst(){
		if (Constants.LOG_DEBUG) {
			APLog.d(TAG, "runFirst()");
		}

		if (mQueue.size() > 0) {
			UpdateHotSpotTask task = mQueue.get(0);

			if (task.getStatus() == UpdateHotSpotTask.STATUS_PENDING){
				// Marked RUNNING as it is submitted, so a later runFirst does not submit it again.
				synchronized (task) {
					task.mStatus = UpdateHotSpotTask.STATUS_RUNNING;
				}
				mExecutorService.submit(task);
			}
			else if (task.getStatus() == UpdateHotSpotTask.STATUS_FINISHED){
				// Removes the finished head and recurses, so several finished tasks are cleared in
				// one call.
				mQueue.remove(0);
				runFirst();
			}
		}
		else{
			// Reached once the last task is removed, which ends the service until the next start.
			stopSelf();
		}
	}
	
	// Remote service interface
	private IUpdateHotSpotService.Stub	mBinder = new IUpdateHotSpotService.Stub() {	
		private static final String TAG = "IRemoteService.Stub";

		@Override
		public void registerCallback(IUpdateHotSpotServiceCallback callback) {
			if (Constants.LOG_DEBUG) {
				APLog.d(TAG, "registerCallback()");
			}
			
			if (callback != null) { 
				synchronized(mCallbacks) {
					mCallbacks.register(callback);
				}
			}
		}

		@Override
		public void unregisterCallback(IUpdateHotSpotServiceCallback callback) {
			if (Constants.LOG_DEBUG) {
				APLog.d(TAG, "unregisterCallback()");
			}
			
			if (callback != null) { 
				synchronized(mCallbacks) {
					mCallbacks.unregister(callback);
				}
			}
		}

		@Override
		public boolean update() throws RemoteException {
			if (Constants.LOG_DEBUG) {
				APLog.d(TAG, "update()");
			}
			
			boolean started = false;
			
			// A manual update is accepted only when nothing is queued or running; otherwise the
			// call returns false.
			if (mQueue.size() <= 0){
				UpdateHotSpotTask task = new UpdateHotSpotTask(false);
				enqueue(task, PRIORITY_HIGH);
				started = true;
			}
			
			return started;
		}

		public void cancel() throws RemoteException {
			if (Constants.LOG_DEBUG) {
				APLog.d(TAG, "cancel()");
			}
			
			// Only the head task is flagged; it ends at its next per-record check, and tasks
			// behind it still run.
			if (mQueue.size() > 0){
				UpdateHotSpotTask task = mQueue.get(0);
				task.setCancel();
			}
		}
	};
	
	public IBinder onBind(Intent intent) {
		if (Constants.LOG_DEBUG) {
			APLog.d(TAG, "onBind()");
		}

		// Only a bind whose action is the interface's class name receives the binder.
		if (IUpdateHotSpotService.class.getName().equals(intent.getAction())) {
			return mBinder;
		}
		return null;

	}

	public void onCreate() {
		if (Constants.LOG_DEBUG) {
			APLog.d(TAG, "onCreate()");
		}

		super.onCreate();
		// Created here, before any onStart, so that enqueue always finds these objects.
		mQueue		 	= new ArrayList<UpdateHotSpotTask>();
		mCallbacks 		= new RemoteCallbackList<IUpdateHotSpotServiceCallback>();
		mExecutorService 	= Executors.newSingleThreadExecutor();
	}

	public void onStart(Intent intent, int startId) {
		if (Constants.LOG_DEBUG) {
			APLog.d(TAG, "onStart()");
		}

		super.onStart(intent, startId);

		// Every start command, from any broadcast the receiver handles, adds one automatic task.
		UpdateHotSpotTask task = new UpdateHotSpotTask(true);
		enqueue(task, PRIORITY_LOW);
	}

	public void onDestroy() {
		if (Constants.LOG_DEBUG) {
			APLog.d(TAG, "onDestroy()");
		}

		mQueue.clear();
		mCallbacks.kill();
		// shutdown does not interrupt a task already submitted, and that task can still post to
		// the handler after the queue has been cleared.
		mExecutorService.shutdown();
	
		super.onDestroy();
	}
}
