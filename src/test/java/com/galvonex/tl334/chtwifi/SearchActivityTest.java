/*
 * Tests the search screen with fresh databases and a position near the seeded hot spots. Every
 * test starts from an activity launched by setUp whose postcode loading is idle. Helpers pick
 * spinner entries by their text, type into the postcode field and press search, then read names
 * from the result list once the search is idle. Search-map tests build SearchMapActivity directly
 * with the extras the list's map menu would pass.
 */
package com.galvonex.tl334.chtwifi;

import static com.galvonex.tl334.chtwifi.Device.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galvonex.tl334.chtwifi.data.HotSpotInfo;
import com.galvonex.tl334.chtwifi.data.HotSpotProvider;
import com.google.android.maps.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Searching hot spots by county and township, postcode or keyword, and the search map. */
@RunWith(AppTestRunner.class)
public class SearchActivityTest {

	private ActivityController<SearchActivity> controller;
	private SearchActivity activity;

	/**
	 * Runs before every test, so tests that change the database or the providers launch again, or
	 * pause and resume, to apply the change.
	 */
	@Before
	public void launchNearTaipei101() throws Exception {
		Device.freshDatabases();
		Device.location(25.0340, 121.5645);
		launch();
	}

	private void launch() throws Exception {
		controller = Robolectric.buildActivity(SearchActivity.class).setup();
		activity = controller.get();
		// Waits on mGetPostCodeState, so the spinners are filled before a test selects from them.
		Device.waitForIdle(activity, "mGetPostCodeState");
	}

	private void select(int spinnerId, String value) {
		Spinner spinner = (Spinner) activity.findViewById(spinnerId);
		for (int i = 0; i < spinner.getCount(); i++) {
			// Items are matched by equals on their text. The looper is idled after selecting so
			// the selection listener runs before the next step.
			if (spinner.getItemAtPosition(i).equals(value)) {
				spinner.setSelection(i);
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		// A missing entry fails the test here instead of letting it search with the wrong
		// selection.
		throw new AssertionError(value + " is not offered");
	}

	private List<String> search(String typed) throws Exception {
		((EditText) activity.findViewById(R.id.serach_postcode_edittext)).setText(typed);
		activity.findViewById(R.id.serach_action_button).performClick();
		Device.waitForIdle(activity, "mSearchHotSpotState");
		List<String> names = new ArrayList<String>();
		ListView list = (ListView) activity.findViewById(R.id.search_result_listview);
		// The adapter is null when no search has filled the list, which yields an empty list
		// rather than an exception.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			names.add(((HotSpotInfo) list.getAdapter().getItem(i)).getHotspotName());
		}
		return names;
	}

	/** The search map as the list's map menu opens it for postcode 100, once its search is shown. */
	private SearchMapActivity searchMapOfPostcode100() throws Exception {
		Intent intent = new Intent(app(), SearchMapActivity.class)
				.putExtra(Constants.INTENT_EXTRA_STRING_POSTCODE, "100")
				.putExtra(Constants.INTENT_EXTRA_STRING_COUNTY, "臺北市")
				.putExtra(Constants.INTENT_EXTRA_STRING_TOWNSHIP, "中正區");
		SearchMapActivity map = Robolectric.buildActivity(SearchMapActivity.class, intent).setup().get();
		// The map activity has its own mSearchHotSpotState, which must be idle before its overlays
		// are read.
		Device.waitForIdle(map, "mSearchHotSpotState");
		return map;
	}

	private void back() {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void byCountyAndTownshipTheListShowsDistancesAndATapLeadsToTheRoute() throws Exception {
		// County first, then township. An empty query below searches by these two spinners.
		select(R.id.serach_county_spinner, "臺北市");
		select(R.id.serach_township_spinner, "信義區");

		assertEquals(4, search("").size());
		ListView list = (ListView) activity.findViewById(R.id.search_result_listview);
		assertEquals("台北101購物中心", ((HotSpotInfo) list.getAdapter().getItem(0)).getHotspotName());
		// The first result lies under 50 of distance from the launch position.
		assertTrue(((HotSpotInfo) list.getAdapter().getItem(0)).getDistance() < 50);
		shadowOf(list).performItemClick(0);
		assertTrue(shadowOf(app()).getNextStartedActivity().getDataString().startsWith("http://maps.google.com/maps?daddr="));

		back();
		// Back leaves the results and shows the input layout again.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.serach_input_layout).getVisibility());
	}

	@Test
	public void aPostcodeRowWithoutACountyIsPassedOver() throws Exception {
		SQLiteDatabase db = HotSpotProvider.mOpenHelper.getWritableDatabase();
		// Deletes postcode 110, then appends a row with a NULL county and postcode 999 before
		// re-adding 110 after it. The relaunch reloads the table, and the same four results prove
		// the NULL row was skipped without breaking the load.
		db.execSQL("DELETE FROM postRef WHERE postData = '110'");
		db.execSQL("INSERT INTO postRef (county, location, postData) VALUES (NULL, NULL, '999')");
		db.execSQL("INSERT INTO postRef (county, location, postData) VALUES ('臺北市', '信義區', '110')");
		launch();
		select(R.id.serach_county_spinner, "臺北市");
		select(R.id.serach_township_spinner, "信義區");

		assertEquals(4, search("").size());
	}

	@Test
	public void withEveryLocationProviderOffTheSearchesStillRun() throws Exception {
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		for (String provider : lm.getAllProviders()) {
			shadowOf(lm).setProviderEnabled(provider, false);
		}
		// Pausing and resuming makes the activity meet the disabled providers again before
		// searching.
		controller.pause().resume();

		assertEquals(List.of("臺北車站"), search("100"));

		SearchMapActivity map = searchMapOfPostcode100();
		// One item here, against two in the search-map test where providers are on.
		assertEquals(1, ((MapItemizedOverlay) ((MapView) map.findViewById(R.id.search_map_mapview)).getOverlays().get(0)).size());
	}

	@Test
	public void byPostcodeOrKeywordButNotBySingleCharacter() throws Exception {
		assertEquals(List.of("臺北車站"), search("100"));
		back();
		assertEquals(List.of("信義威秀影城"), search("威秀"));
		// A keyword search also shows the keyvalue_start toast.
		assertEquals(app().getString(R.string.keyvalue_start), ShadowToast.getTextOfLatestToast());
		back();

		((EditText) activity.findViewById(R.id.serach_postcode_edittext)).setText("1");
		activity.findViewById(R.id.serach_action_button).performClick();

		assertEquals(app().getString(R.string.postcode_error), ShadowToast.getTextOfLatestToast());
		// A single character is rejected with postcode_error before any search object is created.
		assertNull(org.robolectric.util.ReflectionHelpers.getField(activity, "mSearchHotSpotState"));
	}

	@Test
	public void theMenusOpenTheSearchMapWithTheSameCriteriaAndRefresh() throws Exception {
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		// Refresh stays hidden until a first search has run.
		assertFalse(menu.findItem(R.id.search_menu_refresh).isVisible());
		search("110");
		activity.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.search_menu_refresh).isVisible());

		activity.onOptionsItemSelected(new RoboMenuItem(R.id.search_menu_mapview));
		Intent map = shadowOf(activity).getNextStartedActivity();
		assertEquals(SearchMapActivity.class.getName(), map.getComponent().getClassName());
		// The map menu passes the township resolved from postcode 110, not typed text.
		assertEquals("信義區", map.getStringExtra(Constants.INTENT_EXTRA_STRING_TOWNSHIP));

		// The refresh context item reruns the last search, which again gives four rows.
		activity.onContextItemSelected(new RoboMenuItem(R.id.nearest_menu_refresh));
		Device.waitForIdle(activity, "mSearchHotSpotState");
		assertEquals(4, ((ListView) activity.findViewById(R.id.search_result_listview)).getAdapter().getCount());
	}

