/*
 * Keeps a home-screen widget in step with a connection test run by ConnectTestThread. A wifi-state
 * broadcast, or a start of the service with no action, calls refresh. refresh makes a new
 * ConnectTestState, listens to it and starts the thread. Changes come back through
 * onConnectTestStateChanged, which posts to a Handler so that updateConnectState runs on the
 * thread that built the service. updateConnectState picks a view state, and setRemoteView draws it
 * and pushes it to every instance of WidgetProvider. mConnectTestState is non-null only while a
 * test is watched, and that stops broadcasts from starting a second test.
 */
package com.galvonex.tl334.chtwifi;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.galvonex.tl334.chtwifi.action.ConnectTestListener;
import com.galvonex.tl334.chtwifi.action.ConnectTestState;
import com.galvonex.tl334.chtwifi.action.ConnectTestThread;
import com.galvonex.tl334.chtwifi.utility.APLog;

public class WidgetService extends Service implements ConnectTestListener
{
	private static final String TAG = "UpdateWidgetService";
	/**
	 * View states read only by setRemoteView's switch; any other value leaves icon and title
	 * unchanged but still resets the click target to WidgetClick with no action.
	 */
	private static final int STATE_INITIAL = 0;
	private static final int STATE_CONNECTED = 1;
	private static final int STATE_LOGIN_RUNNING = 2;
	private static final int STATE_LOGOUT_RUNNING = 3;
	private static final int STATE_RUNNING = 4;
	private IntentFilter intentFilter;
	/**
	 * The test being watched, null between tests; whenever it is dropped its listener is detached
	 * so late changes from it are not seen.
	 */
	private ConnectTestState mConnectTestState;
	/**
	 * SSID of the last successful test, kept after the state is cleared so the connected view can
	 * still show it.
	 */
	private String mSsid = null;
	/**
	 * Created with the service, so posts run on the looper of the thread that built it, whatever
	 * thread calls the listener.
	 */
	private final Handler mHandler = new Handler();
	private final BroadcastReceiver mWifiStateChangedReceiver = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent)
		{
			// Broadcasts that arrive during a test are dropped rather than restarting it.
			if(mConnectTestState == null)
			{
				refresh();
			}
		}
	};
	private final Runnable mUpdateConnectStateRunnable = new Runnable()
	{
		public void run()
		{
			if (Constants.LOG_DEBUG) APLog.d(TAG, "mUpdateConnectStateRunnable.run()");
			// A FINISHED update may have cleared the state between post and run, so a stale post
			// does nothing.
			if(mConnectTestState != null)
				updateConnectState();
		}
	};
	/**
	 * Last action given to onStart; it only chooses which running view is shown, and is reset to
	 * empty when a test finishes.
	 */
	private String mAction = "";
	
	@Override
	public void onConnectTestStateChanged(ConnectTestState state)
	{
		if (Constants.LOG_DEBUG) APLog.d(TAG, "onConnectTestStateChanged()");
		// Identity check: a callback from a state that refresh has already replaced is logged and
		// ignored.
		if(state != null && state == mConnectTestState)
		{
			if (Constants.LOG_DEBUG) APLog.d(TAG, "Now");
			mHandler.post(mUpdateConnectStateRunnable);
		}
		else
		{
			if (Constants.LOG_DEBUG) APLog.d(TAG, "Previous");
		}
	}
	
	private void updateConnectState()
	{
		if (Constants.LOG_DEBUG) APLog.d(TAG, "updateConnectState()");
		// Needs a non-null state; states other than RUNNING and FINISHED draw nothing.
		switch(mConnectTestState.getState())
		{
			case RUNNING:
				if(mAction != null && mAction.equals(Constants.WIDGET_LOGIN_RUNNING))
				{
					setRemoteView(STATE_LOGIN_RUNNING);
				}
				else if(mAction != null && mAction.equals(Constants.WIDGET_LOGOUT_RUNNING))
				{
					setRemoteView(STATE_LOGOUT_RUNNING);
				}
				else
				{
					setRemoteView(STATE_RUNNING);
				}
				break;
				
			case FINISHED:
				switch (mConnectTestState.getResult())
				{
					case SUCCESS:
						mSsid = mConnectTestState.getSSID();
						// Drawn before the state is nulled below, because setRemoteView reads its
						// RSSI for the bar level.
						setRemoteView(STATE_CONNECTED);
						break;
						
					case FAILURE:
					default:
						setRemoteView(STATE_INITIAL); 
						break;
				}
				// Ending the test here lets the next wifi broadcast, or a start with no action,
				// begin a new one.
				mAction = "";
				mConnectTestState.setListener(null);
				mConnectTestState = null;
				break;
		}
	}
	
	private void refresh()
	{
		if (Constants.LOG_DEBUG) APLog.d(TAG, "refresh()");
		
		if(mConnectTestState != null)
		{
			// Detaching the old state keeps its thread's later changes away from this service; its
			// thread is not stopped here.
			mConnectTestState.setListener(null);
		}
		
		mConnectTestState = new ConnectTestState();
		mConnectTestState.setListener(this);
		
		ConnectTestThread connectTestThread = new ConnectTestThread(this, mConnectTestState);
		connectTestThread.start();
	}
	
	private void setRemoteView(int state)
	{
		if (Constants.LOG_DEBUG) APLog.d(TAG, "setRemoteView(), state="+state);
		
		// Signal level 1..5 derived from RSSI, defaults to 3 when unknown
		int level = 3;
		// An RSSI of 0 or above counts as unknown. Integer division gives: -45 gives 5; -51 gives
		// 27/5 = 5; -60 gives 18/5 = 3; -75 gives 3/5 = 0, raised to 1.
		if(mConnectTestState != null && mConnectTestState.getRSSI() < 0)
		{
			int rssi = mConnectTestState.getRSSI();
			if(rssi > -50) level = 5;
			else
			{
				level = (rssi+78) / 5;
				if (level <= 0) level = 1;
			}
		}
		
		RemoteViews updateViews = new RemoteViews(getPackageName(), R.layout.widget);
		Intent iconIntent = new Intent(this, WidgetClick.class);
		switch (state)
		{
			case STATE_INITIAL:
				updateViews.setImageViewResource(R.id.widget_icon, R.drawable.wispr_grey);
				updateViews.setTextViewText(R.id.widget_title, getString(R.string.infor_connect_default_state));
				updateViews.setInt(R.id.widget_divider_cover1, "setBackgroundColor", Color.GRAY);
				updateViews.setInt(R.id.widget_divider_cover2, "setBackgroundColor", Color.GRAY);
				updateViews.setInt(R.id.widget_divider_cover3, "setBackgroundColor", Color.GRAY);
				updateViews.setInt(R.id.widget_divider_cover4, "setBackgroundColor", Color.GRAY);
				updateViews.setInt(R.id.widget_divider_cover5, "setBackgroundColor", Color.GRAY);
				iconIntent.setAction(Constants.WIDGET_LOGIN);
				break;

			case STATE_CONNECTED:
				updateViews.setImageViewResource(R.id.widget_icon, R.drawable.wispr);
				updateViews.setTextViewText(R.id.widget_title, mSsid+"\n"+getString(R.string.infor_connect_state_finish));
				// The bars above the level are greyed, as a host reapplies this to the bars it shows.
				int[] bars = {R.id.widget_divider_cover1, R.id.widget_divider_cover2, R.id.widget_divider_cover3, R.id.widget_divider_cover4, R.id.widget_divider_cover5};
				// With level 3, indexes 3 and 4, that is bars four and five, go grey.
				for (int bar = level; bar < bars.length; bar++) updateViews.setInt(bars[bar], "setBackgroundColor", Color.GRAY);
				// Fall through to light up one bar per level
				switch(level)
				{
					case 5: updateViews.setInt(R.id.widget_divider_cover5, "setBackgroundColor", Color.rgb(51, 181, 229));
							
					case 4: updateViews.setInt(R.id.widget_divider_cover4, "setBackgroundColor", Color.rgb(51, 181, 229));
							
					case 3: updateViews.setInt(R.id.widget_divider_cover3, "setBackgroundColor", Color.rgb(51, 181, 229));	
							
					case 2: updateViews.setInt(R.id.widget_divider_cover2, "setBackgroundColor", Color.rgb(51, 181, 229));
					
					case 1: 
					default: updateViews.setInt(R.id.widget_divider_cover1, "setBackgroundColor", Color.rgb(51, 181, 229));
				}
				iconIntent.setAction(Constants.WIDGET_LOGOUT);
				break;
			
			case STATE_LOGIN_RUNNING:
				updateViews.setImageViewResource(R.id.widget_icon, R.anim.switching);
				updateViews.setTextViewText(R.id.widget_title, getString(R.string.widget_login_running));
				// A blank intent replaces the WidgetClick target, so a tap while a test runs sends
				// no login or logout action.
				iconIntent = new Intent();
				break;
			
			case STATE_LOGOUT_RUNNING:
				updateViews.setImageViewResource(R.id.widget_icon, R.anim.switching);
				updateViews.setTextViewText(R.id.widget_title, getString(R.string.widget_logout_running));
				iconIntent = new Intent();
				break;
				
			case STATE_RUNNING:
				updateViews.setImageViewResource(R.id.widget_icon, R.anim.switching);
				updateViews.setTextViewText(R.id.widget_title, getString(R.string.infor_connect_state_test));
				iconIntent = new Intent();
				break;
		}
		
		// With request code 0 and FLAG_UPDATE_CURRENT, a matching existing PendingIntent is reused
		// with its extras replaced.
		PendingIntent iconPendingI = PendingIntent.getBroadcast(this, 0, iconIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    	updateViews.setOnClickPendingIntent(R.id.widget_layout, iconPendingI);
    	
    	ComponentName widget = new ComponentName(this, WidgetProvider.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(this);
    	// Each call builds a fresh RemoteViews, but a host applies it to the views it already
    	// shows, so a bar not coloured here keeps the colour it last had.
    	manager.updateAppWidget(widget, updateViews);
	}
	
	@Override
	public IBinder onBind(Intent intent)
	{
		if (Constants.LOG_DEBUG) APLog.d(TAG, "onBind()");
		// Binding is refused; the service is only used through start requests.
		throw new UnsupportedOperationException();
	}

	@Override
	public void onCreate()
	{
		if (Constants.LOG_DEBUG) APLog.d(TAG, "onCreate()");
		
		super.onCreate();
		
		// Registered for the service's whole life and unregistered in onDestroy.
		intentFilter = new IntentFilter(Constants.BROADCAST_MESSAGE_WIFI_STATE_CHANGED);
		registerReceiver(mWifiStateChangedReceiver, intentFilter);
	}

	@Override
	public void onStart(Intent intent, int startId)
	{
		if (Constants.LOG_DEBUG) APLog.d(TAG, "onStart(), action="+(intent != null ? intent.getAction() : null));
		
		super.onStart(intent, startId);
		
		// A start during a test reattaches the listener and redraws from the current state instead
		// of starting another test.
		if(mConnectTestState != null)
		{
			mConnectTestState.setListener(this);
			updateConnectState();
		}
		else
		{
			// A restart with a null intent also runs a fresh test.
			if(intent == null || intent.getAction() == null)
			{
				refresh();
			}
			else
			{
				// An action only sets the running view and starts no test; actions other than the
				// two running ones are stored with no redraw.
				mAction = intent.getAction();
				if(mAction.equals(Constants.WIDGET_LOGIN_RUNNING))
				{
					setRemoteView(STATE_LOGIN_RUNNING);
				}
				else if(mAction.equals(Constants.WIDGET_LOGOUT_RUNNING))
				{
					setRemoteView(STATE_LOGOUT_RUNNING);
				}
			}
		}
	}
	
	@Override
	public void onDestroy()
	{
		if (Constants.LOG_DEBUG) APLog.d(TAG, "onDestroy()");
		
		// Detaching keeps a still-running test from posting to a destroyed service, and
		// removeCallbacks drops any update already posted.
		if(mConnectTestState != null)
			mConnectTestState.setListener(null);
		
		mHandler.removeCallbacks(mUpdateConnectStateRunnable);
		
		try
		{
			// unregisterReceiver throws if the receiver is not registered; the error is logged and
			// teardown goes on.
			unregisterReceiver(mWifiStateChangedReceiver);
		}
		catch(Exception e)
		{
			if (Constants.LOG_ERROR) APLog.e(TAG, e.toString());
		}
		
		super.onDestroy();
	}
}
