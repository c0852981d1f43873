/*
 * Stand-in for the ShowcaseView walk-through library: the view a showcase points at.
 */
package com.espian.showcaseview.targets;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

/**
 * Looks the view up once by id and reports its centre in window coordinates.
 */
public class ViewTarget {
	private final View mView;

	public ViewTarget(int viewId, Activity activity) {
		mView = activity.findViewById(viewId);
	}

	/** The centre of the view on screen, or null when there is no such view. */
	public Point getPoint() {
		if (mView == null) {
			return null;
		}
		int[] location = new int[2];
		mView.getLocationInWindow(location);
		return new Point(location[0] + mView.getWidth() / 2, location[1] + mView.getHeight() / 2);
	}
}