	@Test
	public void theSearchMapPutsTheResultsOnTheMapCentredOnTheFirst() throws Exception {
		SearchMapActivity map = searchMapOfPostcode100();

		MapView view = (MapView) map.findViewById(R.id.search_map_mapview);
		assertEquals(2, ((MapItemizedOverlay) view.getOverlays().get(0)).size());
		long t = SystemClock.uptimeMillis();
		// Down and up 10 pixels above the centre hit the first result, on which the map is
		// centred.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f - 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f - 10, 0));
		assertEquals("臺北車站", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.hotspot_dialog_business_textview)).getText().toString());

		// Built without any criteria extras, the search map finishes at once.
		assertTrue(Robolectric.buildActivity(SearchMapActivity.class).setup().get().isFinishing());
	}

	@Test
	public void debugCodesSwitchLoggingAndOpenTheAuthorPage() throws Exception {
		// The debug inputs flip the static Constants.LOG_VERBOSE, so the second input must turn it
		// off again before later tests run.
		search("chtdebug%123");
		assertTrue(ShadowToast.showedToast(app().getString(R.string.debug_mode_on_toast_message)));
		assertTrue(Constants.LOG_VERBOSE);
		back();

		search("chtdebug%321");
		assertTrue(ShadowToast.showedToast(app().getString(R.string.debug_mode_off_toast_message)));
		assertFalse(Constants.LOG_VERBOSE);
		back();

		// A query of this form starts a view activity whose data string is checked instead of
		// searching.
		search("0900000000");
		assertEquals("https://author.example/profile", shadowOf(app()).getNextStartedActivity().getDataString());
	}
}
