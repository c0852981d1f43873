/*
 * Checks the current Wi-Fi connection on a background thread and reports one outcome through a
 * shared ConnectTestState. The caller calls start(), which marks the state RUNNING before run()
 * begins. run() reads the connection info and fetches a probe page to learn whether the internet
 * is reachable. It then classifies the network and its stored WISPr credentials into a Result.
 * Every path stores the result, and usually the SSID, before setting FINISHED, so a listener
 * notified of FINISHED can read them.
 */
package com.galvonex.tl334.chtwifi.action;

import android.content.Context;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.galvonex.tl334.chtwifi.action.ConnectTestState.Result;
import com.galvonex.tl334.chtwifi.action.ConnectTestState.State;
import com.galvonex.tl334.chtwifi.utility.APLog;
import com.galvonex.tl334.chtwifi.utility.SettingUtility;
import com.galvonex.tl334.wispr.util.FONUtil;
import com.galvonex.tl334.wispr.util.HttpUtils;

public class ConnectTestThread extends Thread
{
	private static final String TAG = ConnectTestThread.class.getSimpleName();
	private Context mContext;
	private ConnectTestState mState;
	
	public ConnectTestThread(Context context, ConnectTestState connectTestState)
	{
		mState = connectTestState;
		mContext = context;
	}
	
	@Override
	public void start()
	{
		// Set on the calling thread before the new thread exists, so RUNNING is always reported
		// before any FINISHED from run().
		mState.setState(ConnectTestState.State.RUNNING);
		super.start();
	}
	
	@Override
	public void run()
	{
		if(com.galvonex.tl334.chtwifi.utility.Constants.LOG_DEBUG) APLog.d(TAG, "run()");
		// Placeholder RSSI stored until a real reading exists; it stays 1 when Wi-Fi is off or the
		// manager is missing.
		int rssi = 1;
		String ssid = null;
		
		try
		{
			mState.setRSSI(rssi);
			
			WifiManager wifiMgr = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
			
			if(wifiMgr != null)
			{
				if(wifiMgr.isWifiEnabled())
				{
					WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
					rssi = wifiInfo.getRssi();
					mState.setRSSI(rssi);
					
					// Only a fully associated link is tested; any other supplicant state falls
					// through to the FAILURE result at the end.
					if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED)
					{
						ssid = wifiInfo.getSSID();
						String bssid = wifiInfo.getBSSID();
						
						String s = HttpUtils.getUrl("http://www.apple.com/library/test/success.html");
						// A null body, or one lacking the word success in any letter case, is
						// treated as no internet access.
						if(s != null && s.toLowerCase().contains("success"))
						{						
							// A positive value marks a supported network. The same value selects
							// which stored WISPr credentials hasAccount checks.
							if (FONUtil.isSupportedNetwork(ssid, bssid) > 0)
							{
								if (!hasAccount(mContext, FONUtil.isSupportedNetwork(ssid, bssid)))//no account
								{
									mState.setResult(Result.SUCCESS_NON_ACCOUNT);
									mState.setSSID(ssid);
									mState.setState(ConnectTestState.State.FINISHED);
									return;
								}
								else{
									mState.setResult(Result.SUCCESS);
									mState.setSSID(ssid);
									mState.setState(ConnectTestState.State.FINISHED);
									return;
								}
							}
							else
							{
								mState.setResult(Result.SUCCESS_NON_CHT);
								mState.setSSID(ssid);
								mState.setState(ConnectTestState.State.FINISHED);
								return;
							}
						}
						else
						{
							// Without internet, a supported network yields SUCCESS_NON_LOGIN when
							// credentials are stored and FAILURE_NON_ACCOUNT when they are not.
							if (FONUtil.isSupportedNetwork(ssid, bssid) > 0)
							{
								if (!hasAccount(mContext, FONUtil.isSupportedNetwork(ssid, bssid)))//no account
								{
									mState.setResult(Result.FAILURE_NON_ACCOUNT);
									mState.setSSID(ssid);
									mState.setState(ConnectTestState.State.FINISHED);
									return;
								}
								else{
									mState.setResult(Result.SUCCESS_NON_LOGIN);
									mState.setSSID(ssid);
									mState.setState(ConnectTestState.State.FINISHED);
									return;
								}
							}
							
							// For other networks, a stored log-off URL yields SUCCESS; without one
							// the result is FAILURE_NON_LOGIN_CHT.
							if(SettingUtility.getLogOffUrl(mContext) != null)
							{
								mState.setResult(Result.SUCCESS);
								mState.setSSID(ssid);
								mState.setState(ConnectTestState.State.FINISHED);
							}
							else
							{
								mState.setResult(Result.FAILURE_NON_LOGIN_CHT);
								mState.setSSID(ssid);
								mState.setState(ConnectTestState.State.FINISHED);
							}
							return;
						}
					}
				}
				else
				{
					// The SSID is left unset here because no connection info was read.
					mState.setResult(Result.FAILURE_WIFI_DISABLE);
					mState.setState(ConnectTestState.State.FINISHED);
					return;
				}
			}
		}
		catch (Exception e)
		{
			// Any exception, including one from the probe fetch, ends in the FAILURE result below
			// with whatever SSID was read so far.
			if(com.galvonex.tl334.chtwifi.utility.Constants.LOG_ERROR) APLog.e(TAG, e.toString());
		}
		
		mState.setResult(Result.FAILURE);
		mState.setSSID(ssid);
		mState.setState(ConnectTestState.State.FINISHED);
	}
	
	// Returns true when both a WISPr username and password are stored
	private boolean hasAccount(Context context,int supportNetType)
	{
		String username = "";
		if (SettingUtility.getWISPrUsername(context,supportNetType) != null)
			username = SettingUtility.getWISPrUsername(context,supportNetType);
		
		String password = "";
		if (SettingUtility.getWISPrPassword(context,supportNetType) != null)
			password = SettingUtility.getWISPrPassword(context,supportNetType);
		// Null values were replaced by empty strings above, so missing and empty credentials both
		// count as no account.
		if (username.length() <=0 || password.length() <= 0)
		{
			return false;
		}
		else
			return true;
	}
}
