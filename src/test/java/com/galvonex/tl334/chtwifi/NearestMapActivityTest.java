/*
 * Tests the nearest-hot-spot screen with fresh databases and a simulated position. launchAt places
 * the device, builds the activity, and waits until both its map and list searches are idle. Tests
 * then tap the map overlay or list rows to reach a route intent, and deliver new positions through
 * the shadow LocationManager. They also plant their own SearchHotSpotState objects by reflection,
 * so the activity's state callbacks run without a real search.
 */
package com.galvonex.tl334.chtwifi;

import static com.galvonex.tl334.chtwifi.Device.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galvonex.tl334.chtwifi.action.SearchHotSpotState;
import com.galvonex.tl334.chtwifi.data.HotSpotInfo;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.util.ReflectionHelpers;

/** The nearest hot spots, on the map and in the list. */
@RunWith(AppTestRunner.class)
public class NearestMapActivityTest {

	/**
	 * Kept so a test can pause and resume the very activity it launched.
	 */
	private ActivityController<NearestMapActivity> controller;
	private NearestMapActivity activity;

	/**
	 * Fresh databases make every search start from the same rows; the showcase view id is stored
	 * before any launch reads it.
	 */
	@Before
	public void skipWalkThrough() {
		Device.freshDatabases();
		com.galvonex.tl334.chtwifi.utility.SettingUtility.setShowcaseViewId(app(), 7);
	}

	private void launchAt(double latitude, double longitude) throws Exception {
		// The position is set before setup, so it already exists when the activity is created and
		// starts searching.
		Device.location(latitude, longitude);
		controller = Robolectric.buildActivity(NearestMapActivity.class).setup();
		activity = controller.get();
		// The activity holds separate map and list searches, and both must be idle before the test
		// reads results.
		Device.waitForIdle(activity, "mSearchHotSpotMapState", "mSearchHotSpotListState");
	}

