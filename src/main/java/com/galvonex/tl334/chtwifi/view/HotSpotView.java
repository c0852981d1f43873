/*
 * Shows one hotspot row by inflating the hotspot_item layout, keeping references to its text and
 * image children, and writing a HotSpotInfo into them with setData. The constructor calls setData
 * once, and the adapter calls it again when a row is reused, so setData resets every field it may
 * have set before.
 */
package com.galvonex.tl334.chtwifi.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvonex.tl334.chtwifi.Constants;
import com.galvonex.tl334.chtwifi.R;
import com.galvonex.tl334.chtwifi.data.HotSpotInfo;

public class HotSpotView extends LinearLayout
{
	@SuppressWarnings("unused")
	private static final String TAG = HotSpotView.class.getSimpleName();
	
	private TextView mBussiness;
	private ImageView mIndicator;
	private TextView mAddress;
	private TextView mDistance;
	private TextView mMultissid;
	
	private String mMeter;
	private String mMoreThan;
	
	public HotSpotView(Context context, HotSpotInfo hotspotInfo)
	{
		super(context);
		this.setOrientation(LinearLayout.VERTICAL);
		
		View view = LayoutInflater.from(context).inflate(R.layout.hotspot_item,null);
		addView(view, new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, 
				LayoutParams.WRAP_CONTENT, 1.0f ));
		
		mBussiness = (TextView) view.findViewById(R.id.hotspot_item_business_textview);
		mIndicator = (ImageView) view.findViewById(R.id.hotspot_item_indicator);
		mAddress = (TextView) view.findViewById(R.id.hotspot_item_address_textview);
		mDistance = (TextView) view.findViewById(R.id.hotspot_item_distance_textview);
		mMultissid  = (TextView) view.findViewById(R.id.hotspot_item_multissid);
		
		// The unit and prefix strings are read once per view, so setData can build distance text
		// without further resource lookups.
		mMeter = context.getResources().getString(R.string.meter);
		mMoreThan = context.getResources().getString(R.string.more_than);
		
		setData(hotspotInfo);
	}
	
	public void setData(HotSpotInfo hotspotInfo)
	{
		mBussiness.setText(hotspotInfo.getHotspotName());
		
		// These are hidden first so a reused row never keeps the tags of its previous hotspot;
		// they reappear only if a tag is found below.
		mIndicator.setVisibility(View.GONE);
		mMultissid.setVisibility(View.GONE);
		mMultissid.setText("");
		
		if (hotspotInfo.getMultissid()!=null)
		{			
			String multiInfo = "";
			
			// Tags append in a fixed order, so a multissid value containing both types shows
			// "[iTaiwan][TPE-Free]".
			if (hotspotInfo.getMultissid().contains(Constants.WIFI_TYPE_ITAIWAN))
			{
				multiInfo = multiInfo + "[iTaiwan]";
			}
			
			if (hotspotInfo.getMultissid().contains(Constants.WIFI_TYPE_TPEFREE))
			{
				multiInfo = multiInfo + "[TPE-Free]";
			}
			
			if (multiInfo.length()>0)
			{
				mIndicator.setVisibility(View.VISIBLE);
				mMultissid.setVisibility(View.VISIBLE);
				mMultissid.setText(multiInfo);
			}
		}
		mAddress.setText(hotspotInfo.getAddress());
		
		// -1 means no distance; other values are capped in the text: 350 shows "350" plus the
		// meter string, while 1200 shows the more-than string, "999" and the meter string.
		if (hotspotInfo.getDistance() !=-1)
		{
			if (hotspotInfo.getDistance()>999)
				mDistance.setText(mMoreThan+"999"+mMeter);
			else
				mDistance.setText(Integer.toString(hotspotInfo.getDistance())+mMeter);
		}
		else
			mDistance.setText("");
		
		if (hotspotInfo.getHN()==null)
			mBussiness.setTextColor(0xff7eb5e5);
		else
			mBussiness.setTextColor(0xffffd200);
	}
}
