/*
 * Map overlay that holds a list of items, draws them and reacts when one is tapped. addOverlay
 * appends an item and calls populate, after which the base class uses size and createItem to fetch
 * each item; createItem swaps in a bottom-centred custom marker for position and hotspot items.
 * Tapping a hotspot item opens a dialog with its name, distance, address and extra SSIDs. Clicking
 * that dialog launches walking directions that start at the location given to setLocation.
 * dismissDialog closes the last hotspot dialog.
 */
package com.galvonex.tl334.chtwifi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvonex.tl334.chtwifi.data.HotSpotInfo;
import com.galvonex.tl334.chtwifi.utility.APLog;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.net.URLEncoder;
import java.util.ArrayList;

public class MapItemizedOverlay extends ItemizedOverlay<OverlayItem>{
	private static final String TAG = "MapItemizedOverlay";
	
	/**
	 * Backing list indexed by createItem, onTap and size; only addOverlay adds to it.
	 */
	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	private Context mContext;
	
	// Current location, used as the starting point for route planning
	private Location mLocation;

	public void setLocation(Location location) {
		this.mLocation = location;
	}

	public MapItemizedOverlay(Drawable defaultMarker, Context context) {
		// boundCenterBottom sets the default marker's bounds so the map point sits at the bottom
		// centre of the image.
		super(boundCenterBottom(defaultMarker));
		mContext = context;
			
		// Unit strings are loaded once here and reused for the distance text in onTap.
		mMeter = context.getResources().getString(R.string.meter);
		mMoreThan= context.getResources().getString(R.string.more_than);
	}
	
	public void addOverlay(OverlayItem overlay) {
		mOverlays.add(overlay);
		// populate must follow each add so the base class re-reads size and createItem; without it
		// the new item would not be drawn or tappable.
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		OverlayItem item = mOverlays.get(i);
		
		// Only for PositionOverlayItem
		if(item instanceof PositionOverlayItem)
		{
			PositionOverlayItem overlayItem =(PositionOverlayItem)item;
			// Items without a custom marker keep the overlay's default one.
			if(overlayItem.getMapMarker() != null){
				overlayItem.setMarker(boundCenterBottom(overlayItem.getMapMarker()));
			}
		}
		// Only for HotSpotOverlayItem Other than HotSpotOverlayItem2
		else if(item instanceof HotSpotOverlayItem)
		{
			HotSpotOverlayItem overlayItem = (HotSpotOverlayItem)item;
			if(overlayItem.getMapMarker() != null){
				overlayItem.setMarker(boundCenterBottom(overlayItem.getMapMarker()));
			}
		}
		
		return item;
	}
	
	private String mMeter;
	private String mMoreThan;
	
	/**
	 * Holds only the most recent hotspot dialog, which is the one dismissDialog closes.
	 */
	private Dialog mDialog;

