/*
 * Stand-in for the Google Maps v1 add-on: a list of markers, each drawn at its point; a tap on a
 * marker is handed to onTap(index).
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * populate() copies the items from createItem, and draw translates each marker to its point, using
 * the default marker when an item has none. A lifted finger is hit-tested against the marker
 * bounds from last to first. Unlike the add-on, the shadow pass draws nothing here.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable mDefaultMarker;
	private final ArrayList<Item> mItems = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		mDefaultMarker = defaultMarker;
	}

	/** Puts the marker's bottom centre on the point. */
	protected static Drawable boundCenterBottom(Drawable marker) {
		int w = marker.getIntrinsicWidth();
		int h = marker.getIntrinsicHeight();
		marker.setBounds(-w / 2, -h, w - w / 2, 0);
		return marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		mItems.clear();
		for (int i = 0; i < size(); i++) {
			mItems.add(createItem(i));
		}
	}

	protected boolean onTap(int index) {
		return false;
	}

	private Drawable markerOf(Item item) {
		return item.getMarker() != null ? item.getMarker() : mDefaultMarker;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow) {
			return;
		}
		for (Item item : mItems) {
			Point p = mapView.toPixels(item.getPoint());
			Drawable marker = markerOf(item);
			canvas.save();
			canvas.translate(p.x, p.y);
			marker.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return false;
		}
		// The topmost (last drawn) marker under the finger takes the tap.
		for (int i = mItems.size() - 1; i >= 0; i--) {
			Point p = mapView.toPixels(mItems.get(i).getPoint());
			Rect bounds = new Rect(markerOf(mItems.get(i)).getBounds());
			bounds.offset(p.x, p.y);
			if (bounds.contains((int) event.getX(), (int) event.getY())) {
				return onTap(i);
			}
		}
		return false;
	}
}
