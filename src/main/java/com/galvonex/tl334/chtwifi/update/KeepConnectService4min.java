/*
 * Performs the same per-intent hotspot check as KeepConnectService, under the same wake and Wi‑Fi
 * locks, but tests auto-login before reading the connection info and exits differently. Whenever
 * auto-login is on and the run does not break out, the retry broadcast to UpdateHotSpotReceiver is
 * rescheduled. That includes runs where the supplicant is not COMPLETED, the network index is not
 * positive, or the signal is weak. A missing IP address and the login hand-off to
 * WISPrLoggerService end the run without a new alarm. The next-keep-connect flag is read once,
 * near the start.
 */
package com.galvonex.tl334.chtwifi.update;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.os.Process;

import com.galvonex.tl334.chtwifi.R;
import com.galvonex.tl334.chtwifi.utility.APLog;
import com.galvonex.tl334.chtwifi.utility.APUtility;
import com.galvonex.tl334.chtwifi.utility.PlatformUtility;
import com.galvonex.tl334.chtwifi.utility.SettingUtility;
import com.galvonex.tl334.wispr.NotificationCleaningService;
import com.galvonex.tl334.wispr.WISPrLoggerService;
import com.galvonex.tl334.wispr.util.FONUtil;
import com.galvonex.tl334.wispr.util.HttpUtils;
import com.galvonex.tl334.wispr.util.WISPrConstants;

/**
 * An IntentService: intents queued while this instance is alive are handled one at a time on a
 * worker thread, and the wakeUp field persists between them.
 */
public class KeepConnectService4min extends IntentService {
    /**
     * The tag, which also names the worker thread, is taken from KeepConnectService, so log lines
     * from both services share one tag.
     */
    private static final String TAG = KeepConnectService.class.getSimpleName();

    /**
     * The alarm can be reached without this field being set in the current run (supplicant not
     * COMPLETED, or index not positive). It then holds the initial failure interval, or whatever
     * an earlier intent on this instance left in it.
     */
    private long wakeUp = Constants.KEEP_CONNECT_FAILURE_NEXT_INTERVAL;

    public KeepConnectService4min() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Background priority for the blocking probe.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        PowerManager.WakeLock wakeLock = null;
        WifiManager.WifiLock wifiLock = null;
        boolean bAcquired = false;

