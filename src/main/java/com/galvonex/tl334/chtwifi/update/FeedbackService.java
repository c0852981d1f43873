/*
 * A started service that collects Wi-Fi and location details, stores a comma-separated feedback
 * row locally and uploads every stored row by HTTP POST. Each start with extras queues a
 * FeedbackTask carrying an error code. Tasks run one at a time on a single-thread executor. A
 * finished task posts FINISHED_MSG to mHandler, whose runFirst drops finished tasks from the head
 * and submits the next pending one, then stops the service once the queue is empty. The location
 * listener keeps mLastKnownLocation current, and each task reads its coordinates from it.
 */
package com.galvonex.tl334.chtwifi.update;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.galvonex.tl334.chtwifi.data.FeedbackInfo;
import com.galvonex.tl334.chtwifi.data.FeedbackUtility;
import com.galvonex.tl334.chtwifi.utility.APLog;
import com.galvonex.tl334.chtwifi.utility.APUtility;
import com.galvonex.tl334.chtwifi.utility.PlatformUtility;
import com.galvonex.tl334.wispr.util.FONUtil;
import com.galvonex.tl334.wispr.util.WISPrConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class FeedbackService extends Service {
	/**
	 * Result codes that a task records in mFeedbackResult.
	 */
	public class FeedbackResult {
		public static final int UNKNOWN = 0;
		public static final int NO_SEND_DATA = 1;
		public static final int SUCCESS = 2;
		public static final int FAILURE = 3;
	};

	private static final String TAG = FeedbackService.class.getSimpleName();

	public static final int PRIORITY_LOW = 0;
	public static final int PRIORITY_HIGH = 1;

	private static final int FINISHED_MSG = 1;
	private ExecutorService mExecutorService;
	private ArrayList<FeedbackTask> mQueue;
	/**
	 * The handler is created when the service is constructed, so runFirst is called back on that
	 * thread rather than on the executor thread that sent the message.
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
				break;
			}
		}
	};
	private Location mLastKnownLocation;
	private LocationManager mLocationManager;
	private WifiManager mWifiManager;
	private final LocationListener mFineLocationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			if (Constants.LOG_DEBUG)
				APLog.d(TAG, "onLocationChanged()");

			// The first fix is kept, and a later one replaces it only when it is more than 100 m
			// away, so small movements are ignored.
			if (mLastKnownLocation == null
					|| (mLastKnownLocation.distanceTo(location) > 100.0f))
				mLastKnownLocation = location;
		}

		public void onProviderDisabled(String provider) {
			if (Constants.LOG_DEBUG)
				APLog.d(TAG, "onProviderDisabled()");
		}

		public void onProviderEnabled(String provider) {
			if (Constants.LOG_DEBUG)
				APLog.d(TAG, "onProviderEnabled()");
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
			if (Constants.LOG_DEBUG)
				APLog.d(TAG, "onStatusChanged()");
		}
	};

	/**
	 * Low priority appends to the tail. High priority inserts at index 1, just behind the head,
	 * which may already be running. An empty queue always appends, since index 1 would be out of
	 * range.
	 */
	private synchronized void enqueue(final FeedbackTask aTask, int aPriority) {
		if (Constants.LOG_DEBUG)
			APLog.d(TAG, "enqueue()");

		if (mQueue.size() == 0 || aPriority == PRIORITY_LOW)
			mQueue.add(aTask);
		else
			mQueue.add(1, aTask);
		runFirst();
	}

	/**
	 * This is synchronized together with enqueue, so the queue is touched by one caller at a time.
	 * A head that is still RUNNING is left alone until its FINISHED_MSG arrives. Finished heads
	 * are removed recursively until a pending task is submitted or the queue empties.
	 */
	private synchronized void runFirst() {
		if (Constants.LOG_DEBUG)
			APLog.d(TAG, "runFirst()");

		if (mQueue.size() > 0) {
			FeedbackTask task = mQueue.get(0);
			if (task.getStatus() == FeedbackTask.STATUS_PENDING) {
				// Marked RUNNING as it is submitted, so a later runFirst does not submit it again.
				synchronized (task) {
					task.mStatus = FeedbackTask.STATUS_RUNNING;
				}
				mExecutorService.submit(task);
			} else if (task.getStatus() == FeedbackTask.STATUS_FINISHED) {
				mQueue.remove(0);
				runFirst();
			}
		} else {
			// An empty queue ends the service, so it only lives while there is queued work.
			stopSelf();
		}
	}

	/**
	 * Converts a frequency in MHz into a channel number by offsetting from a band base in 5 MHz
	 * steps: 2437 gives (2437000-2407000)/5000 = 6, and 5180 gives 180000/5000 = 36. Frequencies
	 * outside 2407–5999 return 0.
	 */
	private int findWifiChannel(int aFrequency) {
		int channel = 0;
		if (aFrequency >= 2407 && aFrequency < 4000)
			channel = (aFrequency * 1000 - 2407000) / 5000;
		else if (aFrequency >= 4000 && aFrequency < 5000)
			channel = (aFrequency * 1000 - 4000000) / 5000;
		else if (aFrequency >= 5000 && aFrequency < 6000)
			channel = (aFrequency * 1000 - 5000000) / 5000;
		return channel;
	}

	public IBinder onBind(Intent intent) {
		if (Constants.LOG_DEBUG)
			APLog.d(TAG, "onBind()");
		// Binding is not supported; the service is driven only through start intents.
		return null;
	}

	public void onCreate() {
		if (Constants.LOG_DEBUG)
			APLog.d(TAG, "onCreate()");
		super.onCreate();
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		mQueue = new ArrayList<FeedbackTask>();
		// A single thread ensures two feedback tasks never run at once.
		mExecutorService = Executors.newSingleThreadExecutor();
	}

	public void onDestroy() {
		if (Constants.LOG_DEBUG)
			APLog.d(TAG, "onDestroy()");

		if (mLocationManager != null)
			mLocationManager.removeUpdates(mFineLocationListener);
		// Tasks still queued are dropped. shutdown lets an already submitted task finish but
		// accepts no new ones.
		mQueue.clear();
		mExecutorService.shutdown();
		super.onDestroy();
	}

	public void onStart(Intent intent, int startId) {
		if (Constants.LOG_DEBUG) {
			APLog.d(TAG, "onStart()");
		}
		super.onStart(intent, startId);
		// Tasks are queued only inside this block, so with no LocationManager a start intent
		// queues nothing.
		if (mLocationManager != null) {
			if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
					|| mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				Criteria criteria = new Criteria();
				// Empty criteria with enabledOnly true picks any enabled provider, or null if none
				// is enabled.
				String bestProvider = mLocationManager.getBestProvider(criteria, true);

				if ((bestProvider != null) && (bestProvider.equals(LocationManager.NETWORK_PROVIDER))) {
					// The network provider needs connectivity to produce fixes, so without it GPS
					// is used instead.
					if (PlatformUtility.isNetworkAvailable(this) == false) {
						bestProvider = LocationManager.GPS_PROVIDER;
					}
				}

				if ((bestProvider != null) && (bestProvider.equals(LocationManager.GPS_PROVIDER))) {
					// When GPS is chosen, network updates with no time or distance limit are also
					// requested, as long as a network is available, so a quicker fix can arrive.
					if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
							&& (PlatformUtility.isNetworkAvailable(this) == true)) {
						mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mFineLocationListener);
					}
				}

				// The cached fix seeds the location at once. Further updates are limited to one
				// per hour or one per 100 m of movement.
				mLastKnownLocation = mLocationManager.getLastKnownLocation(bestProvider);
				mLocationManager.requestLocationUpdates(bestProvider, 3600 * 1000, 100.0f, mFineLocationListener);
			}

			if (intent != null) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					// The errorCode extra may be absent; the task substitutes the
					// connection-timeout code for null or empty values.
					String errorCode = bundle.getString("errorCode");
					FeedbackTask task = new FeedbackTask(errorCode);
					enqueue(task, PRIORITY_LOW);
				}
			}
		}
	}

	/**
	 * mStatus is guarded by the task's own lock, because runFirst reads it on the handler thread
	 * while run writes it on the executor thread.
	 */
	private class FeedbackTask implements Runnable {
		public static final int STATUS_FINISHED = 2;
		public static final int STATUS_PENDING = 0;
		public static final int STATUS_RUNNING = 1;
		private static final String TAG = "FeedbackService.FeedbackTask";

		private String mErrorCode;
		private int mFeedbackResult;
		private int mStatus;

		public FeedbackTask(String error_code) {
			mStatus = STATUS_PENDING;
			mFeedbackResult = FeedbackResult.UNKNOWN;
			mErrorCode = error_code;
		}

		public int getStatus() {
			if (Constants.LOG_DEBUG)
				APLog.d(TAG, "getStatus()");

			synchronized (this) {
				return mStatus;
			}
		}

		public void run() {
			if (Constants.LOG_DEBUG)
				APLog.d(TAG, "Run()");
			// runFirst normally marks the task RUNNING before submitting it; this covers a call to
			// run that did not go through runFirst.
			if (getStatus() == STATUS_PENDING) {
				synchronized (this) {
					mStatus = STATUS_RUNNING;
				}
			}
			try {
				String currect_time = APUtility.getFeedbackCurrectTime(System.currentTimeMillis());
				String mac_address = PlatformUtility.getWifiMacAddress(FeedbackService.this);
				// A null MAC becomes empty, so StringBuilder does not write the text "null" into
				// the row.
				if (mac_address == null)
					mac_address = "";

				double longitude = 0.0d;
				double latitude = 0.0d;
				String ssid;
				String bssid;
				int rssi;
				// Stays -1 when the connected BSSID is not found in the scan results, and that
				// blocks the row from being stored below.
				int channel = -1;
				int linkspeed;

				if ((this.mErrorCode == null) || (this.mErrorCode.length() == 0)) {
					this.mErrorCode = WISPrConstants.WISPR_CONNECTION_TIMEOUT;
				}
				if (FeedbackService.this.mLastKnownLocation != null) {
					longitude = FeedbackService.this.mLastKnownLocation.getLongitude();
					latitude = FeedbackService.this.mLastKnownLocation.getLatitude();
				}
				if ((FeedbackService.this.mWifiManager != null) && (FeedbackService.this.mWifiManager.isWifiEnabled())) {
					WifiInfo wifiInfo = FeedbackService.this.mWifiManager.getConnectionInfo();

					ssid = wifiInfo.getSSID();
					bssid = wifiInfo.getBSSID();
					rssi = wifiInfo.getRssi();

					List<ScanResult> scanResults = FeedbackService.this.mWifiManager.getScanResults();
					for (int i = 0; i < scanResults.size(); i++) {
						String scanResultBSSID = scanResults.get(i).BSSID;
						if (scanResultBSSID.equals(wifiInfo.getBSSID())) {
							channel = findWifiChannel(scanResults.get(i).frequency);
						}
					}

					int ipAddr = wifiInfo.getIpAddress();
					// getIpAddress packs the first octet in the low byte, so 0x0100A8C0 formats as
					// 192.168.0.1.
					String ipaddress = String.format("%d.%d.%d.%d", ipAddr & 0xFF,
							ipAddr >> 8 & 0xFF, ipAddr >> 16 & 0xFF,
							ipAddr >> 24 & 0xFF);
					// An address of 0 means no IP was assigned, and this overrides the incoming
					// error code.
					if (ipAddr == 0) {
						this.mErrorCode = WISPrConstants.IP_ADDRESS_FAILED;
					}

					linkspeed = wifiInfo.getLinkSpeed();
					// Nothing is stored or uploaded unless this check returns a positive value for
					// the current SSID and BSSID.
					int apManufacturerType = FONUtil.isSupportedNetwork(ssid, bssid);

					if (apManufacturerType > 0) {
						// 這裡會先將資料寄給資料庫，
						// 只要寄送的過程中有錯誤，資料庫就會幫我們保留錯誤的資料。
						// FIXME maybe do not insert same data application
						// should prevent duplication
						StringBuilder row_data = new StringBuilder();
						row_data.append(currect_time).append(",");
						row_data.append(mac_address).append(",");
						row_data.append(longitude).append(",");
						row_data.append(latitude).append(",");
						row_data.append(ssid).append(",");
						row_data.append(bssid).append(",");
						row_data.append(rssi).append(",");
						row_data.append(channel).append(",");
						row_data.append(ipaddress).append(",");
						row_data.append(linkspeed).append(",");
						row_data.append(this.mErrorCode);
						// The row is stored only when every field has a real value. Upload of rows
						// stored earlier still goes ahead without it.
						if ((ssid != null) && (bssid != null) && (rssi != -1) && (channel != -1) && (ipaddress != null)
								&& (linkspeed != -1)) {
							FeedbackUtility.insertFeedback(FeedbackService.this, row_data.toString());
						}

						// With no network or while roaming, nothing is sent and the stored rows
						// remain for a later task.
						if (PlatformUtility.isNetworkAvailable(getApplicationContext()) == false) {
							this.mFeedbackResult = FeedbackResult.NO_SEND_DATA;
						} else {
							// 在漫遊中直接回傳
							if (PlatformUtility.isNetworkRoaming(getApplicationContext()) == true) {
								this.mFeedbackResult = FeedbackResult.NO_SEND_DATA;
							} else {
								// 建立連線
								String url = "https://feedback.example/PWLAN/receiver/qoeReceiver";
								HttpPost httpRequest = new HttpPost(url);

								// Every stored row is uploaded, not only the one just built. Each
								// row acknowledged with 200 is deleted by its id. The first
								// non-200 response stops the loop and leaves the remaining rows
								// stored.
								ArrayList<FeedbackInfo> feedInfos = FeedbackUtility.getAllFeedback(FeedbackService.this);

								for (FeedbackInfo info : feedInfos) {

									this.mFeedbackResult = FeedbackResult.NO_SEND_DATA;

									List<NameValuePair> params = new ArrayList<NameValuePair>();
									// The stored row is sent as a single form field named
									// "wisper", UTF-8 encoded.
									params.add(new BasicNameValuePair("wisper", info.getRowData()));

									HttpEntity httpentity = new UrlEncodedFormEntity(params, "UTF-8");
									httpRequest.setEntity(httpentity);
									// The same HttpPost is reused with a new entity each time,
									// while a new DefaultHttpClient is created for each row.
									HttpClient httpclient = new DefaultHttpClient();
									HttpResponse httpResponse = httpclient.execute(httpRequest);

									int statusCode = httpResponse.getStatusLine().getStatusCode();

									if (statusCode == HttpStatus.SC_OK) {

										String strResult = EntityUtils.toString(httpResponse.getEntity());
										if (Constants.LOG_DEBUG) {
											APLog.d(TAG, "post ok, server return : " + strResult);
										}
										if (Constants.LOG_DEBUG) {
											APLog.d(TAG, "row data : " + info.getRowData() + ", id : " + info.getId());
										}
										FeedbackUtility.deleteAFeedback(FeedbackService.this, info.getId());
										// 這裡只能確定傳送成功囉，server端無法保證資料一定寫的進去。
										this.mFeedbackResult = FeedbackResult.SUCCESS;
									} else {
										break;
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				// Any exception, such as a network error during execute, ends the task with
				// FAILURE. Rows not yet deleted stay stored.
				this.mFeedbackResult = FeedbackResult.FAILURE;
			}
			// FINISHED must be set before the message is sent, or runFirst would see a RUNNING
			// head and never advance the queue.
			synchronized (this) {
				mStatus = STATUS_FINISHED;
			}
			mHandler.sendEmptyMessage(FINISHED_MSG);
		}
	}

}
