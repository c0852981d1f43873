/*
 * Stand-in for the Google Maps v1 add-on. It draws no map tiles: a plain background, and each
 * overlay at a simple projection around the controller's centre (256 pixels for 360 degrees at
 * zoom 0, doubling at each level). Touches go to the overlays, topmost first.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the add-on, which calls each overlay for a shadow pass and then a marker pass, this view
 * draws each overlay once with shadow false. At the default zoom 1, one degree of longitude is
 * 512/360, about 1.4 pixels. When no overlay takes a touch, the result falls back to isClickable.
 */
public class MapView extends View {
	GeoPoint mCenter = new GeoPoint(0, 0);
	int mZoom = 1;
	private final MapController mController = new MapController(this);
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(229, 227, 223));
	}

	public MapController getController() {
		return mController;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	/** The stand-in has no imagery: satellite view only tints the background. */
	public void setSatellite(boolean on) {
		setBackgroundColor(on ? Color.rgb(96, 112, 88) : Color.rgb(229, 227, 223));
	}

	Point toPixels(GeoPoint point) {
		double pixelsPerE6 = 256.0 * Math.pow(2, mZoom) / 360e6;
		int x = getWidth() / 2 + (int) Math.round((point.getLongitudeE6() - mCenter.getLongitudeE6()) * pixelsPerE6);
		int y = getHeight() / 2 - (int) Math.round((point.getLatitudeE6() - mCenter.getLatitudeE6()) * pixelsPerE6);
		return new Point(x, y);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Overlay overlay : new ArrayList<Overlay>(mOverlays)) {
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		for (int i = mOverlays.size() - 1; i >= 0; i--) {
			if (mOverlays.get(i).onTouchEvent(event, this)) {
				return true;
			}
		}
		return isClickable();
	}
}
