/*
 * Shows the slide-out menu: onCreate lets SlideoutHelper set up the layout and the cover, adds
 * MenuFragment under it and slides the cover open. Back slides it shut through the same helper,
 * which finishes the activity once the animation ends.
 */
package com.galvonex.tl334.chtwifi.leftbar;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.galvonex.tl334.chtwifi.R;

/**
 * The slide-out menu: MenuFragment under the picture of the tab screen, which slides aside.
 */
public class MenuActivity extends FragmentActivity {
	private SlideoutHelper mSlideoutHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlideoutHelper = new SlideoutHelper(this);
		mSlideoutHelper.activate();
		getSupportFragmentManager().beginTransaction().add(R.id.slideout_placeholder, new MenuFragment(), "menu").commit();
		mSlideoutHelper.open();
	}

	public SlideoutHelper getSlideoutHelper() {
		return mSlideoutHelper;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mSlideoutHelper.close();
			// True consumes Back, so the activity stays until close() finishes it after the slide.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
