/*
 * Loads the full post-code table from a content provider on a background thread and publishes it
 * as a list of PostCodeInfo through a shared GetPostCodeState. start() marks the state RUNNING on
 * the caller's thread. run() then queries the provider, copies each row, closes the cursor and
 * reports the outcome.
 */
package com.galvonex.tl334.chtwifi.action;

import android.content.Context;
import android.database.Cursor;

import com.galvonex.tl334.chtwifi.action.GetPostCodeState.Result;
import com.galvonex.tl334.chtwifi.action.GetPostCodeState.State;
import com.galvonex.tl334.chtwifi.data.PostCode;
import com.galvonex.tl334.chtwifi.data.PostCodeInfo;
import com.galvonex.tl334.chtwifi.utility.APLog;

import java.util.ArrayList;

public class GetPostCodeThread extends Thread
{
	private static final String TAG = GetPostCodeThread.class.getSimpleName();
	private Context mContext;
	private GetPostCodeState mState;
	
	public GetPostCodeThread(Context context, GetPostCodeState getPostCodeState)
	{
		mState = getPostCodeState;
		mContext = context;
	}
	
	@Override
	public void start()
	{
		mState.setState(GetPostCodeState.State.RUNNING);
		super.start();
	}
	
	@Override
	public void run()
	{
		if(Constants.LOG_DEBUG) APLog.d(TAG, "run()");
		
		Cursor cursor = mContext.getContentResolver().query(PostCode.CONTENT_URI,
				null, null, null, null);
		
		// A null cursor reports FAILURE and leaves the result data unset.
		if(cursor == null)
		{
			mState.setResult(Result.FAILURE);
			mState.setState(GetPostCodeState.State.FINISHED);
		}
		else
		{
			ArrayList<PostCodeInfo> postCodeInfos = new ArrayList<PostCodeInfo>();
            
			// An empty table skips the loop and still reports SUCCESS with an empty list.
			if (cursor.moveToFirst())
            {
            	// Column indexes are looked up once; the provider's location column feeds the
            	// township argument.
            	int countyColumnId	= cursor.getColumnIndex("county");
            	int townshipColumnId	= cursor.getColumnIndex("location");
            	int postCodeColumnId	= cursor.getColumnIndex("postData");
            	
                // 逐筆讀取資料出來
                do
                {
                	PostCodeInfo postCodeInfo = new PostCodeInfo(
                			cursor.getString(postCodeColumnId),
                			cursor.getString(countyColumnId),
                			cursor.getString(townshipColumnId));

                	postCodeInfos.add(postCodeInfo);
                	
                } while (cursor.moveToNext());
            }
            
            cursor.close();
			
			// Result and data are stored before FINISHED so the listener sees both.
			mState.setResult(Result.SUCCESS);
			mState.setResultData(postCodeInfos);
			mState.setState(GetPostCodeState.State.FINISHED);
		}
	}
}