	@Override
	protected boolean onTap(int index) {
		if(Constants.LOG_DEBUG) APLog.d(TAG, "onTap()");

		OverlayItem item = mOverlays.get(index);
	
		if(item instanceof HotSpotOverlayItem){
			final HotSpotInfo hotSpotInfo = ((HotSpotOverlayItem)item).getHotSpotInfo();
			
			// A hotspot item with no info shows nothing, but onTap still returns true, so the tap
			// counts as handled.
			if(hotSpotInfo != null){
				
				mDialog = new Dialog(mContext);
				mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				mDialog.setContentView(R.layout.hotspot_dialog);
				
				TextView businessText = (TextView)mDialog.findViewById(R.id.hotspot_dialog_business_textview);
				TextView addressText = (TextView)mDialog.findViewById(R.id.hotspot_dialog_address_textview);
				TextView distanceText = (TextView) mDialog.findViewById(R.id.hotspot_dialog_distance_textview);
				ImageView checkIcon = (ImageView) mDialog.findViewById(R.id.hotspot_dialog_indicator);
				TextView multissid = (TextView) mDialog.findViewById(R.id.hotspot_dialog_multissid);
				
				businessText.setText(hotSpotInfo.getHotspotName());
				
				// distance from current location
				if(hotSpotInfo.getDistance() != -1){
					if(hotSpotInfo.getDistance() > 999)
						distanceText.setText(mMoreThan + "999" + mMeter);	
					else
						distanceText.setText(Integer.toString(hotSpotInfo.getDistance()) + mMeter);
				}

				addressText.setText(hotSpotInfo.getAddress());
				
				// The indicator and multi-SSID label start hidden and empty and are shown only
				// when at least one known extra SSID is matched.
				checkIcon.setVisibility(View.GONE);
				multissid.setVisibility(View.GONE);
				multissid.setText("");
				
				// Show "multi-ssid" if itaiwan and/or tpefree is covered by this hotspot 
				if(hotSpotInfo.getMultissid() != null){
					String supportstr = "";
					
					// With both names matched, the label reads [iTaiwan][TPE-Free].
					if(hotSpotInfo.getMultissid().contains(Constants.WIFI_TYPE_ITAIWAN)){
						supportstr += "[iTaiwan]";
					}
					
					if(hotSpotInfo.getMultissid().contains(Constants.WIFI_TYPE_TPEFREE)){
						supportstr += "[TPE-Free]";
					}
					
					if(supportstr.length() > 0){
						checkIcon.setVisibility(View.VISIBLE);
						multissid.setVisibility(View.VISIBLE);
						multissid.setText(supportstr);
					}
				}
				
				View view = (View) mDialog.findViewById(R.id.hotspot_dialog_layout);
				view.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						// Without a location from setLocation, clicking the dialog does nothing.
						if(mLocation != null) {
							// Skips only when both coordinates are the string "0"; a single zero
							// coordinate still builds a route.
							if(!hotSpotInfo.getLatitude().equals("0") || !hotSpotInfo.getLongitude().equals("0")){
								// Fills the format with the encoded destination label, the hotspot
								// latitude and longitude strings, the encoded now_location label,
								// and then the current coordinates through %f, which prints six
								// decimals.
								String URL = 
										String.format(Constants.MAP_ROUTE_PLANNING_URL_FORMAT,														
											// 1st parameter, Formatted hotspot name 
											URLEncoder.encode(hotSpotInfo.getHotspotName()+", "+hotSpotInfo.getAddress()),
											// 2nd parameter, Latitude of selected hotspot
											hotSpotInfo.getLatitude(), 
											// 3rd parameter, Longitude of selected hotspot
											hotSpotInfo.getLongitude(), 
											// 4th parameter, label of the starting point
							                URLEncoder.encode(mContext.getResources().getString(R.string.now_location)),
											// 5th parameter, Starting latitude
											mLocation.getLatitude(), 
											// 6th parameter, Starting longitude
											mLocation.getLongitude());
								if(Constants.LOG_DEBUG) APLog.d(TAG, "URL=" + URL);
								// Using Google planning
								try{
									// Tries the Google Maps app by explicit class name first; if
									// startActivity throws, the same URL goes to any browsable
									// handler. NEW_TASK lets startActivity run when mContext is
									// not an Activity.
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
									mContext.startActivity(intent);
								} catch(Exception ex){
									if(Constants.LOG_ERROR) APLog.e(TAG, ex.toString());
									// Using normal browser
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
									
									intent.addCategory(Intent.CATEGORY_BROWSABLE);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									mContext.startActivity(intent);
								}
							}
						}
					}
				});
				mDialog.show();
			}
		}
		// Other overlay items
		else {
			// Non-hotspot items, including PositionOverlayItem and HotSpotOverlayItem2, show their
			// title and snippet in a plain alert.
			item = mOverlays.get(index);
			AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
			dialog.setTitle(item.getTitle());
			dialog.setMessage(item.getSnippet());
			dialog.show();
		}

		// Returning true marks every tap as handled.
		return true;
	}
	
	@Override
	public int size() {
		
		// Must match mOverlays so the indices the base class passes to createItem stay in range.
		return mOverlays.size();
	}
	
	public void dismissDialog()
	{
		// The null check makes repeat calls harmless, and clearing the field drops the closed
		// dialog.
		if(mDialog != null)
		{
			mDialog.dismiss();
			mDialog = null;
		}
	}
}
