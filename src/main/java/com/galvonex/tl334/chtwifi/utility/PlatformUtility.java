/*
 * Static helpers that query Android system services for network and device state, and that open a
 * URL in a browser. They report whether any network or Wi-Fi link is connected, whether the active
 * mobile network is roaming, the Wi-Fi MAC address, whether the current access point is the one
 * FONUtil maps to INDEX_CHT_WIFI_HINET, the display's long and short sides, and the device id.
 * Most methods use a do { ... } while (false) block, so a missing service or info object breaks
 * out early and the method returns its default of false or null. No state is kept between calls;
 * each method takes a Context and looks up its services again.
 */
package com.galvonex.tl334.chtwifi.utility;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.galvonex.tl334.wispr.util.FONUtil;

/**
 *         ******************************************************************************
 *         File name: PlatformUtility.java
 *         Description:
 *         Utility functions for general purpose
 *         ******************************************************************************
 */
public class PlatformUtility {

    private static final String TAG = PlatformUtility.class.getSimpleName();

    /**
     * Check network connection status
     *
     * @param ctx Application context
     * @return Network exist or not
     */
    public static boolean isNetworkAvailable(Context ctx) {
        if (Constants.LOG_DEBUG) {
            APLog.d(TAG, "isNetworkAvailable()");
        }

        boolean isNetworkAvailable = false;
        // Single-pass loop: each break jumps to the shared tail, so the "not available" log and
        // the return run whichever way the block exits.
        do {
            ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                if (Constants.LOG_WARN) {
                    APLog.w(TAG, "couldn't get connectivity manager");
                }
                break;
            }
            // Scans every network rather than only the active one, so any interface in the
            // CONNECTED state counts; an empty array leaves the result false.
            NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
            if (networkInfo == null) {
                break;
            }

            for (int i = 0; i < networkInfo.length; i++) {
                if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                    if (Constants.LOG_VERBOSE) {
                        APLog.v(TAG, "network is available");
                    }
                    isNetworkAvailable = true;
                    break;
                }
            }
        } while (false);

        if (Constants.LOG_VERBOSE && !isNetworkAvailable) {
            APLog.v(TAG, "network is not available");
        }

        return isNetworkAvailable;
    }

    /**
     * Check network roaming status
     *
     * @param ctx Application context
     * @return Network roaming or not
     */
    public static boolean isNetworkRoaming(Context ctx) {
        if (Constants.LOG_DEBUG) {
            APLog.d(TAG, "isNetworkRoaming()");
        }

        boolean isNetworkRoaming = false;
        do {
            ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                if (Constants.LOG_WARN) {
                    APLog.w(TAG, "couldn't get connectivity manager");
                }
                break;
            }
            // A null active network means nothing is connected, so roaming stays false.
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null) {
                if (Constants.LOG_VERBOSE) {
                    APLog.v(TAG, "not using mobile network");
                }
                break;
            }
            // Only a mobile active network is checked for roaming. For example, on Wi-Fi the
            // result is false even if the telephony layer would report roaming.
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                TelephonyManager telephonyManager = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager.isNetworkRoaming()) {
                    isNetworkRoaming = true;
                    if (Constants.LOG_VERBOSE) {
                        APLog.v(TAG, "network is roaming");
                    }
                } else {
                    if (Constants.LOG_VERBOSE) {
                        APLog.v(TAG, "network is not roaming");
                    }
                }
            } else {
                if (Constants.LOG_VERBOSE) {
                    APLog.v(TAG, "not using mobile network");
                }
            }
        } while (false);

        return isNetworkRoaming;
    }

    /**
     * Check if we are currently connected to a WiFi network
     *
     * @param ctx Application context
     * @return Wi-Fi network connect status
     */
    public static boolean isWifiConnected(Context ctx) {
        if (Constants.LOG_DEBUG) {
            APLog.d(TAG, "isWifiConnected()");
        }

        boolean isWifiConnected = false;

        do {
            ConnectivityManager connectivityManager = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                if (Constants.LOG_WARN) {
                    APLog.w(TAG, "couldn't get connectivity manager");
                }
                break;
            }

            NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
            if (networkInfo == null) {
                break;
            }

            for (int i = 0; i < networkInfo.length; i++) {
                // Matches on the type name string "WIFI" instead of the type constant and also
                // requires isConnected(); the first match ends the scan.
                if (networkInfo[i].getTypeName().equals("WIFI") && networkInfo[i].isConnected()) {
                    isWifiConnected = true;
                    break;
                }
            }
        } while (false);

        return isWifiConnected;
    }

    /**
     * Get WLAN MAC address of this mobile device
     *
     * @param ctx Application context
     * @return Wi-Fi interface mac address
     */
    public static String getWifiMacAddress(Context ctx) {
        if (Constants.LOG_DEBUG) {
            APLog.d(TAG, "getWifiMacAddress()");
        }

        String macAddress = null;

        do {
            WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                break;
            }
            // The result is null when the Wi-Fi service or its connection info is unavailable;
            // otherwise it is whatever getMacAddress() reports.
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo == null) {
                break;
            }
            macAddress = wifiInfo.getMacAddress();
        } while (false);

        return macAddress;
    }

    /**
     * Open browser to redirect to specific URL
     *
     * @param ctx Application context
     * @param url Target URL
     */
    public static void openBrowser(Context ctx, String url) {
        if (Constants.LOG_DEBUG) {
            APLog.d(TAG, "openBrowser()");
        }

        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK lets the activity start when ctx is not an Activity, since starting an activity
        // from such a context without this flag throws.
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Any failure, such as no installed app being able to handle the URI, is only logged, so
        // callers get no signal that nothing opened.
        try {
            ctx.startActivity(it);
        } catch (Exception e) {
            if (Constants.LOG_ERROR) {
                APLog.e(TAG, e.toString());
            }
        }
    }

    /**
     * Check if we are currently connected to a CHT Wi-Fi network
     *
     * @param context Application context
     * @return Cht Wi-Fi connect status
     */
    public static boolean isCHTWiFiConnected(Context context) {
        if (Constants.LOG_DEBUG) {
            APLog.d(TAG, "isCHTWiFiConnected()");
        }

        boolean isCHTWiFi = false;

        do {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // When Wi-Fi is switched off, the method returns false before any connection info is
            // read.
            if (wm == null || !wm.isWifiEnabled()) {
                break;
            }

            WifiInfo connectionInfo = wm.getConnectionInfo();
            // Requires the supplicant state to be COMPLETED, so an association that is still
            // authenticating counts as not connected.
            if (connectionInfo.getSupplicantState() != SupplicantState.COMPLETED) {
                break;
            }

            String ssid = connectionInfo.getSSID();
            String bssid = connectionInfo.getBSSID();

            // FONUtil maps the SSID and BSSID to a network index. Only INDEX_CHT_WIFI_HINET yields
            // true, so other indexes used elsewhere, such as INDEX_ITAIWAN, give false.
            int ssidIndex = FONUtil.isSupportedNetwork(ssid, bssid);
            if (ssidIndex != com.galvonex.tl334.chtwifi.Constants.INDEX_CHT_WIFI_HINET) {
                break;
            }

            isCHTWiFi = true;
        } while (false);

        return isCHTWiFi;
    }

    /**
     * Returns the longer side whatever the rotation. For example, widthPixels 1920 and
     * heightPixels 1080 in landscape give 1920, the same as 1080x1920 in portrait.
     */
    public static int getDisplayHeight(Context context) {
        if (Constants.LOG_DEBUG) {
            APLog.d(TAG, "getDisplayHeight()");
        }
        DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;
        return ((width >= height) ? width : height);
    }

    /**
     * Returns the shorter side, so a 1080x1920 display gives 1080 in either orientation.
     */
    public static int getDisplayWidth(Context context) {
        if (Constants.LOG_DEBUG) {
            APLog.d(TAG, "getDisplayWidth()");
        }
        DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;
        return ((width <= height) ? width : height);
    }

    /**
     * Get IMEI
     *
     * @param ctx Application context
     * @return Device IMEI, or null if unavailable
     */
    public static String getIMEI(Context ctx) {
        if (Constants.LOG_DEBUG) {
            APLog.d(TAG, "getIMEI()");
        }

        // Returns null when the telephony service is absent; otherwise it passes back whatever
        // getDeviceId() reports.
        TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return null;
        }

        return telephonyManager.getDeviceId();
    }
}
