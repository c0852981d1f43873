/*
 * Turns Wi-Fi off while the screen is off and back on when it returns, but only when the saving
 * setting is on. On screen off, if the current connection is a network FONUtil supports, it sets a
 * stored flag and sends ScreenStatusService a DISABLE_WIFI request. On screen on, and only if that
 * flag is set, it sends a CANCEL_ALL request, re-enables Wi-Fi and clears the flag. The flag ties
 * the two branches together, so Wi-Fi is switched on here only while that flag is set.
 */
package com.galvonex.tl334.wispr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.galvonex.tl334.chtwifi.update.Constants;
import com.galvonex.tl334.chtwifi.update.ScreenStatusService;
import com.galvonex.tl334.chtwifi.utility.APLog;
import com.galvonex.tl334.chtwifi.utility.APUtility;
import com.galvonex.tl334.chtwifi.utility.PlatformUtility;
import com.galvonex.tl334.chtwifi.utility.SettingUtility;
import com.galvonex.tl334.wispr.util.FONUtil;

public class ScreenStatusReceiver extends BroadcastReceiver 
{
	private static String TAG = ScreenStatusReceiver.class.getName();

	@Override
	public void onReceive(Context context, Intent intent) 
	{
	    if (Constants.LOG_DEBUG) APLog.d(TAG, "onReceive() action="+intent.getAction());
	    
	    if(SettingUtility.isSavingOn(context))
	    {					
			WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			
		    if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
	    	{
		    	if(Constants.LOG_INFO) APLog.i("TAG", "Screen is OFF");
		    	
	    		// This skips the rest when no network is available and the device is roaming,
	    		// unless Wi-Fi is still connected.
	    		if ((!PlatformUtility.isNetworkAvailable(context) && PlatformUtility.isNetworkRoaming(context))
	    			&& !PlatformUtility.isWifiConnected(context))
	    		{
	    			return;
	    		}
		    	
	    		WifiInfo info = wifiManager.getConnectionInfo();
				String ssid = info.getSSID();
				String bssid = info.getBSSID();    		
	    		
				// Positive values mark a supported network; zero or less leaves Wi-Fi alone.
				int wifiType = FONUtil.isSupportedNetwork(ssid,bssid);
				if (wifiType > 0)
				{
					APUtility.setScreenDisableWifiFlag(context, true);
					Intent disable = new Intent("com.galvonex.tl334.wispr.chtwifi.update.WifiControlService.DISABLE_WIFI");
				    disable.setClass(context, ScreenStatusService.class);
				    disable.setPackage(context.getPackageName());										    
				    context.startService(disable);
				}
	    	}
	    	else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON))
	    	{	
	    		if(Constants.LOG_INFO) APLog.i("TAG", "Screen is ON");
	    		
	    		if ( APUtility.getScreenDisableWifiFlag(context) )
	    		{
	    			Intent cancel = new Intent("com.galvonex.tl334.chtwifi.update.WifiControlService.CANCEL_ALL");
				    cancel.setClass(context, ScreenStatusService.class);
				    cancel.setPackage(context.getPackageName());										    
			    	context.startService(cancel);
			    	
			    	// Wi-Fi is turned on only when it is off, so an already enabled radio is not
			    	// toggled.
			    	if (!wifiManager.isWifiEnabled())
			    	{
			    		wifiManager.setWifiEnabled(true);
			    	}
			    	
					APUtility.setScreenDisableWifiFlag(context, false);
	    		}
	    	}
	    }
	}
}
