/*
 * Holds the progress and outcome of one hotspot search, shared between the worker thread and its
 * readers. Each accessor synchronizes on the instance, and only setState calls the listener, so
 * results must be stored before the state change that announces them.
 */
package com.galvonex.tl334.chtwifi.action;

import com.galvonex.tl334.chtwifi.data.HotSpotInfo;
import com.galvonex.tl334.chtwifi.utility.APLog;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchHotSpotState implements Serializable
{
	private static final long serialVersionUID = 3775608282106011786L;
	private static final String TAG = SearchHotSpotState.class.getSimpleName();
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
		SUCCESS,
		FAILURE,
	}
	
	private boolean mCancelFlag = false;
	private State mState = State.NOT_STARTED;
	private Result mResult = Result.NONE;
	private ArrayList<HotSpotInfo> mResultData;
	private SearchHotSpotListener mSearchHotSpotListener;
	
	public synchronized void setListener(SearchHotSpotListener listener)
	{
		if(Constants.LOG_DEBUG) APLog.d(TAG, "setListener()");
		mSearchHotSpotListener = listener;
	}
	
	public void setState(State state)
	{
		if(Constants.LOG_DEBUG) APLog.d(TAG, "setState() in");
		SearchHotSpotListener l;
		synchronized (this)
		{
			// Repeating the current state returns early without notifying.
			if (mState == state) return;
			mState = state;
			l = mSearchHotSpotListener;
		}
        // The listener is read under the lock but called after the lock is released, on the thread
        // that changed the state. It receives this object and reads results through the
        // synchronized getters.
        if (l != null)
            l.onSearchHotSpotStateChanged(this);
        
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
	
	public synchronized void requestCancel()
	{
		mCancelFlag = true;
	}
	
	public synchronized boolean isCancled()
	{
		return mCancelFlag;
	}
	
	public synchronized void setResultData(ArrayList<HotSpotInfo> resultData)
	{
		mResultData = resultData;
	}
	
	public synchronized ArrayList<HotSpotInfo> getResultData()
	{
		return mResultData;
	}
}
