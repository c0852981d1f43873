/*
 * Drives the cover that hides the menu. activate() must run first, because it sets the layout and
 * finds the cover view that open() and close() animate over DURATION milliseconds. A tap on the
 * cover closes it the same way Back does.
 */
package com.galvonex.tl334.chtwifi.leftbar;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.galvonex.tl334.chtwifi.R;

/**
 * Lays the picture kept by SlideoutActivity over the menu and slides it right until only its
 * kept width shows; close() slides it back and finishes the activity.
 */
public class SlideoutHelper {
	private static final int DURATION = 300;

	private final Activity mActivity;
	private ImageView mCover;

	public SlideoutHelper(Activity activity) {
		mActivity = activity;
	}

	public void activate() {
		mActivity.setContentView(R.layout.fblike_slideout);
		mCover = (ImageView) mActivity.findViewById(R.id.slidedout_cover);
		mCover.setImageBitmap(SlideoutActivity.getCover());
		mCover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
	}

	public void open() {
		// E.g. a 1080-pixel-wide screen with a kept width of 150 slides the cover 930 pixels
		// right, so its left 150 pixels show at the right edge.
		int offset = mActivity.getResources().getDisplayMetrics().widthPixels - SlideoutActivity.getWidth();
		mCover.animate().translationX(offset).setDuration(DURATION);
	}

	public void close() {
		mCover.animate().translationX(0).setDuration(DURATION).withEndAction(new Runnable() {
			@Override
			public void run() {
				mActivity.finish();
				// No exit transition, since the cover has already slid back over the menu.
				mActivity.overridePendingTransition(0, 0);
			}
		});
	}
}