	private void tap(MapView map, float x, float y) {
		// Down and up at the same point 50 ms apart: a tap with no movement.
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A new GPS fix there, as the device reports it. */
	private void moveTo(double latitude, double longitude) {
		Location moved = new Location(LocationManager.GPS_PROVIDER);
		moved.setLatitude(latitude);
		moved.setLongitude(longitude);
		moved.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(moved);
		// Idling the main looper delivers the location callbacks before the caller asserts.
		ShadowLooper.idleMainLooper();
	}

	private void assertRouteTo(Intent route, String latitude) {
		assertEquals("com.google.android.apps.maps", route.getComponent().getPackageName());
		assertTrue(route.getDataString(), route.getDataString().startsWith("http://maps.google.com/maps?daddr="));
		// The latitude is matched as it follows "@" in the data string, with a trailing comma so a
		// longer value cannot match by prefix.
		assertTrue(route.getDataString(), route.getDataString().contains("@" + latitude + ","));
	}

	@Test
	public void theMapShowsThePositionAndTheHotSpotsAndATapLeadsToTheRoute() throws Exception {
		launchAt(25.0340, 121.5645);
		MapView map = (MapView) activity.findViewById(R.id.nearest_map_mapview);
		Overlay overlay = map.getOverlays().get(0);
		// For this position the first overlay holds two items.
		assertEquals(2, ((MapItemizedOverlay) overlay).size());

		// The map is centred on the position; the hot spot stands 100 microdegrees south of it.
		tap(map, map.getWidth() / 2f, map.getHeight() / 2f + 10);

		// The tapped hot spot's dialog. Clicking its layout starts the route to latitude 25.0339,
		// which is 25.0340 less the 0.0001 degree offset.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("台北101購物中心", ((TextView) dialog.findViewById(R.id.hotspot_dialog_business_textview)).getText().toString());
		assertEquals("[iTaiwan]", ((TextView) dialog.findViewById(R.id.hotspot_dialog_multissid)).getText().toString());
		dialog.findViewById(R.id.hotspot_dialog_layout).performClick();
		assertRouteTo(shadowOf(app()).getNextStartedActivity(), "25.0339");
	}

	@Test
	public void theListGoesByDistanceAndMoreWidensTheSearch() throws Exception {
		launchAt(25.0340, 121.5645);
		((RadioGroup) activity.findViewById(R.id.radiogroup_mode)).check(R.id.radio_list);
		ListView list = (ListView) activity.findViewById(R.id.nearest_result_listview);
		assertEquals(2, list.getAdapter().getCount());

		// With two rows, position 1 is the last one, the one that widens the search. Afterwards
		// the list has three results plus that row, hence 3 + 1.
		shadowOf(list).performItemClick(1);
		Device.waitForIdle(activity, "mSearchHotSpotMapState", "mSearchHotSpotListState");

		assertEquals(3 + 1, list.getAdapter().getCount());
		int last = -1;
		// Only the three result rows are checked, in order, for non-decreasing distance.
		for (int i = 0; i < 3; i++) {
			int distance = ((HotSpotInfo) list.getAdapter().getItem(i)).getDistance();
			assertTrue(distance >= last);
			last = distance;
		}
		shadowOf(list).performItemClick(0);
		assertRouteTo(shadowOf(app()).getNextStartedActivity(), "25.0339");
	}

	@Test
	public void anEmptyResultWidensByItselfBeforeSayingNoneWasFound() throws Exception {
		// No seeded hot spot lies near this position, so the list search widens by itself
		// (mQuanity ends at 3) before the toast says none was found.
		launchAt(24.50, 121.00);
		((RadioGroup) activity.findViewById(R.id.radiogroup_mode)).check(R.id.radio_list);

		assertEquals(3, (int) org.robolectric.util.ReflectionHelpers.<Integer>getField(activity, "mQuanity"));
		assertEquals(app().getString(R.string.no_hotspot_found), ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) activity.findViewById(R.id.nearest_result_listview)).getAdapter().getCount());
	}

	@Test
	public void aFarNewFixOffersANewSearchAndTheRefreshMenuFollows() throws Exception {
		launchAt(25.0340, 121.5645);
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		// Right after launch there is no newer position, so refresh starts disabled.
		assertFalse(menu.findItem(R.id.nearest_map_menu_refresh).isEnabled());

		// 0.004 degrees of latitude north, about 445 m at roughly 111 km per degree.
		moveTo(25.0380, 121.5645);

		assertEquals(app().getString(R.string.new_location_found),
				shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		activity.onPrepareOptionsMenu(menu);
		// onPrepareOptionsMenu must run again to pick up the enabled state the new position set.
		assertTrue(menu.findItem(R.id.nearest_map_menu_refresh).isEnabled());
	}

	/** A search of that mode that the activity holds, as refresh starts it, in that state and result. */
	private void search(String mode, SearchHotSpotState.State state, SearchHotSpotState.Result result) {
		SearchHotSpotState search = new SearchHotSpotState();
		// Replaces the activity's field by reflection and registers the activity as listener. The
		// result is set before the state, so any notification from setState already sees the
		// result.
		ReflectionHelpers.setField(activity, mode, search);
		search.setListener(activity);
		search.setResult(result);
		search.setState(state);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void aFailedListSearchBehindTheMapIsClearedByItsOk() throws Exception {
		launchAt(25.0340, 121.5645);
		search("mSearchHotSpotListState", SearchHotSpotState.State.FINISHED, SearchHotSpotState.Result.FAILURE);

		AlertDialog failure = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app().getString(R.string.hotspot_search_failed), shadowOf(failure).getMessage().toString());
		failure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		// Pressing OK on the failure dialog must null out the list search field.
		assertNull(ReflectionHelpers.getField(activity, "mSearchHotSpotListState"));
	}

	@Test
	public void aResumeWhileTheSearchRunsStillFollowsTheLocation() throws Exception {
		launchAt(25.0340, 121.5645);
		search("mSearchHotSpotMapState", SearchHotSpotState.State.RUNNING, SearchHotSpotState.Result.NONE);
		// The pause and resume happen while the planted map search is still RUNNING, so location
		// updates must keep arriving after resume.
		controller.pause().resume();

		moveTo(25.0380, 121.5645);

		assertEquals(25.0380, ReflectionHelpers.<Location>getField(activity, "mLastKnownLocation").getLatitude(), 1e-9);
	}

	@Test
	public void withoutALocationItSaysSo() {
		// GPS is enabled but no position was ever set, so there is no last location; the activity
		// toasts and adds no overlays.
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ActivityController<NearestMapActivity> controller = Robolectric.buildActivity(NearestMapActivity.class).setup();

		assertEquals(app().getString(R.string.last_location_unknown), ShadowToast.getTextOfLatestToast());
		assertTrue(((MapView) controller.get().findViewById(R.id.nearest_map_mapview)).getOverlays().isEmpty());
	}
}
