/*
 * Shows hotspots near the device either as markers on a map or as rows in a list, and a radio
 * group switches between the two. onResume picks a location provider and reads its last known fix.
 * On the first resume with a fix it calls refresh, which records that fix as the processed
 * location and starts two SearchHotSpotThread searches, one per mode, each reporting through its
 * own SearchHotSpotState. State changes come in through onSearchHotSpotStateChanged and are posted
 * to the UI thread. The update methods then show a progress or failure dialog, or on success
 * rebuild the overlays or the list and drop the state. Location fixes that move far from the
 * processed one offer a new search through a dialog, and onPause detaches callbacks, dialogs and
 * location updates.
 */
package com.galvonex.tl334.chtwifi;

import static com.galvonex.tl334.chtwifi.Constants.LOG_DEBUG;
import static com.galvonex.tl334.chtwifi.Constants.LOG_ERROR;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.galvonex.tl334.chtwifi.action.SearchHotSpotListener;
import com.galvonex.tl334.chtwifi.action.SearchHotSpotState;
import com.galvonex.tl334.chtwifi.action.SearchHotSpotThread;
import com.galvonex.tl334.chtwifi.data.HotSpotInfo;
import com.galvonex.tl334.chtwifi.utility.APLog;
import com.galvonex.tl334.chtwifi.utility.PlatformUtility;
import com.galvonex.tl334.chtwifi.utility.SettingUtility;
import com.galvonex.tl334.chtwifi.view.HotSpotAdapter;
import com.espian.showcaseview.OnShowcaseEventListener;
import com.espian.showcaseview.ShowcaseView;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements SearchHotSpotListener so each search's state object can call back. The activity holds
 * one current state per mode and compares by identity, so a state it has replaced is ignored.
 */
