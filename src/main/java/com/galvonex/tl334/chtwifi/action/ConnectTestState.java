package com.galvonex.tl334.chtwifi.action;

import com.galvonex.tl334.chtwifi.utility.APLog;

import java.io.Serializable;

/**
 * Thread-safe record of one connection test: its progress, outcome, SSID and RSSI, plus one
 * listener that is told of each state change.
 */
public class ConnectTestState implements Serializable
{
	private static final long serialVersionUID = 5954449972220599041L;
	private static final String TAG = ConnectTestState.class.getSimpleName();
	/**
	 * The state moves NOT_STARTED to RUNNING to FINISHED. ConnectTestThread sets RUNNING in
	 * start() and FINISHED at the end of run().
	 */
	public enum State
	{
		NOT_STARTED,
		RUNNING,
		FINISHED,
	}
	
	public enum Result
	{
		NONE,
		CANCELED,
		SUCCESS, // WiFi already connected
		SUCCESS_NON_CHT, // WiFi already connected, but it is non-CHT wifi
		SUCCESS_NON_LOGIN, // WiFi already connected, but need to login
		FAILURE_NON_LOGIN_CHT, // WiFi already connected, but need to login with CHT ID
		FAILURE_WIFI_DISABLE, //disable WiFi
		FAILURE, // WiFi not connected
		SUCCESS_NON_ACCOUNT, //connect CHT Wi-Fi with internet access and no WiSPr ID
		FAILURE_NON_ACCOUNT, //connect CHT Wi-Fi and no WiSPr ID
	}
	
	private boolean mCancelFlag = false;
	private State mState = State.NOT_STARTED;
	private Result mResult = Result.NONE;
	private ConnectTestListener mConnectTestListener;
	private String mSSID;
	private int mRSSI;
	
	public synchronized void setListener(ConnectTestListener listener)
	{
		if(Constants.LOG_DEBUG) APLog.d(TAG, "setListener()");
		mConnectTestListener = listener;
	}
	
	/**
	 * Setting the current state again does nothing, so the listener hears each transition once.
	 * The listener is read under the lock but called outside it, on the caller's thread, so a
	 * callback can use this object's synchronized methods freely.
	 */
	public void setState(State state)
	{
		if(Constants.LOG_DEBUG) APLog.d(TAG, "setState() in");
		ConnectTestListener l;
		synchronized (this)
		{
			if (mState == state) return;
			mState = state;
			l = mConnectTestListener;
		}
        if (l != null)
            l.onConnectTestStateChanged(this);
        
        if(Constants.LOG_DEBUG) APLog.d(TAG, "setState() out");
	}
	
	public synchronized State getState()
	{
		return mState;
	}
	
	public synchronized void setResult(Result result)
	{
		mResult = result;
	}
	
	public synchronized Result getResult()
	{
		return mResult;
	}
	
	/**
	 * This only sets the flag, and isCancled reports it.
	 */
	public synchronized void requestCancel()
	{
		mCancelFlag = true;
	}
	
	public synchronized boolean isCancled()
	{
		return mCancelFlag;
	}
	
	public synchronized void setSSID(String ssid)
	{
		mSSID = ssid;
	}
	
	public synchronized String getSSID()
	{
		return mSSID;
	}
	
	public synchronized void setRSSI(int rssi)
	{
		mRSSI = rssi;
	}
	
	public synchronized int getRSSI()
	{
		return mRSSI;
	}
}
