/*
 * Handles the home-screen widget's login and logout broadcasts. Login goes ahead only on a fully
 * associated Wi-Fi network that FONUtil reports as supported and that has stored credentials. It
 * then builds a network-specific username, starts WISPrLoggerService, and tells WidgetService that
 * a login is running. Any failed check or exception opens TabMainActivity instead. Logout starts
 * LogOffService with the stored URL, or the default when none is stored, and tells WidgetService
 * that a logout is running.
 */
package com.galvonex.tl334.chtwifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.galvonex.tl334.chtwifi.utility.APLog;
import com.galvonex.tl334.chtwifi.utility.SettingUtility;
import com.galvonex.tl334.wispr.LogOffService;
import com.galvonex.tl334.wispr.WISPrLoggerService;
import com.galvonex.tl334.wispr.util.FONUtil;

public class WidgetClick extends BroadcastReceiver {
    private static final String TAG = WidgetClick.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (Constants.LOG_DEBUG) {
                APLog.d(TAG, "Action Received: " + action + " From intent: " + intent);
            }

            // Actions other than the two widget actions are ignored.
            if (action != null) {
                if (action.equals(Constants.WIDGET_LOGIN)) {
                    logIn(context);
                } else if (action.equals(Constants.WIDGET_LOGOUT)) {
                    logOff(context);
                }
            }
        }
    }

    private void logIn(Context context) {
        // Starts out true; every failed check below, and any exception, sets it to false, which
        // triggers the fallback of opening the app.
        boolean logInSuccess = true;
        try {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wm != null && wm.isWifiEnabled()) {
                WifiInfo wi = wm.getConnectionInfo();
                // Only a completed supplicant state counts; a network that is still associating or
                // authenticating falls through to opening the app.
                if (wi.getSupplicantState() == SupplicantState.COMPLETED) {
                    String ssid = wi.getSSID();
                    String bssid = wi.getBSSID();

                    int wispr_index = FONUtil.isSupportedNetwork(ssid, bssid);
                    // FONUtil's result must be above 0. hasAccount is true if any of the three
                    // networks has a username, so the check of this network's own credentials at
                    // the length test is still needed.
                    if (wispr_index > 0 && hasAccount(context)) {
                        String username = "";
                        // A null setting becomes an empty string, so the length test below can
                        // reject it without a null check.
                        if (SettingUtility.getWISPrUsername(context, wispr_index) != null)
                            username = SettingUtility.getWISPrUsername(context, wispr_index);
                        String password = "";
                        if (SettingUtility.getWISPrPassword(context, wispr_index) != null)
                            password = SettingUtility.getWISPrPassword(context, wispr_index);

                        // Both username and password must be non-empty; otherwise the app opens
                        // for the user to enter them.
                        if (username.length() > 0 && password.length() > 0) {
                            Intent serviceIntent = new Intent(context, WISPrLoggerService.class);
                            serviceIntent.setAction("LOG");

                            // The username sent to the service depends on the network index; any
                            // other supported index sends the bare username.
                            if (wispr_index == Constants.INDEX_CHT_WIFI_HINET) {
                                // Login type : emome, hinet ...
                                String type = "emome";
                                // The HINET login type comes from settings and defaults to "emome"
                                // when unset.
                                if (SettingUtility.getWISPrTypeValue(context, Constants.INDEX_CHT_WIFI_HINET) != null) {
                                    type = SettingUtility.getWISPrTypeValue(context, Constants.INDEX_CHT_WIFI_HINET);
                                }
                                // "emome" is compared case-sensitively and the other types
                                // ignoring case; an unrecognised type falls to the last branch.
                                // For example, type "cht_member" with username "abc" sends
                                // "member/abc".
                                if (type.equals("emome")) {
                                    serviceIntent.putExtra(context.getString(R.string.wispr_pref_cht_username), username
                                            + "@" + "emome.net");
                                } else if (type.equalsIgnoreCase("hinet")) {
                                    serviceIntent.putExtra(context.getString(R.string.wispr_pref_cht_username), username
                                            + "@" + "hinet.net");
                                } else if (type.equalsIgnoreCase("cht_member")) {
                                    serviceIntent.putExtra(context.getString(R.string.wispr_pref_cht_username), "member/"
                                            + username);
                                } else {
                                    serviceIntent.putExtra(context.getString(R.string.wispr_pref_cht_username), username
                                            + "@" + "value.hinet.net");
                                }
                            } else if (wispr_index == Constants.INDEX_ITAIWAN) {
                                serviceIntent.putExtra(context.getString(R.string.wispr_pref_cht_username), username
                                        + "@" + "itw");
                            } else if (wispr_index == Constants.INDEX_TPE_FREE) {
                                serviceIntent.putExtra(context.getString(R.string.wispr_pref_cht_username), username
                                        + "@" + "tpe-free.tw");
                            } else {
                                serviceIntent.putExtra(context.getString(R.string.wispr_pref_cht_username), username);
                            }

                            serviceIntent.putExtra(context.getString(R.string.wispr_pref_cht_password), password);
                            serviceIntent.putExtra(context.getString(R.string.wispr_pref_ssid), ssid);
                            serviceIntent.putExtra(context.getString(R.string.wispr_pref_bssid), bssid);
                            serviceIntent.putExtra(context.getString(R.string.wispr_pref_login_mode), false);
                            // setPackage limits the intent to this app's own service.
                            serviceIntent.setPackage(context.getPackageName());

                            context.startService(serviceIntent);

                            Intent logInRunning = new Intent(context, WidgetService.class);
                            logInRunning.setAction(Constants.WIDGET_LOGIN_RUNNING);
                            logInRunning.setPackage(context.getPackageName());
                            context.startService(logInRunning);
                        } else
                            logInSuccess = false;
                    } else
                        logInSuccess = false;
                } else
                    logInSuccess = false;
            } else
                logInSuccess = false;
        } catch (Exception ex) {
            logInSuccess = false;
        }
        if (!logInSuccess) {
            Intent launchIntent = new Intent(context, TabMainActivity.class);
            // NEW_TASK is needed because a broadcast receiver's context is not an activity.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
        }
    }

    private void logOff(Context context) {
        String logOffUrl = SettingUtility.getLogOffUrl(context);

        // A null or empty stored URL is replaced by the default logoff URL.
        if (logOffUrl == null || logOffUrl.length() <= 0) {
            logOffUrl = SettingUtility.getDefaultLoginOffUrl(context);
        }

        Intent serviceIntent = new Intent(context, LogOffService.class);
        serviceIntent.putExtra(context.getString(R.string.wispr_pref_logOffUrl), logOffUrl);
        serviceIntent.setPackage(context.getPackageName());

        context.startService(serviceIntent);

        Intent logOffRunning = new Intent(context, WidgetService.class);
        logOffRunning.setAction(Constants.WIDGET_LOGOUT_RUNNING);
        logOffRunning.setPackage(context.getPackageName());
        context.startService(logOffRunning);
    }

    /**
     * True when at least one of the three networks has a non-empty stored username, whichever
     * network is currently connected.
     */
    private boolean hasAccount(Context context) {
        if ((SettingUtility.getWISPrUsername(context, Constants.INDEX_CHT_WIFI_HINET) != null && SettingUtility
                .getWISPrUsername(context, Constants.INDEX_CHT_WIFI_HINET).length() != 0)
                || (SettingUtility.getWISPrUsername(context, Constants.INDEX_ITAIWAN) != null && SettingUtility
                        .getWISPrUsername(context, Constants.INDEX_ITAIWAN).length() != 0)
                || (SettingUtility.getWISPrUsername(context, Constants.INDEX_TPE_FREE) != null && SettingUtility
                        .getWISPrUsername(context, Constants.INDEX_TPE_FREE).length() != 0)) {
            return true;
        } else {
            return false;
        }
    }
}
