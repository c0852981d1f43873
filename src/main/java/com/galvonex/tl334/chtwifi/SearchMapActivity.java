/*
 * Shows the hotspots that a search finds for a postcode, county and township on a Google map,
 * along with the device's current position. Each search runs on a SearchHotSpotThread that is
 * given a SearchHotSpotState, and the activity listens to that state. State changes are posted to
 * a handler, and updateSearchHotSpot draws the results once the search succeeds.
 * mSearchHotSpotState stays set from refresh() until a result is handled or a failure is
 * acknowledged. While it is set, no new-location prompt or menu refresh is offered. onPause stops
 * location updates and detaches the listener, and onResume reattaches it and replays the current
 * state.
 */
package com.galvonex.tl334.chtwifi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.galvonex.tl334.chtwifi.action.SearchHotSpotListener;
import com.galvonex.tl334.chtwifi.action.SearchHotSpotState;
import com.galvonex.tl334.chtwifi.action.SearchHotSpotThread;
import com.galvonex.tl334.chtwifi.data.HotSpotInfo;
import com.galvonex.tl334.chtwifi.utility.APLog;
import com.galvonex.tl334.chtwifi.utility.PlatformUtility;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.ArrayList;
import java.util.List;

public class SearchMapActivity extends MapActivity implements SearchHotSpotListener
{
	private static final String TAG = SearchMapActivity.class.getSimpleName();

	/**
	 * Ids for showDialog/removeDialog; onCreateDialog builds the matching dialog for each.
	 */
	private static final int DIALOG_SEARCH_HOTSPOT_RUNNING = 1;
	private static final int DIALOG_SEARCH_HOTSPOT_FAILURE = 2;
	private static final int DIALOG_NEW_LOCATION = 3;

	private MapView mMapView;
	private MapItemizedOverlay mMapItemizedOverlay;
	private Drawable mHotSpotMapMarker;
	private Drawable mHotSpotMapMoreMarker;
	private Drawable mPositionMapMarker;
	private Resources mResources;

	/**
	 * Results of the last successful search; setMapView drops entries at 0,0 from this list in
	 * place.
	 */
	private ArrayList<HotSpotInfo> mHotSpotInfos;
	
	/**
	 * Search keys taken from the launching intent and passed unchanged to every
	 * SearchHotSpotThread.
	 */
	private String mPostCode;
	private String mCounty;
	private String mTownship;

	/**
	 * Non-null while a search is running or its failure has not yet been acknowledged; several
	 * checks use null to mean "idle".
	 */
	private SearchHotSpotState mSearchHotSpotState;

	private LocationManager mLocationManager;
	/**
	 * Newest fix from the location provider, compared against mLastProcessedLocation to decide
	 * whether to offer a new search.
	 */
	private Location mLastKnownLocation;
	/**
	 * The fix the current or last search used; null until the first refresh, so the first known
	 * fix always counts as new.
	 */
	private Location mLastProcessedLocation;

	private final Runnable mUpdateSearchHotSpotRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			if (Constants.LOG_DEBUG)
				APLog.d(TAG, "mUpdateGetPostCodeRunnable.run()");

