/*
 * Stand-in for the Google Maps v1 add-on: the centre and zoom of a MapView.
 */
package com.google.android.maps;

/**
 * Writes zoom and centre straight into the view; animateTo jumps without animation and setZoom
 * stores any level unclamped.
 */
public class MapController {
	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public int setZoom(int zoomLevel) {
		mMapView.mZoom = zoomLevel;
		mMapView.postInvalidate();
		return zoomLevel;
	}

	public void animateTo(GeoPoint point) {
		mMapView.mCenter = point;
		mMapView.postInvalidate();
	}
}