        // break keepConnect jumps past the alarm scheduling, and the finally block still releases
        // both locks.
        keepConnect:
        try {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            // The partial wake lock keeps the CPU awake through the HTTP fetch. It is released in
            // finally.
            wakeLock.acquire();

            boolean bNetworkAvailable = PlatformUtility.isNetworkAvailable(this);
            boolean bNetworkRoaming = PlatformUtility.isNetworkRoaming(this);

            // No network, or roaming, means no probe and no alarm.
            if (bNetworkAvailable && !bNetworkRoaming) {
                WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
                if (wm != null && wm.isWifiEnabled()) {
                    if (!SettingUtility.isSavingOn(this)) {
                        if (!bAcquired || !wifiLock.isHeld()) {
                            wifiLock = wm.createWifiLock(TAG);
                            // Not reference-counted, so the single release in finally frees the
                            // lock.
                            wifiLock.setReferenceCounted(false);
                            wifiLock.acquire();

                            bAcquired = true;
                        }
                    }
                    else {
                        if (bAcquired) {
                            wifiLock.release();
                            wifiLock = null;

                            bAcquired = false;
                        }
                    }

                    // Read once here, before this run's success path can set it. The weak-signal
                    // decision therefore uses the value left by an earlier run.
                    boolean keepConnectFlag = APUtility.getNextKeepConnectFlag(this);
                    if (Constants.LOG_DEBUG) {
                        APLog.d(TAG, "keepConnectFlag=" + keepConnectFlag);
                    }
                    // Auto-login gates everything below, including the retry alarm. With it off,
                    // nothing is scheduled.
                    if (SettingUtility.isAutoLogin(this)) {
                        WifiInfo wi = wm.getConnectionInfo();
                        // If the link is not COMPLETED, or the index is not positive, the probe is
                        // skipped but control still reaches the alarm code below.
                        if (wi.getSupplicantState() == SupplicantState.COMPLETED) {
                            String ssid = wi.getSSID();
                            String bssid = wi.getBSSID();
                            int ssidIndex = FONUtil.isSupportedNetwork(ssid, bssid);

                            if (ssidIndex > 0) {
                                // A zero IP address means no address is assigned. The run reports
                                // it and leaves through the label, so no retry alarm is set.
                                if (wi.getIpAddress() == 0) {
                                    ServiceUtility.startFeedback(this, WISPrConstants.IP_ADDRESS_FAILED);
                                    APUtility.showNotify(this, R.drawable.wispr_error,
                                            R.string.wispr_notif_title_ko,
                                            R.string.wispr_notif_error_751, ssid);
                                    break keepConnect;
                                }
                                int rssi = wi.getRssi();

                                String wifiQuality = SettingUtility.getQualityValue(this);
                                // Minimum RSSI, in dBm, for the quality level chosen in settings.
                                int wifiRSSIMin = com.galvonex.tl334.chtwifi.Constants.WISPR_RSSI_MIN.get(wifiQuality);

                                // The test page only contains "success" when internet access is open
                                String html = HttpUtils.getUrl("http://www.apple.com/library/test/success.html");
                                // The fetch is not wrapped here, so an exception goes to the outer
                                // catch and skips the alarm. A null result instead takes the
                                // not-connected branch. With a minimum of -70, an RSSI of -72
                                // fails even when the page matches.
                                if (html != null && html.toLowerCase().contains("success") && (rssi >= wifiRSSIMin)) {
                                    // Confirmed connection. The retry count is refilled, the flag
                                    // is recorded for later runs and the next check uses the
                                    // success interval.
                                    wakeUp = Constants.KEEP_CONNECT_SUCCESS_NEXT_INTERVAL;
                                    ServiceUtility.startFeedback(this, WISPrConstants.ALREADY_CONNECTED);
                                    APUtility.setRetrySignalPool(this, com.galvonex.tl334.chtwifi.Constants.SIGNAL_POOL_RETRY_NUM);
                                    APUtility.setNextKeepConnectFlag(this, true);
                                    APUtility.showOngoingNotify(this, R.drawable.wispr,
                                    R.string.wispr_notif_title_ok, R.string.wispr_notif_text_ok, ssid);
                                }
                                else {
                                    rssi = wi.getRssi();
                                    // Enough signal without confirmed access leads to a portal
                                    // login attempt. Notifications are cleared first.
                                    if (rssi >= wifiRSSIMin) {
                                        Intent i = new Intent(this, NotificationCleaningService.class);
                                        i.setAction("CLEAN");
                                        i.setPackage(getPackageName());

                                        startService(i);
                                        String username = "";
                                        if (null != SettingUtility.getWISPrUsername(getApplicationContext(), ssidIndex)) {
                                            username = SettingUtility.getWISPrUsername(getApplicationContext(), ssidIndex);
                                        }
                                        String password = "";
                                        if (null != SettingUtility.getWISPrPassword(getApplicationContext(), ssidIndex)) {
                                            password = SettingUtility.getWISPrPassword(getApplicationContext(), ssidIndex);
                                        }
                                        // A login starts only when both stored values are
                                        // non-empty. Either way the run then breaks out, without a
                                        // new alarm.
                                        if (username.length() > 0 && password.length() > 0) {
                                            i = new Intent(getApplicationContext(), WISPrLoggerService.class);
                                            i.setAction("LOG");
                                            // For this index, the username is decorated by a
                                            // stored user type that defaults to "emome".
                                            if (ssidIndex == com.galvonex.tl334.chtwifi.Constants.INDEX_CHT_WIFI_HINET) {
                                                String usertype = "emome";
                                                if (null != SettingUtility.getWISPrTypeValue(getApplicationContext(), com.galvonex.tl334.chtwifi.Constants.INDEX_CHT_WIFI_HINET)) {
                                                    usertype = SettingUtility.getWISPrTypeValue(getApplicationContext(), com.galvonex.tl334.chtwifi.Constants.INDEX_CHT_WIFI_HINET);
                                                }
                                                // This comparison is case-sensitive and the later
                                                // two are not. A differently cased default type
                                                // therefore falls through to the last suffix.
                                                if (usertype.equals("emome")) {
                                                    i.putExtra(getString(R.string.wispr_pref_cht_username), username + "@emome.net");
                                                } else {
                                                    if (usertype.equalsIgnoreCase("hinet")) {
                                                        i.putExtra(getString(R.string.wispr_pref_cht_username), username + "@hinet.net");
                                                    } else {
                                                        if (usertype.equalsIgnoreCase("cht_member")) {
                                                            i.putExtra(getString(R.string.wispr_pref_cht_username), "member/" + username);
                                                        } else {
                                                            i.putExtra(getString(R.string.wispr_pref_cht_username), username + "@value.hinet.net");
                                                        }
                                                    }
                                                }
                                            } else {
                                                // Fixed suffixes for the other listed indices. Any
                                                // other index sends the plain username.
                                                if (ssidIndex == com.galvonex.tl334.chtwifi.Constants.INDEX_ITAIWAN) {
                                                    i.putExtra(getString(R.string.wispr_pref_cht_username), username + "@itw");
                                                } else {
                                                    if (ssidIndex == com.galvonex.tl334.chtwifi.Constants.INDEX_TPE_FREE) {
                                                        i.putExtra(getString(R.string.wispr_pref_cht_username), username + "@tpe-free.tw");
                                                    } else {
                                                        i.putExtra(getString(R.string.wispr_pref_cht_username), username);
                                                    }
                                                }
                                            }
                                            i.putExtra(getString(R.string.wispr_pref_cht_password), password);
                                            i.putExtra(getString(R.string.wispr_pref_ssid), ssid);
                                            i.putExtra(getString(R.string.wispr_pref_bssid), bssid);
                                            // Extras are keyed by string resources. Login mode is
                                            // flagged true.
                                            i.putExtra(getString(R.string.wispr_pref_login_mode), true);
                                            i.setPackage(getPackageName());

                                            startService(i);
                                        }
                                        break keepConnect;
                                    }
                                    else {
                                        String strErrorCode;
                                        long rv;

                                        // Weak signal. The alarm below uses the failure interval.
                                        wakeUp = Constants.KEEP_CONNECT_FAILURE_NEXT_INTERVAL;
                                        // Count down the remaining weak-signal retries
                                        rv = APUtility.getRetrySignalPool(this);
                                        // Decrements the stored count and wraps to
                                        // SIGNAL_POOL_RETRY_NUM - 1 below zero. A stored 2 gives
                                        // 1, a stored 1 gives 0 (exhausted), and a stored 0
                                        // restarts at SIGNAL_POOL_RETRY_NUM - 1.
                                        rv = (rv - 1< 0) ? com.galvonex.tl334.chtwifi.Constants.SIGNAL_POOL_RETRY_NUM - 1 : rv - 1;

                                        // The -1 clamp applies only if SIGNAL_POOL_RETRY_NUM - 1
                                        // is negative.
                                        APUtility.setRetrySignalPool(this, (int)((rv < 0) ? -1 : rv));
                                        // Unlike KeepConnectService, giving up does not leave the
                                        // run. After setting the screen-disable flag, and
                                        // reporting if the count is exhausted, control continues
                                        // and a retry is still scheduled at the failure interval.
                                        if (keepConnectFlag || (rv <= 0)) {
                                            APUtility.setScreenDisableWifiFlag(this, true);
                                            if (rv <= 0) {
                                                strErrorCode = WISPrConstants.RSSI_SIGNAL_IS_POOL;
                                                ServiceUtility.startFeedback(this, strErrorCode);
                                                APUtility.showNotify(this, R.drawable.wispr_error,
                                                    R.string.wispr_notif_title_ko,
                                                    R.string.wispr_notif_error_701_702, ssid);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Runs on every path that did not break out: success, weak signal,
                        // supplicant not COMPLETED, or an index that is not positive.
                        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
                        if (am != null) {
                            Intent i = new Intent(Constants.ACTION_KEEP_CONNECTION_RETRY);
                            i.setClassName(this, UpdateHotSpotReceiver.class.getName());
                            // Matches an earlier retry alarm by action, component and request code
                            // 0. Cancelling it first keeps at most one retry pending.
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, i, PendingIntent.FLAG_ONE_SHOT);
                            am.cancel(pendingIntent);

                            // wakeUp is in milliseconds and is added to wall-clock time.
                            long when = System.currentTimeMillis() + wakeUp;
                            i = new Intent(Constants.ACTION_KEEP_CONNECTION_RETRY);
                            i.setClassName(this, UpdateHotSpotReceiver.class.getName());
                            pendingIntent = PendingIntent.getBroadcast(this, 0, i, PendingIntent.FLAG_ONE_SHOT);
                            // An RTC alarm does not wake a sleeping device. The broadcast fires
                            // once, to UpdateHotSpotReceiver.
                            am.set(AlarmManager.RTC, when, pendingIntent);
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            // Any exception, including a failed test-page fetch, ends the run with at most a log
            // line. The steps after the throwing call, including the alarm, are skipped.
            if (Constants.LOG_ERROR) {
                APLog.e(TAG, e.toString());
            }
        }
        finally {
            // Runs on every exit path, so the wake lock is always released.
            if (wakeLock != null) {
                wakeLock.release();
            }

            // Frees the Wi‑Fi lock if this run created one.
            if (wifiLock != null) {
                wifiLock.release();
            }
        }

        stopSelf();
    }
}
