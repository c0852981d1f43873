/*
 * Groups shadow classes in a holder that cannot be instantiated. Their only logic is Children's
 * bookkeeping: one controller per tab id, the id currently shown, and whether the parent is
 * resumed.
 */
package com.galvonex.tl334.chtwifi;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Robolectric replaces tabs with a list that draws nothing and starts no tab activity. The first
 * four shadows take nothing over, so TabActivity, ActivityGroup and TabHost run as on a device; the
 * last starts each tab's activity through Robolectric, as the system would embed it: created and
 * started when first shown, resumed and paused with its parent while it is the one shown
 * (registered in robolectric.properties).
 */
public final class RealTabs {
	private RealTabs() {
	}

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(TabActivity.class)
	public static class Tabs extends ShadowActivity {
	}

	@Implements(ActivityGroup.class)
	public static class Group extends ShadowActivity {
	}

	@Implements(LocalActivityManager.class)
	public static class Children {
		/**
		 * One controller per tab id, kept after its first start, so a revisited tab is resumed
		 * rather than rebuilt.
		 */
		private final Map<String, ActivityController<? extends Activity>> mStarted = new HashMap<>();
		/**
		 * Id of the tab shown last, or null before any tab is shown.
		 */
		private String mCurrent;
		/**
		 * Tracks the parent's resume state; it decides whether a newly shown child is resumed.
		 */
		private boolean mResumed;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			// Switching to another id while resumed pauses the previous child first, so at most
			// one child is resumed at a time.
			if (mResumed && mCurrent != null && !mCurrent.equals(id)) {
				mStarted.get(mCurrent).pause();
			}
			ActivityController<? extends Activity> child = mStarted.get(id);
			if (child == null) {
				// The class comes from the intent's component name; an unknown name throws
				// ClassNotFoundException to the caller.
				child = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
				// A new child is created, started and post-created but not resumed; resuming is
				// left to the check below.
				child.create().start().postCreate(null);
				mStarted.put(id, child);
			}
			// Reshowing the id already current does not resume it a second time.
			if (mResumed && !id.equals(mCurrent)) {
				child.resume();
			}
			mCurrent = id;
			// Returns the child's window, as LocalActivityManager.startActivity does, for the tab
			// host to embed.
			return child.get().getWindow();
		}

		@Implementation
		protected void dispatchResume() {
			mResumed = true;
			// A null current id means no tab was shown yet, so there is nothing to resume.
			if (mCurrent != null) {
				mStarted.get(mCurrent).resume();
			}
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			mResumed = false;
			// Only the child on screen is paused; others were paused when they were switched away
			// from.
			if (mCurrent != null) {
				mStarted.get(mCurrent).pause();
			}
		}

		@Implementation
		protected Activity getCurrentActivity() {
			// Null until a tab has been shown.
			return mCurrent == null ? null : mStarted.get(mCurrent).get();
		}

		@Implementation
		protected Activity getActivity(String id) {
			// Null for an id that was never started.
			return mStarted.containsKey(id) ? mStarted.get(id).get() : null;
		}

		@Implementation
		protected String getCurrentId() {
			return mCurrent;
		}
	}
}