			// The state can be cleared between posting and running, and updateSearchHotSpot
			// dereferences it.
			if (mSearchHotSpotState != null)
				updateSearchHotSpot();
		}
	};

	private final LocationListener mFineLocationListener = new LocationListener()
	{
		@Override
		public void onLocationChanged(Location location)
		{
			if (Constants.LOG_DEBUG)
				APLog.d(TAG, "onLocationChanged()");

			// A null update keeps the previous fix, so the distance test still runs against it.
			if (location != null)
				mLastKnownLocation = location;

			// Offers a new search only when idle and the fix has moved more than
			// LOCATION_UPDATE_MAX_DISTANCE metres from the searched location.
			if (
			mSearchHotSpotState == null && mLastKnownLocation != null && (mLastProcessedLocation == null || mLastProcessedLocation.distanceTo(mLastKnownLocation) > Constants.LOCATION_UPDATE_MAX_DISTANCE))
			{
				showDialog(DIALOG_NEW_LOCATION);
			}
		}

		@Override
		public void onProviderDisabled(String provider)
		{
			if (Constants.LOG_DEBUG)
				APLog.d(TAG, "onProviderDisabled()");
		}

		@Override
		public void onProviderEnabled(String provider)
		{
			if (Constants.LOG_DEBUG)
				APLog.d(TAG, "onProviderEnabled()");
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)
		{
			if (Constants.LOG_DEBUG)
				APLog.d(TAG, "onStatusChanged()");
		}

	};

	/**
	 * Created with the activity, so posted runnables run on the thread that built it, where views
	 * and dialogs can be touched.
	 */
	private final Handler mHandler = new Handler();

	/**
	 * True until the first onResume, which starts the initial search.
	 */
	private boolean mIsFirst = true;

	/**
	 * Volume-down presses so far; stops at 10 and is never reset.
	 */
	private int mVolumnDownNum = 0;

	@Override
	protected boolean isRouteDisplayed()
	{
		// MapActivity requires this; no route is ever drawn here.
		return false;
	}

	private void setMapView()
	{
		if (Constants.LOG_DEBUG)
			APLog.d(TAG, "setMapMarker()");

		if (mHotSpotInfos != null)
		{
			// Walks backwards so that removing an entry never shifts an index still to be visited.
			for (int i = mHotSpotInfos.size()-1; i >= 0; i--)
			{
				// Only the exact string "0" for both coordinates is dropped; a value such as "0.0"
				// stays and is plotted.
				if (mHotSpotInfos.get(i).getLatitude().equals("0") && mHotSpotInfos.get(i).getLongitude().equals("0"))
				{
					mHotSpotInfos.remove(i);
				}
			}
			
			List<Overlay> mapOverlays = mMapView.getOverlays();
			// Old markers are removed before the new overlay is built, so a refresh replaces the
			// map's contents rather than adding to them.
			mapOverlays.clear();
			mMapView.postInvalidate();
			System.gc();

			// The default marker applies to every item that does not set its own.
			mMapItemizedOverlay = new MapItemizedOverlay(mHotSpotMapMarker, this);

			if (mLastProcessedLocation != null)
			{
				mMapItemizedOverlay.setLocation(mLastProcessedLocation);

				// GeoPoint takes integer microdegrees, e.g. latitude 25.0330 becomes 25033000; the
				// cast truncates toward zero.
				GeoPoint point = new GeoPoint((int) (mLastProcessedLocation.getLatitude() * 1000000), (int) (mLastProcessedLocation.getLongitude() * 1000000));
				PositionOverlayItem positionOverlayitem = new PositionOverlayItem(
																point, 
																mResources.getString(R.string.now_location), 
																"");
				positionOverlayitem.setMapMarker(mPositionMapMarker);
				mMapItemizedOverlay.addOverlay(positionOverlayitem);

				// With no hotspots the map centers on the user; otherwise the first hotspot below
				// takes the center.
				if (mHotSpotInfos == null || mHotSpotInfos.size() <= 0)
				{
					mMapView.getController().animateTo(point);
				}
			}

			int displayNum = mHotSpotInfos.size();
			// Caps the markers at 100; the remaining results stay in mHotSpotInfos but are not
			// drawn, and a toast says so.
			if (displayNum > 100)
			{
				String msg = getString(R.string.map_mode_only_display_100_element);
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();

				displayNum = 100;
			}

			for (int i = 0; i < displayNum; i++)
			{
				HotSpotInfo hotSpotInfo = mHotSpotInfos.get(i);
				double latitude = Double.parseDouble(hotSpotInfo.getLatitude());
				double longitude = Double.parseDouble(hotSpotInfo.getLongitude());

				GeoPoint point = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
				if (i == 0)
				{
					mMapView.getController().animateTo(point);
				}

				HotSpotOverlayItem hotSpotOverlayitem = new HotSpotOverlayItem(
															point,
															hotSpotInfo.getHotspotName(),
															hotSpotInfo.getAddress());
				// The item receives its own HotSpotInfo built by the copy constructor, not the
				// list entry itself.
				hotSpotOverlayitem.setHotSpotInfo(new HotSpotInfo(hotSpotInfo));
				if (hotSpotInfo.getMultissid() != null)
				{
					// Hotspots whose multissid contains either of the two listed Wi-Fi types use
					// the alternate marker.
					if (
					hotSpotInfo.getMultissid().contains(Constants.WIFI_TYPE_ITAIWAN) || hotSpotInfo.getMultissid().contains(Constants.WIFI_TYPE_TPEFREE))
					{
						hotSpotOverlayitem.setMapMarker(mHotSpotMapMoreMarker);
					}
				}
				mMapItemizedOverlay.addOverlay(hotSpotOverlayitem);
			}

			// The overlay is added only after all items are in it.
			mapOverlays.add(mMapItemizedOverlay);

			mMapView.postInvalidate();
			System.gc();
		}
	}

	private void updateSearchHotSpot()
	{
		if (Constants.LOG_DEBUG)
			APLog.d(TAG, "updateSearchHotSpot()");

		// Any state other than RUNNING or FINISHED leaves the screen unchanged.
		switch (mSearchHotSpotState.getState())
		{
		case RUNNING:
			showDialog(DIALOG_SEARCH_HOTSPOT_RUNNING);
			break;
		case FINISHED:
			switch (mSearchHotSpotState.getResult())
			{
			case SUCCESS:
				// A successful search may still return null or an empty list; it then gets a toast
				// and setMapView draws the position only.
				mHotSpotInfos = mSearchHotSpotState.getResultData();
				if (mHotSpotInfos == null || mHotSpotInfos.size() <= 0)
				{
					Toast.makeText(this, R.string.no_hotspot_found, Toast.LENGTH_SHORT).show();
				}

				setMapView();

				// Checks whether the device moved during the search and, if so, offers another
				// search at once.
				if (
				mLastKnownLocation != null && (mLastProcessedLocation == null || mLastProcessedLocation.distanceTo(mLastKnownLocation) > Constants.LOCATION_UPDATE_MAX_DISTANCE))
				{
					showDialog(DIALOG_NEW_LOCATION);
				}

				// Detaching and clearing marks the activity idle, which re-enables the refresh
				// menu and new-location prompts.
				mSearchHotSpotState.setListener(null);
				mSearchHotSpotState = null;

				break;
			case FAILURE:
				// The state is kept on failure; the dialog's OK button clears it.
				showDialog(DIALOG_SEARCH_HOTSPOT_FAILURE);
				break;
			}

			// Runs for both success and failure, so the progress dialog never outlives a finished
			// search.
			removeDialog(DIALOG_SEARCH_HOTSPOT_RUNNING);
			break;
		}
	}

	@Override
	public void onSearchHotSpotStateChanged(SearchHotSpotState searchHotSpotState)
	{
		if (Constants.LOG_DEBUG)
			APLog.d(TAG, "OnGetPostCodeStateChanged()");

		// An identity check ignores callbacks from an older state that a later refresh() has
		// replaced.
		if (searchHotSpotState != null && searchHotSpotState == mSearchHotSpotState)
		{
			if (Constants.LOG_DEBUG)
				APLog.d(TAG, "Now");

			// Posted instead of called, so updateSearchHotSpot runs on the handler's thread.
			mHandler.post(mUpdateSearchHotSpotRunnable);
		}
		else
		{
			if (Constants.LOG_DEBUG)
				APLog.d(TAG, "Previous");
		}
	}

	private void refresh()
	{
		if (Constants.LOG_DEBUG)
			APLog.d(TAG, "refresh()");

		// Records the searched location first, so later distance checks measure from it, even if
		// it is null.
		mLastProcessedLocation = mLastKnownLocation;

		if (mSearchHotSpotState != null)
			mSearchHotSpotState.setListener(null);

		mSearchHotSpotState = new SearchHotSpotState();
		mSearchHotSpotState.setListener(this);

		new SearchHotSpotThread(
										this,
										mSearchHotSpotState, 
										mLastKnownLocation,
										mPostCode,
										mCounty,
										mTownship,
										0).start();
	}

	/**
	 * Finishes when no postcode was supplied; the rest of setup still runs in this call.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		if (Constants.LOG_DEBUG)
			APLog.d(TAG, "onCreate()");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_map_activity);

		Intent intent = getIntent();
		mPostCode = intent.getStringExtra(Constants.INTENT_EXTRA_STRING_POSTCODE);
		mTownship = intent.getStringExtra(Constants.INTENT_EXTRA_STRING_TOWNSHIP);
		mCounty = intent.getStringExtra(Constants.INTENT_EXTRA_STRING_COUNTY);
		if (mPostCode == null || mPostCode.length() <= 0)
		{
			finish();
		}

		mResources = getResources();

		mHotSpotMapMarker = getResources().getDrawable(R.drawable.hotspot_default);
		mHotSpotMapMoreMarker = getResources().getDrawable(R.drawable.hotspot_multissid);
		mPositionMapMarker = getResources().getDrawable(R.drawable.position);

		mMapView = (MapView) findViewById(R.id.search_map_mapview);
		// Fixed starting zoom; later searches pan the map but do not change the zoom.
		mMapView.getController().setZoom(18);
		
		mLocationManager = (LocationManager)getSystemService(LOCATION_SERVICE);
		mLastProcessedLocation = null;
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		if (Constants.LOG_DEBUG)
			APLog.d(TAG, "onNewIntent()");

		super.onNewIntent(intent);
	}

	@Override
	protected void onStart()
	{
		if (Constants.LOG_DEBUG)
			APLog.d(TAG, "onStart()");

		super.onStart();
	}

	@Override
	protected void onResume()
	{
		if (Constants.LOG_DEBUG)
			APLog.d(TAG, "onResume()");

		super.onResume();

		if (mSearchHotSpotState != null)
		{
			// Reattaches the listener dropped in onPause and replays the current state, because
			// changes made while paused were not posted.
			mSearchHotSpotState.setListener(this);

			updateSearchHotSpot();
		}

		if (mLocationManager != null)
		{
			Criteria criteria = new Criteria();
			// An empty Criteria with enabledOnly true picks among enabled providers and returns
			// null when every one is disabled.
			String mBestProvider = mLocationManager.getBestProvider(criteria, true);
			if (mBestProvider != null)
			{
				// The network provider is useless without connectivity, so GPS is tried instead.
				if (
				mBestProvider.equals(LocationManager.NETWORK_PROVIDER) && !PlatformUtility.isNetworkAvailable(this))
				{
					mBestProvider = LocationManager.GPS_PROVIDER;
				}
			}

			if (
			mBestProvider != null && mBestProvider.equals(LocationManager.GPS_PROVIDER))
			{
				// While GPS is the main source, network fixes are also requested with no time or
				// distance limit, so a rough position can come quickly.
				if (
				mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && PlatformUtility.isNetworkAvailable(this))
				{
					mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
					                                        0,
					                                        0,
					                                        mFineLocationListener);
				}
			}

			// With every provider disabled there is no provider to ask, and no fix.
			mLastKnownLocation = (mBestProvider == null) ? null : mLocationManager.getLastKnownLocation(mBestProvider);

			// The first resume always searches. A later resume during a running search offers no
			// new search, but still registers location updates.
			if (mIsFirst)
			{
				refresh();
			}
			else if (
			mSearchHotSpotState == null && mLastKnownLocation != null && (mLastProcessedLocation == null || mLastProcessedLocation.distanceTo(mLastKnownLocation) > Constants.LOCATION_UPDATE_MAX_DISTANCE))
			{
				showDialog(DIALOG_NEW_LOCATION);
			}

			mIsFirst = false;

			// These updates feed mFineLocationListener, which may show the new-location prompt.
			if (mBestProvider != null)
			{
				mLocationManager.requestLocationUpdates(mBestProvider,
				                                        Constants.GPS_LOCATION_UPDATE_MIN_TIME,
				                                        Constants.GPS_LOCATION_UPDATE_MIN_DISTANCE,
				                                        mFineLocationListener);
			}
		}
	}

	@Override
	protected void onPause()
	{
		if (Constants.LOG_DEBUG)
			APLog.d(TAG, "onPause()");

		// Detaches first so a state change while paused posts nothing, then drops anything already
		// posted.
		if (mSearchHotSpotState != null)
			mSearchHotSpotState.setListener(null);
		mHandler.removeCallbacks(mUpdateSearchHotSpotRunnable);
		// Dialogs are removed rather than dismissed so onCreateDialog builds them fresh; onResume
		// shows them again from the replayed state.
		removeDialog(DIALOG_SEARCH_HOTSPOT_RUNNING);
		removeDialog(DIALOG_SEARCH_HOTSPOT_FAILURE);
		removeDialog(DIALOG_NEW_LOCATION);

		if (mLocationManager != null)
		{
			mLocationManager.removeUpdates(mFineLocationListener);
		}

		super.onPause();
	}

	@Override
	protected void onStop()
	{
		if (Constants.LOG_DEBUG)
			APLog.d(TAG, "onStop()");

		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		if (Constants.LOG_DEBUG)
			APLog.d(TAG, "onDestroy()");

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (Constants.LOG_DEBUG)
			APLog.d(TAG, "onKeyDown()");

		// Pressing volume down ten times switches the map to satellite view
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
		{
			if (mVolumnDownNum < 10)
			{
				mVolumnDownNum++;
				if (mVolumnDownNum >= 10)
				{
					mMapView.setSatellite(true);
				}
			}
		}

		// The key is always passed on, so volume down keeps its normal effect.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		if (Constants.LOG_DEBUG)
			APLog.d(TAG, "onSaveInstanceState()");

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		if (Constants.LOG_DEBUG)
			APLog.d(TAG, "onActivityResult()");

		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		if (Constants.LOG_DEBUG)
			APLog.d(TAG, "onCreateDialog()");

		Dialog dialog = null;
		switch (id)
		{
		case DIALOG_SEARCH_HOTSPOT_RUNNING:
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog).setMessage(mResources.getString(R.string.hotspot_searching));
			// Not cancelable, so it closes only through removeDialog when the search finishes or
			// the activity pauses.
			dialog.setCancelable(false);
			break;
		case DIALOG_SEARCH_HOTSPOT_FAILURE:
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(mResources.getString(R.string.hotspot_search_failed));
			builder.setPositiveButton(mResources.getString(R.string.ok_button), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int id)
				{
					// Acknowledging the failure returns the activity to idle, then checks for a
					// new location as on success.
					mSearchHotSpotState.setListener(null);
					mSearchHotSpotState = null;

					if (
					mLastKnownLocation != null && (mLastProcessedLocation == null || mLastProcessedLocation.distanceTo(mLastKnownLocation) > Constants.LOCATION_UPDATE_MAX_DISTANCE))
					{
						showDialog(DIALOG_NEW_LOCATION);
					}
				}
			});
			builder.setCancelable(false);
			dialog = builder.create();

			break;
		}
		case DIALOG_NEW_LOCATION:
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(mResources.getString(R.string.new_location_found));
			builder.setPositiveButton(mResources.getString(R.string.update_menu), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int id)
				{
					if (mMapItemizedOverlay != null)
					{
						// The overlay's own dialog is closed before refresh() starts a new search.
						mMapItemizedOverlay.dismissDialog();
					}
					refresh();
				}
			});
			// A null listener only closes the dialog; mLastProcessedLocation is unchanged, so a
			// later fix can prompt again.
			builder.setNegativeButton(mResources.getString(R.string.do_not_update_menu), null);
			dialog = builder.create();
			break;
		}
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		if (Constants.LOG_DEBUG)
			APLog.d(TAG, "onCreateOptionsMenu()");

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.search_map_activity, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		if (Constants.LOG_DEBUG)
			APLog.d(TAG, "onPrepareOptionsMenu()");

		// Disabled by default and enabled only under the same idle, moved-far-enough test the
		// prompts use.
		menu.findItem(R.id.search_map_menu_refresh).setEnabled(false);

		if (
		mSearchHotSpotState == null && mLastKnownLocation != null && (mLastProcessedLocation == null || mLastProcessedLocation.distanceTo(mLastKnownLocation) > Constants.LOCATION_UPDATE_MAX_DISTANCE))
		{
			menu.findItem(R.id.search_map_menu_refresh).setEnabled(true);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (Constants.LOG_DEBUG)
			APLog.d(TAG, "onOptionsItemSelected()");

		boolean bReturn = false;
		switch (item.getItemId())
		{
		case R.id.search_map_menu_refresh:
			// Starts a search from the latest fix; the menu item is enabled only when that search
			// would be allowed.
			refresh();
			bReturn = true;
			break;
		default:
			bReturn = super.onOptionsItemSelected(item);
			break;
		}

		return bReturn;
	}
}
