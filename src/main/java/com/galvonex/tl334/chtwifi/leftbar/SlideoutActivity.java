/*
 * Static hand-off to SlideoutHelper: prepare() draws the named view into a bitmap and records how
 * many pixels of it stay visible, and the helper reads both back. Every menu opened shares them
 * until the next prepare().
 */
package com.galvonex.tl334.chtwifi.leftbar;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Keeps a picture of the screen that the slide-out menu pushes aside, and how much of it stays in
 * view, until MenuActivity shows it.
 */
public class SlideoutActivity {
	private static Bitmap sCover;
	private static int sWidth;

	/** Takes a picture of the view with that id; width pixels of it stay visible beside the menu. */
	public static void prepare(Activity activity, int viewId, int width) {
		View view = activity.findViewById(viewId);
		sWidth = width;
		// Cleared first, so an absent or unsized view leaves no cover rather than the last
		// picture.
		sCover = null;
		if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
			sCover = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(sCover));
		}
	}

	static Bitmap getCover() {
		return sCover;
	}

	static int getWidth() {
		return sWidth;
	}
}
