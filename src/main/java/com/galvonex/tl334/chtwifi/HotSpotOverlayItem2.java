/*
 * Holds the same hotspot details, processed location and marker as HotSpotOverlayItem but does not
 * extend it, so MapItemizedOverlay treats it as a plain OverlayItem. Its marker is not applied
 * there, and a tap shows only its title and snippet in an alert.
 */
package com.galvonex.tl334.chtwifi;

import android.graphics.drawable.Drawable;
import android.location.Location;

import com.galvonex.tl334.chtwifi.data.HotSpotInfo;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public class HotSpotOverlayItem2 extends OverlayItem {
	// Hotspot information
	private HotSpotInfo mHotSpotInfo;
	 
    public HotSpotOverlayItem2(GeoPoint point, String title, String snippet) {
        // Cater the ctor with the correct argument
        super(point, title, snippet);
    }

	public HotSpotInfo getHotSpotInfo() {
		return mHotSpotInfo;
	}

	public void setHotSpotInfo(HotSpotInfo mHotSpotInfo) {
		this.mHotSpotInfo = mHotSpotInfo;
	}
	
	// Last location of hotspot after calculate distance
	private Location mLastProcessedLocation;

	public Location getLastProcessedLocation() {
		return mLastProcessedLocation;
	}

	public void setLastProcessedLocation(Location mLastProcessedLocation) {
		this.mLastProcessedLocation = mLastProcessedLocation;
	}
	
	// Map marker drawable
	private Drawable mMapMarker;

	/**
	 * Nothing in MapItemizedOverlay reads this, since its instanceof checks match only
	 * HotSpotOverlayItem and PositionOverlayItem.
	 */
	public Drawable getMapMarker() {
		return mMapMarker;
	}

	public void setMapMarker(Drawable mMapMarker) {
		this.mMapMarker = mMapMarker;
	}
}
