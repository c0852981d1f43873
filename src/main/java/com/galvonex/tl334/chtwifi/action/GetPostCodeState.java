/*
 * Holds the progress and outcome of one post-code lookup, shared between the worker thread that
 * fills it and the code that reads it. Every accessor locks the instance, but only setState
 * notifies the registered listener, so the worker stores the result and data first and changes the
 * state last.
 */
package com.galvonex.tl334.chtwifi.action;

import com.galvonex.tl334.chtwifi.data.PostCodeInfo;
import com.galvonex.tl334.chtwifi.utility.APLog;

import java.io.Serializable;
import java.util.ArrayList;

public class GetPostCodeState implements Serializable
{
	private static final long serialVersionUID = 3775608282106011787L;
	private static final String TAG = GetPostCodeState.class.getSimpleName();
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
	private ArrayList<PostCodeInfo> mResultData;
	private GetPostCodeListener mGetPostCodeListener;
	
	public synchronized void setListener(GetPostCodeListener listener)
	{
		if(Constants.LOG_DEBUG) APLog.d(TAG, "setListener()");
		mGetPostCodeListener = listener;
	}
	
	public void setState(State state)
	{
		if(Constants.LOG_DEBUG) APLog.d(TAG, "setState() in");
		GetPostCodeListener l;
		synchronized (this)
		{
			// Setting the same state again is a no-op, so the listener is not told twice in a row
			// about one state.
			if (mState == state) return;
			mState = state;
			l = mGetPostCodeListener;
		}
        // The listener is called after the lock is released, on the thread that called setState,
        // so the callback does not run while holding this object's lock.
        if (l != null)
            l.OnGetPostCodeStateChanged(this);
        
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
	
	public synchronized void setResultData(ArrayList<PostCodeInfo> resultData)
	{
		mResultData = resultData;
	}
	
	public synchronized ArrayList<PostCodeInfo> getResultData()
	{
		return mResultData;
	}
}