public class NearestMapActivity extends MapActivity implements
		SearchHotSpotListener {
	private static final String TAG = "NearestMapActivity";

	/**
	 * Dialog ids for showDialog and removeDialog; onCreateDialog builds the dialog for each id.
	 */
	private static final int DIALOG_SEARCH_HOTSPOT_RUNNING = 1;
	private static final int DIALOG_SEARCH_HOTSPOT_FAILURE = 2;
	private static final int DIALOG_NEW_LOCATION = 3;

	/**
	 * Non-null while a map search is pending, or has failed and the failure is not yet
	 * acknowledged. It is cleared after a success is drawn or the failure dialog's OK is pressed,
	 * and the location listener and the options menu treat non-null as "search busy".
	 */
	private SearchHotSpotState mSearchHotSpotMapState;
	/**
	 * List-mode counterpart of the map state, with the same lifecycle, cleared in
	 * updateSearchHotSpotList or by the failure dialog.
	 */
	private SearchHotSpotState mSearchHotSpotListState;

	private MapView mMapView;
	private ListView mListView;
	private LocationManager mLocationManager;
	private Drawable mHotSpotMapMarker;
	private Drawable mHotSpotMapMoreMarker;
	private Drawable mPositionMapMarker;
	private MapItemizedOverlay mMapItemizedOverlay;
	private RadioGroup mRadioMode;
	private HotSpotAdapter mHotSpotListAdapter;
	private Resources mResources;

	/**
	 * Newest fix seen from a provider. Its distance from mLastProcessedLocation, the fix the
	 * current results were searched for, is what decides whether a new search is offered.
	 */
	private Location mLastKnownLocation;
	private Location mLastProcessedLocation;
	/**
	 * Result of the last successful map search; setMapView removes the entries at latitude and
	 * longitude "0" from this list in place.
	 */
	private ArrayList<HotSpotInfo> mHotSpotMapInfos;

	/**
	 * Runs on the handler's thread. It rechecks for null because the state can be cleared between
	 * posting and running.
	 */
	private final Runnable mUpdateSearchHotSpotMapRunnable = new Runnable() {
		public void run() {
			if (LOG_DEBUG) {
				APLog.d(TAG, "mUpdateSearchHotSpotMapRunnable.run()");
			}
			if (mSearchHotSpotMapState != null) {
				updateSearchHotSpotMap();
			}
		}
	};

	private final Runnable mUpdateSearchHotSpotListRunnable = new Runnable() {
		public void run() {
			if (LOG_DEBUG) {
				APLog.d(TAG, "mUpdateSearchHotSpotListRunnable.run()");
			}
			if (mSearchHotSpotListState != null) {
				updateSearchHotSpotList();
			}
		}
	};

	/**
	 * Stores each non-null fix. It offers a new search only when the visible mode has no pending
	 * state and either nothing has been processed yet or the fix is more than
	 * LOCATION_UPDATE_MAX_DISTANCE metres from the processed fix.
	 */
	private final LocationListener mFineLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (LOG_DEBUG) {
				APLog.d(TAG, "onLocationChanged()");
			}

			if (location != null) {
				mLastKnownLocation = location;
			}

			// Only map visible
			if (!isListLayoutVisible()) {
				// With mLastProcessedLocation still null, the first fix shows the dialog as soon
				// as no map search is pending.
				if ((mSearchHotSpotMapState == null)
						&& ((mLastProcessedLocation == null) || (mLastProcessedLocation
								.distanceTo(location) > Constants.LOCATION_UPDATE_MAX_DISTANCE))) {
					NearestMapActivity.this.showDialog(DIALOG_NEW_LOCATION);
				}
			} else {
				if ((mSearchHotSpotListState == null)
						&& ((mLastProcessedLocation == null) || (mLastProcessedLocation
								.distanceTo(location) > Constants.LOCATION_UPDATE_MAX_DISTANCE))) {
					NearestMapActivity.this.showDialog(DIALOG_NEW_LOCATION);
				}
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			if (LOG_DEBUG) {
				APLog.d(TAG, "onProviderDisabled()");
			}
		}

		@Override
		public void onProviderEnabled(String provider) {
			if (LOG_DEBUG) {
				APLog.d(TAG, "onProviderEnabled()");
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			if (LOG_DEBUG) {
				APLog.d(TAG, "onStatusChanged()");
			}
		}
	};

	/**
	 * Created while the activity is constructed on the main thread, so posted runnables update
	 * views on the UI thread.
	 */
	private final Handler mHandler = new Handler();

	/**
	 * True until the first onResume that finds an enabled provider. That resume searches at once,
	 * and later resumes only offer the new-location dialog.
	 */
	private boolean mIsFirst = true;

	/**
	 * The one list instance handed to the adapter; setListView refills it so notifyDataSetChanged
	 * sees the new rows.
	 */
	private ArrayList<HotSpotInfo> mHotSpotListInfos = new ArrayList<HotSpotInfo>();

	/**
	 * Passed as the last argument of both SearchHotSpotThread searches. It starts at 1 and grows
	 * by one, up to 3, when a list search returns nothing or the extra row is tapped; while it is
	 * below 3 the list gets that extra row.
	 */
	private int mQuanity = 1;

	private void setListLayoutVisibility(int visibility) {
		if (LOG_DEBUG) {
			APLog.d(TAG, "setListLayoutVisibility()");
		}
		mListView.setVisibility(visibility);
	}

	/**
	 * Map and list visibility are always set in opposite pairs, so a visible list means list mode.
	 */
	private boolean isListLayoutVisible() {
		if (LOG_DEBUG) {
			APLog.d(TAG, "isListLayoutVisible()");
		}
		if (mListView.getVisibility() == View.VISIBLE) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Rebuilds the map. It clears the old overlays, stops if there is no processed fix or no
	 * result, and drops hotspots at "0","0". It then adds a marker for the processed position and
	 * centres on it, and adds at most 100 hotspot markers. For example, with 150 results it shows
	 * a toast and draws only the first 100.
	 */
	private void setMapView() {
		if (LOG_DEBUG) {
			APLog.d(TAG, "setMapView()");
		}

		List<Overlay> mapOverlays = mMapView.getOverlays();
		mapOverlays.clear();
		mMapView.postInvalidate();
		System.gc();

		if ((mLastProcessedLocation == null) || (mHotSpotMapInfos == null)) {
			return;
		}

		// Walks backwards so that removing an entry does not shift the indexes still to be
		// checked.
		for (int i = mHotSpotMapInfos.size() - 1; i >= 0; i--) {
			if (mHotSpotMapInfos.get(i).getLatitude().equals("0")
					&& mHotSpotMapInfos.get(i).getLongitude().equals("0")) {
				mHotSpotMapInfos.remove(i);
			}
		}

		// A fresh overlay per rebuild; hotspot items use the default marker unless one is set per
		// item below.
		mMapItemizedOverlay = new MapItemizedOverlay(mHotSpotMapMarker, this);

		// Create a overlay item displaying your location
		mMapItemizedOverlay.setLocation(mLastProcessedLocation);
		// GeoPoint takes integer microdegrees, so for example a latitude of 25.033 becomes
		// 25033000.
		GeoPoint geoPoint = new GeoPoint(
				(int) (mLastProcessedLocation.getLatitude() * 1E6),
				(int) (mLastProcessedLocation.getLongitude() * 1E6));
		PositionOverlayItem positionOverlayItem = new PositionOverlayItem(
				geoPoint,
				mResources.getString(R.string.now_location), "");
		positionOverlayItem.setMapMarker(mPositionMapMarker);
		mMapItemizedOverlay.addOverlay(positionOverlayItem);
		// Move the map view to the current location.
		mMapView.getController().animateTo(geoPoint);

		// Overlay all the information returned from the network query.
		double latitude, longitude;
		String hotspotName, address;

		// Only process the first 100 entries
		int len = mHotSpotMapInfos.size();
		// The cap applies after the zero-coordinate entries are removed, so it counts only
		// drawable hotspots.
		if (len > 100) {
			Toast.makeText(this,
					getString(R.string.map_mode_only_display_100_element),
					Toast.LENGTH_SHORT).show();
			len = 100;
		}

		for (int i = 0; i < len; i++) {
			HotSpotInfo hotspotInfo = mHotSpotMapInfos.get(i);

			latitude = Double.parseDouble(hotspotInfo.getLatitude());
			longitude = Double.parseDouble(hotspotInfo.getLongitude());
			geoPoint = new GeoPoint((int) (latitude * 1E6),
					(int) (longitude * 1E6));

			hotspotName = hotspotInfo.getHotspotName();
			address = hotspotInfo.getAddress();

			HotSpotOverlayItem hotSpotOverlayItem = new HotSpotOverlayItem(
					geoPoint, hotspotName, address);
			// Each overlay item gets its own HotSpotInfo built from the result entry rather than
			// the list element itself.
			hotSpotOverlayItem.setHotSpotInfo(new HotSpotInfo(hotspotInfo));
			// Modify the image when it's more than one AP in a HotSpot
			String multiSSID = hotspotInfo.getMultissid();
			// The alternate marker is used when the multissid text contains either Wi-Fi type
			// constant; a null multissid keeps the default.
			if ((multiSSID != null)
					&& (multiSSID.contains(Constants.WIFI_TYPE_ITAIWAN) || multiSSID
							.contains(Constants.WIFI_TYPE_TPEFREE))) {
				hotSpotOverlayItem.setMapMarker(mHotSpotMapMoreMarker);
			}
			mMapItemizedOverlay.addOverlay(hotSpotOverlayItem);
		}
		// The overlay is attached once, after all items are added, and the map is invalidated
		// again to draw it.
		mapOverlays.add(mMapItemizedOverlay);

		mMapView.postInvalidate();
		System.gc();
	}

	/**
	 * RUNNING shows the progress dialog. On FINISHED with SUCCESS it stores the data, shows a
	 * toast if it is empty, draws the map, and offers a new search if the device moved during the
	 * search, then detaches and clears the state. On FAILURE it shows the failure dialog and keeps
	 * the state until OK. Both finished cases remove the progress dialog.
	 */
	private void updateSearchHotSpotMap() {
		if (LOG_DEBUG) {
			APLog.d(TAG, "updateSearchHotSpotMap()");
		}

		switch (mSearchHotSpotMapState.getState()) {
		case RUNNING:
			showDialog(DIALOG_SEARCH_HOTSPOT_RUNNING);
			break;

		case FINISHED:
			switch (mSearchHotSpotMapState.getResult()) {
			case SUCCESS:
				mHotSpotMapInfos = mSearchHotSpotMapState.getResultData();

				if ((mHotSpotMapInfos == null) || (mHotSpotMapInfos.size() <= 0)) {
					Toast.makeText(this, R.string.no_hotspot_found,
							Toast.LENGTH_SHORT).show();
				}

				setMapView();
				// The device may have moved while the search ran; this compares the fix the search
				// used with the newest one.
				if (mLastProcessedLocation.distanceTo(mLastKnownLocation) > Constants.LOCATION_UPDATE_MAX_DISTANCE) {
					showDialog(DIALOG_NEW_LOCATION);
				}

				// Detached before the field is cleared so this state can no longer post updates.
				mSearchHotSpotMapState.setListener(null);
				mSearchHotSpotMapState = null;
				break;

			case FAILURE:
				showDialog(DIALOG_SEARCH_HOTSPOT_FAILURE);
				break;
			}
			removeDialog(DIALOG_SEARCH_HOTSPOT_RUNNING);
			break;
		}
	}

	/**
	 * While mQuanity is below 3 it appends a row built from the two "more hotspot" strings, with
	 * most other fields null, to the caller's list. onItemClick treats a row with a null getHN()
	 * as a request to widen the search. The adapter is created once and reused on later calls.
	 */
	private void setListView(ArrayList<HotSpotInfo> hotspotInfos) {
		if (LOG_DEBUG) {
			APLog.d(TAG, "setListView()");
		}

		if (mQuanity < 3) {
			HotSpotInfo info = new HotSpotInfo(null, null, null, null, getString(R.string.more_hotspot), getString(R.string.more_hotspot_summary), null, null, null, -1);
			hotspotInfos.add(info);
		}

		mHotSpotListInfos.clear();
		mHotSpotListInfos.addAll(hotspotInfos);

		if (mHotSpotListAdapter == null) {
			mHotSpotListAdapter = new HotSpotAdapter(this, mHotSpotListInfos);
			mListView.setAdapter(mHotSpotListAdapter);
			mListView.setScrollBarStyle(ListView.SCROLLBARS_INSIDE_INSET);
		}
		mHotSpotListAdapter.notifyDataSetChanged();
	}

	/**
	 * Works like updateSearchHotSpotMap, except that an empty success result widens the search
	 * instead of being shown. For example, starting at mQuanity 1, an empty result raises it to 2
	 * and refreshes, a second empty result raises it to 3, and a third is shown as an empty list
	 * with a toast and no extra row.
	 */
	private void updateSearchHotSpotList() {
		if (LOG_DEBUG) {
			APLog.d(TAG, "updateSearchHotSpotList(): " + mSearchHotSpotListState.getState());
		}

		switch (mSearchHotSpotListState.getState()) {
		case RUNNING:
			showDialog(DIALOG_SEARCH_HOTSPOT_RUNNING);
			break;

		case FINISHED:
			switch (mSearchHotSpotListState.getResult()) {
			case SUCCESS:
				ArrayList<HotSpotInfo> hotspotInfos = mSearchHotSpotListState.getResultData();

				// A null result is treated as an empty list so the retry and display steps below
				// apply.
				if (hotspotInfos == null) {
					hotspotInfos = new ArrayList<HotSpotInfo>();
				}

				// Returning here skips removeDialog, so the progress dialog stays up while refresh
				// starts new searches for both modes.
				if ((hotspotInfos.size() <= 0) && (mQuanity < 3)) {
					mQuanity++;
					refresh();
					return;
				}

				if (hotspotInfos.size() <= 0) {
					Toast.makeText(this, R.string.no_hotspot_found,
							Toast.LENGTH_SHORT).show();
				}

				setListView(hotspotInfos);
				if (mLastProcessedLocation.distanceTo(mLastKnownLocation) > Constants.LOCATION_UPDATE_MAX_DISTANCE) {
					showDialog(DIALOG_NEW_LOCATION);
				}

				mSearchHotSpotListState.setListener(null);
				mSearchHotSpotListState = null;
				break;

			case FAILURE:
				showDialog(DIALOG_SEARCH_HOTSPOT_FAILURE);
				break;
			}
			removeDialog(DIALOG_SEARCH_HOTSPOT_RUNNING);
			break;
		}
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * May be called from the search thread, so work is only posted to mHandler. A state that is
	 * neither current map nor list state is from a replaced search and only logged.
	 */
	@Override
	public void onSearchHotSpotStateChanged(SearchHotSpotState state) {
		if (LOG_DEBUG) {
			APLog.d(TAG, "onSearchHotSpotStateChanged()");
		}
		if (state != null) {
			if (state == mSearchHotSpotMapState) {
				if (LOG_DEBUG) {
					APLog.d(TAG, "Now: mSearchHotSpotMapState");
				}
				mHandler.post(mUpdateSearchHotSpotMapRunnable);
			} else if (state == mSearchHotSpotListState) {
				if (LOG_DEBUG) {
					APLog.d(TAG, "Now: mSearchHotSpotListState");
				}
				mHandler.post(mUpdateSearchHotSpotListRunnable);
			} else {
				if (LOG_DEBUG) {
					APLog.d(TAG, "Previous");
				}
			}
		}
	}
	
	/**
	 * Without a known fix it only shows a toast. Otherwise it records the fix as processed,
	 * detaches any earlier states, and starts a new state and thread for each mode with the same
	 * fix and mQuanity. Both modes are searched no matter which one is visible.
	 */
	private void refresh() {
		if (LOG_DEBUG) {
			APLog.d(TAG, "refresh()");
		}
		if (mLastKnownLocation == null) {
			Toast.makeText(this, R.string.last_location_unknown,
					Toast.LENGTH_SHORT).show();
		} else {
			mLastProcessedLocation = mLastKnownLocation;

			if (mSearchHotSpotMapState != null) {
				mSearchHotSpotMapState.setListener(null);
			}
			mSearchHotSpotMapState = new SearchHotSpotState();
			mSearchHotSpotMapState.setListener(this);
			new SearchHotSpotThread(this, mSearchHotSpotMapState,
					mLastKnownLocation, null, null, null, mQuanity)
			.start();
			
			if (mSearchHotSpotListState != null) {
				mSearchHotSpotListState.setListener(null);
			}
			mSearchHotSpotListState = new SearchHotSpotState();
			mSearchHotSpotListState.setListener(this);
			new SearchHotSpotThread(this, mSearchHotSpotListState,
					mLastKnownLocation, null, null, null, mQuanity)
			.start();
		}
	}
	
	/**
	 * Loads the markers, sets the map to zoom 18, and wires the list taps and the mode toggle,
	 * starting in map mode. mLastProcessedLocation is null until the first refresh.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (LOG_DEBUG) {
			APLog.d(TAG, "onCreate()");
		}

		super.onCreate(savedInstanceState);

		setContentView(R.layout.nearest_map_activity);

		mResources = getResources();

		// Draw the marker to be used to indicate location on the map.
		mHotSpotMapMarker = getResources()
				.getDrawable(R.drawable.hotspot_default);
		mHotSpotMapMoreMarker = getResources().getDrawable(
				R.drawable.hotspot_multissid);
		mPositionMapMarker = getResources().getDrawable(R.drawable.position);

		// Initialise the MapView.
		mMapView = (MapView) findViewById(R.id.nearest_map_mapview);
		mMapView.getController().setZoom(18);

		mListView = (ListView) findViewById(R.id.nearest_result_listview);
		// Ignores taps beyond the row list or before any search. The widen row raises mQuanity
		// while it is below 3, and rows at "0","0" do nothing. Other rows open a route from the
		// processed fix to the hotspot.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (LOG_DEBUG) {
					APLog.d(TAG, "onItemClick(), position=" + position
							+ ", id=" + id);
				}

				if ((mHotSpotListInfos == null)
						|| (position >= mHotSpotListInfos.size())
						|| (mLastProcessedLocation == null)) {
					return;
				}

				HotSpotInfo hotspotInfo = mHotSpotListInfos.get(position);

				if (hotspotInfo.getHN() == null) {
					if (mQuanity < 3) {
						mQuanity++;
						refresh();
					}
					return;
				}

				if ((hotspotInfo.getLatitude().equals("0"))
						&& (hotspotInfo.getLongitude().equals("0"))) {
					return;
				}

				String query = hotspotInfo.getHotspotName() + ", "
						+ hotspotInfo.getAddress();
				// Arguments follow the placeholders of MAP_ROUTE_PLANNING_URL_FORMAT: the encoded
				// name and address, the hotspot coordinates as strings, the encoded "now location"
				// label, then the processed fix's coordinates as doubles.
				String URL = String.format(
						Constants.MAP_ROUTE_PLANNING_URL_FORMAT,
						URLEncoder.encode(query), hotspotInfo.getLatitude(),
						hotspotInfo.getLongitude(), 
						URLEncoder.encode(mResources.getString(R.string.now_location)),
						mLastProcessedLocation.getLatitude(),
						mLastProcessedLocation.getLongitude());
				if (LOG_DEBUG) {
					APLog.d(TAG, "URL=" + URL);
				}

				// The first intent names a specific maps activity class. If starting it throws,
				// for example when no such activity is installed, a plain browsable VIEW intent
				// for the same URL is tried.
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse(URL));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setClassName("com.google.android.apps.maps",
							"com.google.android.maps.MapsActivity");
					startActivity(intent);
				} catch (Exception e) {
					if (LOG_ERROR) {
						APLog.e(TAG, e.toString());
					}
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
					i.addCategory(Intent.CATEGORY_BROWSABLE);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				}
			}
		});

		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		mLastProcessedLocation = null;

		mRadioMode = (RadioGroup) findViewById(R.id.radiogroup_mode);
		// On a switch it shows one view and hides the other. It then reattaches the listener and
		// processes the now visible mode's pending state, so a search that finished while its mode
		// was hidden is handled right away.
		mRadioMode
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.radio_map) {
							mMapView.setVisibility(View.VISIBLE);
							setListLayoutVisibility(View.GONE);

							if (mSearchHotSpotMapState != null) {
								mSearchHotSpotMapState
										.setListener(NearestMapActivity.this);
								updateSearchHotSpotMap();
							}
						} else {
							mMapView.setVisibility(View.GONE);
							setListLayoutVisibility(View.VISIBLE);

							if (mSearchHotSpotListState != null) {
								mSearchHotSpotListState
										.setListener(NearestMapActivity.this);
								updateSearchHotSpotList();
							}
						}
					}
				});

		mMapView.setVisibility(View.VISIBLE);
		setListLayoutVisibility(View.GONE);
	}

	@Override
	public void onNewIntent(Intent intent) {
		if (LOG_DEBUG) {
			APLog.d(TAG, "onNewIntent()");
		}

		super.onNewIntent(intent);
	}

	@Override
	protected void onStart() {
		if (LOG_DEBUG) {
			APLog.d(TAG, "onStart()");
		}

		super.onStart();
	}

	/**
	 * First it handles the visible mode's pending state, since onPause detached the listeners.
	 * Then it chooses a provider, reads the last known fix, and registers for updates.
	 */
	@Override
	protected void onResume() {
		if (LOG_DEBUG) {
			APLog.d(TAG, "onResume()");
		}

		super.onResume();

		// Only map visible
		if (!isListLayoutVisible()) {
			if (mSearchHotSpotMapState != null) {
				mSearchHotSpotMapState.setListener(this);
				updateSearchHotSpotMap();
			}
		} else {
			if (mSearchHotSpotListState != null) {
				mSearchHotSpotListState.setListener(this);
				updateSearchHotSpotList();
			}
		}

		if (mLocationManager != null) {
			if (!mLocationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER)
					&& !mLocationManager
							.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				Toast.makeText(this, R.string.location_device_disabled,
						Toast.LENGTH_SHORT).show();
			} else {
				// The default Criteria with enabledOnly true returns the best enabled provider. If
				// that is the network provider while there is no connectivity, GPS is used
				// instead.
				Criteria criteria = new Criteria();
				String bestProvider = mLocationManager.getBestProvider(
						criteria, true);
				if ((bestProvider != null)
						&& (bestProvider
								.equals(LocationManager.NETWORK_PROVIDER))
						&& !PlatformUtility.isNetworkAvailable(this)) {
					bestProvider = LocationManager.GPS_PROVIDER;
				}

				// When GPS is the provider but the network provider is enabled and connectivity
				// exists, network updates are also requested with zero time and distance limits,
				// so coarse fixes arrive quickly. Both requests share one listener, and onPause
				// removes them together.
				if ((bestProvider != null)
						&& (bestProvider.equals(LocationManager.GPS_PROVIDER))
						&& mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
						&& PlatformUtility.isNetworkAvailable(this)) {
					mLocationManager.requestLocationUpdates(
							LocationManager.NETWORK_PROVIDER, 0, 0,
							mFineLocationListener);
				}

				mLastKnownLocation = mLocationManager
						.getLastKnownLocation(bestProvider);

				if (mLastKnownLocation == null) {
					Toast.makeText(this, R.string.last_location_unknown,
							Toast.LENGTH_SHORT).show();
				} else {
					// The first resume searches immediately; later resumes only offer a search.
					if (mIsFirst) {
						refresh();
					} else {
						// No new search is offered while a search for the visible mode is still
						// pending; location updates and the showcase below start either way.
						if (!(((mSearchHotSpotMapState != null) && !isListLayoutVisible())
								|| ((mSearchHotSpotListState != null) && isListLayoutVisible()))
								&& ((mLastProcessedLocation == null) || (mLastProcessedLocation
								.distanceTo(mLastKnownLocation) > Constants.LOCATION_UPDATE_MAX_DISTANCE))) {
							showDialog(DIALOG_NEW_LOCATION);
						}
					}
				}

				// Updates from the chosen provider are limited by the GPS min time and distance
				// constants.
				mLocationManager.requestLocationUpdates(bestProvider,
						Constants.GPS_LOCATION_UPDATE_MIN_TIME,
						Constants.GPS_LOCATION_UPDATE_MIN_DISTANCE,
						mFineLocationListener);
				
				// Cleared even when no last known fix was found, so a later fix only triggers the
				// dialog, not an automatic search.
				mIsFirst = false;
			}
		}
		
		// The showcase is shown only on API level ECLAIR_MR1 and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
			showShowcase();
		}
	}

	/**
	 * Detaches both states and drops any posted update runnables, so nothing touches the UI while
	 * paused. It also removes every managed dialog and stops location updates. The states
	 * themselves are kept so onResume can pick them up.
	 */
	@Override
	protected void onPause() {
		if (LOG_DEBUG) {
			APLog.d(TAG, "onPause()");
		}
		if (mSearchHotSpotMapState != null) {
			mSearchHotSpotMapState.setListener(null);
		}
		if (mSearchHotSpotListState != null) {
			mSearchHotSpotListState.setListener(null);
		}
		mHandler.removeCallbacks(mUpdateSearchHotSpotMapRunnable);
		mHandler.removeCallbacks(mUpdateSearchHotSpotListRunnable);
		removeDialog(DIALOG_SEARCH_HOTSPOT_RUNNING);
		removeDialog(DIALOG_SEARCH_HOTSPOT_FAILURE);
		removeDialog(DIALOG_NEW_LOCATION);

		if (mLocationManager != null) {
			mLocationManager.removeUpdates(mFineLocationListener);
		}

		super.onPause();
	}

	@Override
	protected void onStop() {
		if (LOG_DEBUG) {
			APLog.d(TAG, "onStop()");
		}

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (LOG_DEBUG) {
			APLog.d(TAG, "onDestroy()");
		}

		super.onDestroy();
	}

	/**
	 * Counts consecutive volume-down presses in map mode; any other key, or list mode, resets it
	 * to 0. On the tenth press the map animates to a fixed point and shows a toast. An eleventh
	 * press fails the "< 10" check and resets the count to 0. The key is always passed on to
	 * super.
	 */
	private int mVolumnDownNum = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (LOG_DEBUG) {
			APLog.d(TAG, "onKeyDown()");
		}
		// Inset kidding
		if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) && (mVolumnDownNum < 10) && (!isListLayoutVisible())) {
			mVolumnDownNum++;
			if (mVolumnDownNum >= 10) {
				GeoPoint geoPoint = new GeoPoint(24953871, 121165365);
				mMapView.getController().animateTo(geoPoint);
				Toast.makeText(this, getString(R.string.map_kidding_infor),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			mVolumnDownNum = 0;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (LOG_DEBUG) {
			APLog.d(TAG, "onSaveInstanceState()");
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (LOG_DEBUG) {
			APLog.d(TAG, "onActivityResult()");
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Each dialog is built once per id and reused until removeDialog; the progress dialog cannot
	 * be cancelled.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		if (LOG_DEBUG) {
			APLog.d(TAG, "onCreateDialog()");
		}

		Dialog dialog = null;
		AlertDialog.Builder builder;

		switch (id) {
		case DIALOG_SEARCH_HOTSPOT_RUNNING:
			dialog = new ProgressDialog(NearestMapActivity.this);

			((ProgressDialog) dialog).setMessage(mResources
					.getString(R.string.hotspot_searching));
			dialog.setCancelable(false);
			break;

		case DIALOG_SEARCH_HOTSPOT_FAILURE:
			builder = new AlertDialog.Builder(this);
			builder.setMessage(mResources
					.getString(R.string.hotspot_search_failed))
					.setPositiveButton(
							mResources.getString(R.string.ok_button),
							new DialogInterface.OnClickListener() {
								// Clears whichever state, map or list, holds a FAILURE result so a
								// new search can be offered. It then offers one if the device has
								// moved beyond the threshold.
								public void onClick(DialogInterface dialog,
										int id) {
									// Each failed state is cleared, whichever mode is visible,
									// because either search's update can raise this dialog.
									if ((mSearchHotSpotMapState != null)
											&& (mSearchHotSpotMapState.getResult() == SearchHotSpotState.Result.FAILURE)) {
										mSearchHotSpotMapState
												.setListener(null);
										mSearchHotSpotMapState = null;
									}
									if ((mSearchHotSpotListState != null)
											&& (mSearchHotSpotListState.getResult() == SearchHotSpotState.Result.FAILURE)) {
										mSearchHotSpotListState
												.setListener(null);
										mSearchHotSpotListState = null;
									}

									if (mLastProcessedLocation
											.distanceTo(mLastKnownLocation) > Constants.LOCATION_UPDATE_MAX_DISTANCE) {
										showDialog(DIALOG_NEW_LOCATION);
									}
								}
							});
			builder.setCancelable(false);
			dialog = builder.create();
			break;

		case DIALOG_NEW_LOCATION:
			builder = new AlertDialog.Builder(this);
			builder.setMessage(mResources.getString(R.string.new_location_found))
					.setPositiveButton(
							mResources.getString(R.string.update_menu),
							new DialogInterface.OnClickListener() {
								// In map mode it first closes any dialog the overlay has open,
								// then starts new searches for both modes.
								public void onClick(DialogInterface dialog,
										int id) {
									// Only map visible
									if (!isListLayoutVisible()) {
										if (mMapItemizedOverlay != null) {
											mMapItemizedOverlay.dismissDialog();
										}
									}
									
									refresh();
								}
							});
			builder.setNegativeButton(
					mResources.getString(R.string.do_not_update_menu),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
						}
					});
			dialog = builder.create();
			break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (LOG_DEBUG) {
			APLog.d(TAG, "onCreateOptionsMenu()");
		}

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.nearest_map_activity, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (LOG_DEBUG) {
			APLog.d(TAG, "onPrepareOptionsMenu()");
		}

		// Refresh is enabled only when no map search is pending, a fix is known, and either
		// nothing has been processed or the fix has moved beyond LOCATION_UPDATE_MAX_DISTANCE.
		// Only the map state is checked, whichever mode is visible.
		menu.findItem(R.id.nearest_map_menu_refresh).setEnabled(false);
		if ((mSearchHotSpotMapState == null)
				&& (mLastKnownLocation != null)
				&& ((mLastProcessedLocation == null) || (mLastProcessedLocation
						.distanceTo(mLastKnownLocation) > Constants.LOCATION_UPDATE_MAX_DISTANCE))) {
			menu.findItem(R.id.nearest_map_menu_refresh).setEnabled(true);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (LOG_DEBUG) {
			APLog.d(TAG, "onOptionsItemSelected()");
		}

		boolean result = true;

		switch (item.getItemId()) {
		case R.id.nearest_map_menu_refresh:
			refresh();
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	/**
	 * Kept across resumes, so the showcase view is inserted once and later only shown again.
	 */
	private ShowcaseView mSv;
	private ShowcaseView.ConfigOptions co;

	/**
	 * Acts only when the stored showcase id is 3, centring the highlight on the screen. When it is
	 * hidden, the id moves to 4 and is saved, and a broadcast asks for a switch to the information
	 * tab page. With the id at 4, later resumes show nothing.
	 */
	private void showShowcase() {
		co = new ShowcaseView.ConfigOptions();
		co.block = true;
		co.hideOnClickOutside = false;
		co.showcaseId = SettingUtility.getShowcaseViewId(this);
		if (co.showcaseId == 3) {
			OnShowcaseEventListener OSEvListner = new OnShowcaseEventListener() {
				@Override
				public void onShowcaseViewHide(ShowcaseView showcaseView) {
					// Reads co, which is replaced on every call, so it sees the id of the most
					// recent configuration.
					switch(co.showcaseId) {
					case 3:
						co.showcaseId = 4;
						SettingUtility.setShowcaseViewId(
								NearestMapActivity.this, co.showcaseId);
						
						sendBroadcast(
								new Intent(Constants.BROADCAST_MESSAGE_TAB_NEED_CHANGED)
								.putExtra(Constants.BROADCAST_EXTRA_TAB_INDEX, Constants.TAB_PAGE_INFOR));
						break;
					}
				}
				
				@Override
				public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
				}

				@Override
				public void onShowcaseViewShow(ShowcaseView showcaseView) {
				}
			};
			if (mSv == null) {
				mSv = ShowcaseView.insertShowcaseView(
						PlatformUtility
						.getDisplayWidth(this)/2,
					PlatformUtility
						.getDisplayHeight(this)/2,
					this,
					R.string.showcase_go_map,
					R.string.showcase_go_map_summary,
					co);
				mSv.setScaleMultiplier(1.0f);
				mSv.setOnShowcaseEventListener(OSEvListner);
			} else {
				mSv.show();
			}
		}
	}
}
