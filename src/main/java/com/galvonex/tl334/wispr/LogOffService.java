/*
 * Logs the device off a WISPr hotspot on the IntentService worker thread. It fetches the log-off
 * URL passed in the intent, reads the WISPr XML in the reply, and on a log-off-succeeded code
 * starts NotificationCleaningService to clear the notification. A Wi-Fi state change broadcast
 * goes out at the end in every case, even when the URL was empty or every request failed.
 */
package com.galvonex.tl334.wispr;

import android.app.IntentService;
import android.content.Intent;

import com.galvonex.tl334.chtwifi.Constants;
import com.galvonex.tl334.chtwifi.R;
import com.galvonex.tl334.chtwifi.utility.APLog;
import com.galvonex.tl334.chtwifi.utility.SettingUtility;
import com.galvonex.tl334.wispr.util.HttpUtils;
import com.galvonex.tl334.wispr.util.WISPrConstants;
import com.galvonex.tl334.wispr.util.WISPrUtil;

import java.io.IOException;

public class LogOffService extends IntentService 
{
	private static String TAG = LogOffService.class.getName();

	public LogOffService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String logOffUrl = intent.getStringExtra(getString(R.string.wispr_pref_logOffUrl));
		// This stays null when there is no URL or both requests fail, which skips all parsing
		// below.
		String htmlResponse = null;
		
		if (logOffUrl!=null && logOffUrl.trim().length()>0)
		{
			try {
				htmlResponse = HttpUtils.getUrl(logOffUrl);
			} catch (IOException e) {
				if(Constants.LOG_ERROR) APLog.e(TAG,e.toString());
				
				// Fall back to the default log-off URL unless this was one of the special portal URLs
				if (!logOffUrl.equals("http://logoff-a.example") && !logOffUrl.equals("http://logoff-b.example/"))
				{
					try {
						htmlResponse = HttpUtils.getUrl(SettingUtility.getDefaultLoginOffUrl(this));
					} catch (IOException e1) {
						if(Constants.LOG_ERROR) APLog.e(TAG,e1.toString());
					}
				}
			} 
		}		
		
		
		
		if(Constants.LOG_DEBUG) APLog.d(TAG,"htmlResponse = \n"+htmlResponse);
		if (htmlResponse!=null)
		{
			String response = WISPrUtil.getWISPrXML(htmlResponse);
			if(Constants.LOG_DEBUG) APLog.d(TAG,"response = \n"+response);
			if (response!=null)
			{
				int bindex = response.indexOf("<ResponseCode>");
				int eindex = response.indexOf("</ResponseCode>");
				// 14 is the length of "<ResponseCode>"; for "<ResponseCode>150</ResponseCode>",
				// bindex is 0, eindex is 17, and res is "150". A missing or misordered tag yields
				// an empty string, which matches no code.
				String res = (bindex >= 0 && eindex >= bindex + 14) ? response.substring(bindex+14,eindex) : "";
				if(res.equals(WISPrConstants.WISPR_RESPONSE_CODE_LOGOFF_SUCCEEDED))
				{
					if(Constants.LOG_DEBUG) APLog.d(TAG,"WISPR_RESPONSE_CODE_LOGOFF_SUCCEEDED!!");
					
					//	Clean out Notification - START
					Intent cIntent = new Intent(this,NotificationCleaningService.class);
					cIntent.setAction("CLEAN");
					cIntent.setPackage(getPackageName());
					startService(cIntent);
					//	Clean out Notification - END
				}
			}
		}
		sendBroadcast(new Intent(Constants.BROADCAST_MESSAGE_WIFI_STATE_CHANGED));
		
		return;
	}
}
