/*
 * Feeds a list of HotSpotInfo records to an Android list widget, one HotSpotView per row; getView
 * builds a new view for a fresh row or refills a recycled one through setData.
 */
package com.galvonex.tl334.chtwifi.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galvonex.tl334.chtwifi.data.HotSpotInfo;

import java.util.ArrayList;

public class HotSpotAdapter extends BaseAdapter
{
	@SuppressWarnings("unused")
	private static final String TAG = HotSpotAdapter.class.getSimpleName();
	
	private Context mContext =null;
	/**
	 * Kept as passed in, not copied; getCount and getItem read it directly.
	 */
	private ArrayList<HotSpotInfo> mHotSpotInfos = null;
	
	public HotSpotAdapter(Context context, ArrayList<HotSpotInfo> hotspotInfos)
	{
		mContext = context;
		mHotSpotInfos = hotspotInfos;
	}
	
	
	public int getCount() 
	{
		return mHotSpotInfos.size();
	}

	public Object getItem(int position) 
	{
		return mHotSpotInfos.get(position);
	}

	public long getItemId(int position) 
	{
		return mHotSpotInfos.get(position).getSerialVersionId();
	}

	public View getView(int position, View convertView, ViewGroup parent) 
	{
		HotSpotView returnedView = null;
		
		if (convertView==null)
			returnedView = new HotSpotView(mContext, mHotSpotInfos.get(position));
		else
		{
			// Every recycled row is assumed to be a HotSpotView, since this adapter creates no
			// other kind; setData then overwrites all its shown fields.
			returnedView = (HotSpotView) convertView;
			returnedView.setData(mHotSpotInfos.get(position));
		}
		
		return returnedView;
	}
	

}
