/*
 * Overlay item for a plain map position that can carry its own marker. MapItemizedOverlay anchors
 * that marker at the bottom centre in createItem and, on a tap, shows the title and snippet in an
 * alert.
 */
package com.galvonex.tl334.chtwifi;

import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public class PositionOverlayItem extends OverlayItem {
    public PositionOverlayItem(GeoPoint point, String title, String snippet) {
        // Cater the ctor with the correct argument
        super(point, title, snippet);
    }
	
    // Map marker drawable
	private Drawable mMapMarker;

	public Drawable getMapMarker() {
		return mMapMarker;
	}

	public void setMapMarker(Drawable mMapMarker) {
		this.mMapMarker = mMapMarker;
	}
}
