/*
 * Lets the user pick a county and township or type a postcode, then passes that area and the
 * device's last fix to a search thread and lists the results with route links and a map view. At
 * first resume, a worker thread loads a postcode table. Its state object reports back through a
 * listener, and each callback is posted through mHandler before updateGetPostCode fills the
 * spinners and enables the search button. Searches follow the same pattern with SearchHotSpotState
 * and updateSearchHotSpot. mLastProcessedLocation holds the fix used for the last search, and the
 * activity offers a refresh whenever the newest fix drifts past LOCATION_UPDATE_MAX_DISTANCE from
 * it. onPause detaches listeners, pending posts, dialogs and location updates, and onResume
 * reattaches them or replays their state.
 */
package com.galvonex.tl334.chtwifi;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galvonex.tl334.chtwifi.action.GetPostCodeListener;
import com.galvonex.tl334.chtwifi.action.GetPostCodeState;
import com.galvonex.tl334.chtwifi.action.GetPostCodeThread;
import com.galvonex.tl334.chtwifi.action.SearchHotSpotListener;
import com.galvonex.tl334.chtwifi.action.SearchHotSpotState;
import com.galvonex.tl334.chtwifi.action.SearchHotSpotThread;
import com.galvonex.tl334.chtwifi.data.HotSpotInfo;
import com.galvonex.tl334.chtwifi.data.PostCodeInfo;
import com.galvonex.tl334.chtwifi.utility.APLog;
import com.galvonex.tl334.chtwifi.utility.PlatformUtility;
import com.galvonex.tl334.chtwifi.view.HotSpotAdapter;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * One activity holds two screens, switched by visibility: the input form (mInputLayout) and the
 * result views (list, empty text, menu button). Both background tasks report to it through the two
 * listener interfaces.
 */
@TargetApi(Build.VERSION_CODES.DONUT)
public class SearchActivity extends Activity implements
        GetPostCodeListener, SearchHotSpotListener {
    private final static String TAG = SearchActivity.class.getSimpleName();

    /**
     * Ids of the managed dialogs that onCreateDialog builds and that showDialog and removeDialog
     * address; they only need to be distinct.
     */
    private final static int DIALOG_SEARCH_HOTSPOT_RUNNING = 1;
    private final static int DIALOG_SEARCH_HOTSPOT_FAILURE = 2;
    private final static int DIALOG_GET_POSTCODE_RUNNING = 3;
    private final static int DIALOG_GET_POSTCODE_FAILURE = 4;
    private final static int DIALOG_NEW_LOCATION = 5;

    private Resources mResources;
    private LinearLayout mInputLayout;
    private Spinner mCountySpinner;
    private Spinner mTownshipSpinner;
    private EditText mPostCodeEditText;
    private Button mActionButton;
    private ListView mListView;
    private TextView mEmptyListView;
    /**
     * On-screen button that opens the context menu anchored to mEmptyListView. It is shown only
     * from Honeycomb on, so older devices rely on the options menu instead.
     */
    private Button mMenuItem;

    /**
     * Set from the start of a postcode load until the load succeeds or its failure dialog is
     * acknowledged. onResume uses null versus non-null to tell a load in flight from one not yet
     * started.
     */
    private GetPostCodeState mGetPostCodeState;
    /**
     * Postcode rows from the load. The spinner builders and both lookups in the search button scan
     * this list from the start.
     */
    private ArrayList<PostCodeInfo> mPostCodeInfos;
    /**
     * Rows of the last successful search, never left null after one, since an empty or missing
     * result is replaced by an empty list.
     */
    private ArrayList<HotSpotInfo> mHotSpotInfos;
    /**
     * Set while a search runs or its failure is unacknowledged. The search button, the location
     * listener and the refresh menu item treat non-null as busy.
     */
    private SearchHotSpotState mSearchHotSpotState;

    /**
     * Criteria of the current search, handed to the search thread by refresh and to the map screen
     * by both menus.
     */
    private String mCounty;
    private String mTownship;
    private String mPostCode;

    private LocationManager mLocationManager;
    /**
     * Newest fix. The location listener and the click path keep the previous fix when a null one
     * arrives.
     */
    private Location mLastKnownLocation;
    /**
     * Fix that the last search used, copied in refresh. It is the reference for every new-location
     * check and the origin of route links.
     */
    private Location mLastProcessedLocation;

    /**
     * Shows or hides the whole result area at once. getOutputLayoutVisibility reads it back as
     * "results are on screen".
     */
    private void setOutputLayoutVisibility(final int visibility) {
        if (Constants.LOG_DEBUG) {
            APLog.d(TAG, "setOutputLayoutVisibility()");
        }
        mListView.setVisibility(visibility);
        mEmptyListView.setVisibility(visibility);
        // The menu button follows the result area only from Honeycomb (API 11) on; below that it
        // stays GONE whatever is passed.
        mMenuItem.setVisibility((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) ? visibility : View.GONE);
    }

    private boolean getOutputLayoutVisibility() {
        if (Constants.LOG_DEBUG) {
            APLog.d(TAG, "getOutputLayoutVisibility()");
        }
        // True if either the list or the empty text is visible. setListView can hide the list
        // alone while the empty text stays up, so both views are checked.
        return (mEmptyListView.getVisibility() == View.VISIBLE || mListView.getVisibility() == View.VISIBLE);
    }

    /**
     * Applies the postcode task's state on the UI thread. It runs from the posted runnable and is
     * replayed from onResume. While running it shows a progress dialog. On success it fills the
     * county spinner, whose selection in turn fills the township spinner. On failure it shows a
     * dialog that keeps the state until it is acknowledged.
     */
    private void updateGetPostCode() {
        if (Constants.LOG_DEBUG) {
            APLog.d(TAG, "updateGetPostCode()");
        }
        switch (mGetPostCodeState.getState()) {
            case RUNNING:

                // After onPause has removed all dialogs, a replay from onResume brings the
                // progress dialog back while the load is still running.
                showDialog(DIALOG_GET_POSTCODE_RUNNING);
                break;

            case FINISHED:

                switch (mGetPostCodeState.getResult()) {
                    case SUCCESS:

                        mPostCodeInfos = mGetPostCodeState.getResultData();
                        if (Constants.LOG_DEBUG) {
                            APLog.d(TAG, "postcode size=" + mPostCodeInfos.size());
                        }

                        // Counties are gathered in order of first appearance, with duplicates and
                        // null counties skipped by a linear scan; rows A, B, A, C give the list A,
                        // B, C.
                        ArrayList<String> countyList = new ArrayList<String>();
                        PostCodeInfo postCodeInfo;
                        String county;
                        boolean isExisted;
                        for (int i = 0; (i < mPostCodeInfos.size()); i++) {
                            postCodeInfo = mPostCodeInfos.get(i);
                            county = postCodeInfo.getCounty();
                            if (county != null) {
                                isExisted = false;
                                for (String value : countyList) {
                                    if (value.equals(county)) {
                                        isExisted = true;
                                        break;
                                    }
                                }
                                if (!isExisted) {
                                    countyList.add(county);
                                }
                            }
                        }
                        if (Constants.LOG_DEBUG) {
                            APLog.d(TAG, "counties size=" + countyList.size());
                        }

                        ArrayAdapter<String> countyAdapter = new ArrayAdapter<String>(
                                this, android.R.layout.simple_spinner_item, countyList);
                        countyAdapter
                                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        // Every county selection rebuilds the township adapter and its listener
                        // from mPostCodeInfos, so the township spinner only offers townships of
                        // the chosen county.
                        mCountySpinner.setAdapter(countyAdapter);
                        mCountySpinner
                                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent,
                                                               View view, int position, long id) {
                                        mCounty = parent.getSelectedItem().toString();

                                        ArrayList<String> townshipList = new ArrayList<String>();
                                        PostCodeInfo postCodeInfo;
                                        String county;
                                        String township;
                                        boolean isExisted;
                                        // Keeps townships of rows whose county equals the
                                        // selection, deduplicated in first-seen order; with rows
                                        // (A, x), (B, y), (A, z), (A, x), choosing A yields x, z.
                                        for (int i = 0; (i < mPostCodeInfos.size()); i++) {
                                            postCodeInfo = mPostCodeInfos.get(i);
                                            county = postCodeInfo.getCounty();
                                            township = postCodeInfo.getTownship();
                                            if (county != null
                                                    && mCounty.equals(county)) {
                                                isExisted = false;
                                                for (String value : townshipList) {
                                                    if (value.equals(township)) {
                                                        isExisted = true;
                                                        break;
                                                    }
                                                }
                                                if (!isExisted) {
                                                    townshipList.add(township);
                                                }
                                            }
                                        }
                                        if (Constants.LOG_DEBUG) {
                                            APLog.d(TAG, "townships size=" + townshipList.size());
                                        }

                                        ArrayAdapter<String> townshipAdapter = new ArrayAdapter<String>(
                                                SearchActivity.this, android.R.layout.simple_spinner_item,
                                                townshipList);
                                        townshipAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                        mTownshipSpinner
                                                .setAdapter(townshipAdapter);
                                        mTownshipSpinner
                                                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                    @Override
                                                    public void onItemSelected(
                                                            AdapterView<?> parent,
                                                            View view, int position, long id) {
                                                        // mTownship tracks the spinner, but the search
                                                        // button reads both spinners again when clicked.
                                                        mTownship = parent
                                                                .getSelectedItem().toString();
                                                    }

                                                    @Override
                                                    public void onNothingSelected(AdapterView<?> arg0) {
                                                    }
                                                });
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> arg0) {
                                    }
                                });

                        // The button starts disabled in onCreate and is enabled only here, so a
                        // search can never start before the postcode list exists.
                        mActionButton.setEnabled(true);

                        // Detaching and dropping the state marks the load as done. A later
                        // onResume then sees a filled mPostCodeInfos and starts no new load.
                        mGetPostCodeState.setListener(null);
                        mGetPostCodeState = null;
                        break;

                    case FAILURE:

                        // The state is kept here, so a replay from onResume shows this dialog
                        // again until its OK button clears the state.
                        showDialog(DIALOG_GET_POSTCODE_FAILURE);
                        break;
                }
                // Runs for both outcomes of a finished load, so the progress dialog never outlives
                // the task.
                removeDialog(DIALOG_GET_POSTCODE_RUNNING);

                break;
        }
    }

    /**
     * Applies the search task's state on the UI thread. It mirrors updateGetPostCode: progress
     * while running, and a failure dialog that keeps the state until acknowledged. On success it
     * switches to the result screen, lists the rows and may offer a newer location.
     */
    private void updateSearchHotSpot() {
        if (Constants.LOG_DEBUG) {
            APLog.d(TAG, "updateSearchHotSpot()");
        }
        switch (mSearchHotSpotState.getState()) {
            case RUNNING:

                showDialog(DIALOG_SEARCH_HOTSPOT_RUNNING);
                break;

            case FINISHED:

                switch (mSearchHotSpotState.getResult()) {
                    case SUCCESS:

                        // Success swaps the input form for the results. The Back key in onKeyDown
                        // swaps them back.
                        mInputLayout.setVisibility(View.GONE);
                        setOutputLayoutVisibility(View.VISIBLE);

                        mHotSpotInfos = mSearchHotSpotState.getResultData();
                        // A null or empty result becomes an empty list, so later size checks and
                        // the adapter never see null.
                        if ((mHotSpotInfos == null)
                                || (mHotSpotInfos.size() <= 0)) {
                            mHotSpotInfos = new ArrayList<HotSpotInfo>();
                        }

                        if (mHotSpotInfos.size() <= 0) {
                            mEmptyListView.setText(R.string.no_hotspot_found);
                        }

                        // Offers a refresh when the fix changed while the search ran. For example,
                        // with fixes 120 m apart (Location.distanceTo is in metres), the dialog
                        // appears only if LOCATION_UPDATE_MAX_DISTANCE is below 120.
                        if ((mLastKnownLocation != null)
                                && ((mLastProcessedLocation == null)
                                || (mLastProcessedLocation
                                .distanceTo(mLastKnownLocation) > Constants.LOCATION_UPDATE_MAX_DISTANCE))) {
                            showDialog(DIALOG_NEW_LOCATION);
                        }

                        // The empty text was set just above, so setListView only has to choose
                        // which of the two views stays visible.
                        setListView();

                        // Clearing the state frees the search button and lets the location
                        // listener and the refresh item act again.
                        mSearchHotSpotState.setListener(null);
                        mSearchHotSpotState = null;
                        break;

                    case FAILURE:

                        // The state stays set, so no new search can start until this dialog's OK
                        // button clears it.
                        showDialog(DIALOG_SEARCH_HOTSPOT_FAILURE);
                        break;
                }
                // Like the postcode path, the progress dialog is removed for both outcomes.
                removeDialog(DIALOG_SEARCH_HOTSPOT_RUNNING);
                break;
        }
    }

    /**
     * Posted from the state callback. The state can be cleared between the post and the run, so
     * the null check guards updateGetPostCode, which dereferences it.
     */
    private final Runnable mUpdateGetPostCodeRunnable = new Runnable() {
        @Override
        public void run() {
            if (Constants.LOG_DEBUG) {
                APLog.d(TAG, "mUpdateGetPostCodeRunnable.run()");
            }
            if (mGetPostCodeState != null) {
                updateGetPostCode();
            }
        }
    };

    @Override
    public void OnGetPostCodeStateChanged(GetPostCodeState state) {
        if (Constants.LOG_DEBUG) {
            APLog.d(TAG, "onGetPostCodeStateChanged()");
        }
        // Only callbacks from the current state object are acted on. A state replaced or dropped
        // earlier may still report, and its news is just logged.
        if ((state != null) && (state == mGetPostCodeState)) {
            if (Constants.LOG_DEBUG) {
                APLog.d(TAG, "Now");
            }
            // Posting through mHandler, which was built with the activity, moves the UI work off
            // whichever thread fired the callback.
            mHandler.post(mUpdateGetPostCodeRunnable);
        } else {
            if (Constants.LOG_DEBUG) {
                APLog.d(TAG, "Previous");
            }
        }
    }

    /**
     * Search counterpart of mUpdateGetPostCodeRunnable, with the same null guard for a state
     * cleared after the post.
     */
    private final Runnable mUpdateSearchHotSpotRunnable = new Runnable() {
        @Override
        public void run() {
            if (Constants.LOG_DEBUG) {
                APLog.d(TAG, "mUpdateGetPostCodeRunnable.run()");
            }

            if (mSearchHotSpotState != null) {
                updateSearchHotSpot();
            }
        }
    };

    @Override
    public void onSearchHotSpotStateChanged(SearchHotSpotState state) {
        if (Constants.LOG_DEBUG) {
            APLog.d(TAG, "onGetPostCodeStateChanged()");
        }
        // Same identity filter as the postcode callback. refresh detaches the old state before
        // replacing it, and this check also drops any report that still arrives from it.
        if ((state != null) && (state == mSearchHotSpotState)) {
            if (Constants.LOG_DEBUG) {
                APLog.d(TAG, "Now");
            }
            mHandler.post(mUpdateSearchHotSpotRunnable);
        } else {
            if (Constants.LOG_DEBUG) {
                APLog.d(TAG, "Previous");
            }
        }
    }

    /**
     * Installs a new adapter over mHotSpotInfos each time, so the list always reflects the latest
     * search.
     */
    private void setListView() {
        if (Constants.LOG_DEBUG) {
            APLog.d(TAG, "setListView()");
        }
        // With no rows, only the empty text stays visible. Otherwise the visibility set by
        // setOutputLayoutVisibility is left as is.
        if (mHotSpotInfos.size() <= 0) {
            mEmptyListView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }

        HotSpotAdapter hotSpotAdapter = new HotSpotAdapter(
                SearchActivity.this, mHotSpotInfos);
        mListView.setAdapter(hotSpotAdapter);
        mListView
                .setScrollBarStyle(ListView.SCROLLBARS_INSIDE_INSET);
    }

    /**
     * Receives fixes from the best provider and, on some devices, also from the network provider
     * (see onResume and the search button). It is registered only between onResume and onPause.
     */
    private final LocationListener mFineLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location l) {
            if (Constants.LOG_DEBUG) {
                APLog.d(TAG, "onLocationChanged()");
            }

            // Only non-null fixes replace mLastKnownLocation.
            if (l != null) {
                mLastKnownLocation = l;
            } // Otherwise, it is failure of getting location.

            // Offers a refresh only when no search is in flight, results are on screen, and the
            // new fix is farther than LOCATION_UPDATE_MAX_DISTANCE from the fix last searched, or
            // no search has used a fix yet.
            if ((mSearchHotSpotState == null)
                    && getOutputLayoutVisibility()
                    && (mLastKnownLocation != null)
                    && ((mLastProcessedLocation == null)
                    || (mLastProcessedLocation
                    .distanceTo(mLastKnownLocation) > Constants.LOCATION_UPDATE_MAX_DISTANCE))) {
                showDialog(DIALOG_NEW_LOCATION);
            }
        }

        // The three provider callbacks only log; provider changes are picked up at the next
        // onResume.
        @Override
        public void onProviderDisabled(String provider) {
            if (Constants.LOG_DEBUG) {
                APLog.d(TAG, "onProviderDisabled()");
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            if (Constants.LOG_DEBUG) {
                APLog.d(TAG, "onProviderEnabled()");
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            if (Constants.LOG_DEBUG) {
                APLog.d(TAG, "onStatusChanged()");
            }
        }
    };

    /**
     * Created on the thread that constructs the activity, so posted runnables run there; onPause
     * removes both kinds of pending post.
     */
    private final Handler mHandler = new Handler();

    /**
     * Starts a new search for the current criteria with the newest fix. It is used by the search
     * button, the new-location dialog and both refresh menu items. Copying the fix into
     * mLastProcessedLocation first resets every later distance check to this search.
     */
    private void refresh() {
        if (Constants.LOG_DEBUG) {
            APLog.d(TAG, "refresh()");
        }

        mLastProcessedLocation = mLastKnownLocation;

        // Detaching the previous state stops its late callbacks, and the identity checks in the
        // callbacks also ignore it.
        if (mSearchHotSpotState != null) {
            mSearchHotSpotState.setListener(null);
        }
        mSearchHotSpotState = new SearchHotSpotState();
        mSearchHotSpotState.setListener(SearchActivity.this);

        // The thread gets its own state object plus the fix, postcode, county and township as they
        // are now; later edits to these fields do not reach it.
        SearchHotSpotThread hotspotThread = new SearchHotSpotThread(
                this, mSearchHotSpotState, mLastKnownLocation,
                mPostCode, mCounty, mTownship, 0);

        hotspotThread.start();
    }

    /**
     * Binds the views, starts with the form visible, the results hidden and the search button
     * disabled, and wires the list, the search button and the menu button. Postcode loading and
     * location updates start in onResume, not here.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        if (Constants.LOG_DEBUG) {
            APLog.d(TAG, "onCreate()");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);

        mResources = getResources();
        mInputLayout = (LinearLayout) findViewById(R.id.serach_input_layout);
        mCountySpinner = (Spinner) findViewById(R.id.serach_county_spinner);
        mTownshipSpinner = (Spinner) findViewById(R.id.serach_township_spinner);
        mPostCodeEditText = (EditText) findViewById(R.id.serach_postcode_edittext);
        mActionButton = (Button) findViewById(R.id.serach_action_button);
        mListView = (ListView) findViewById(R.id.search_result_listview);
        mEmptyListView = (TextView) findViewById(R.id.search_result_textview);
        mMenuItem = (Button) findViewById(R.id.menu_item);
        // Same API-level rule as setOutputLayoutVisibility.
        mMenuItem.setVisibility((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) ? View.VISIBLE : View.GONE);
        mMenuItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // mEmptyListView is registered for a context menu at the end of onCreate, so this
                // opens the nearest_activity menu even when the empty text itself is hidden.
                openContextMenu(mEmptyListView);
            }
        });

        setOutputLayoutVisibility(View.GONE);
        mActionButton.setEnabled(false);

        mListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(
                            final AdapterView<?> adapterView, final View view,
                            final int position, final long id) {
                        if (Constants.LOG_DEBUG) {
                            APLog.d(TAG, "onItemClick(), position=" + position
                                    + ", id=" + id);
                        }
                        // A route needs a valid row and an origin. mLastProcessedLocation is the
                        // fix the search used, so without it the click does nothing.
                        if ((mHotSpotInfos != null)
                                && (position < mHotSpotInfos.size())
                                && (mLastProcessedLocation != null)) {
                            HotSpotInfo item = mHotSpotInfos.get(position);
                            // Rows whose latitude and longitude are both the string "0" have no
                            // position, and clicks on them are ignored.
                            if ((item.getLatitude().equals("0"))
                                    && (item.getLongitude().equals("0"))) {
                                return;
                            }

                            // The route link carries a destination label (name and address,
                            // URL-encoded), the row's coordinates, a localized label for the
                            // current position, and the processed fix as origin, filled in
                            // MAP_ROUTE_PLANNING_URL_FORMAT's placeholder order.
                            String URL = String.format(
                                    Constants.MAP_ROUTE_PLANNING_URL_FORMAT,
                                    URLEncoder.encode(item.getHotspotName()
                                            + ", " + item.getAddress()),
                                    item.getLatitude(), item.getLongitude(),
                                    URLEncoder.encode(mResources.getString(R.string.now_location)),
                                    mLastProcessedLocation.getLatitude(),
                                    mLastProcessedLocation.getLongitude());
                            if (Constants.LOG_DEBUG) {
                                APLog.d(TAG, "URL=" + URL);
                            }
                            try {
                                // First tries an explicitly named map activity. startActivity
                                // throws ActivityNotFoundException when that activity is absent,
                                // which the catch below turns into a generic view.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                                startActivity(intent);
                            } catch (Exception e) {
                                if (Constants.LOG_ERROR) {
                                    APLog.e(TAG, e.toString());
                                }
                                // Fallback: the same URL as a plain browsable VIEW intent,
                                // resolved by whatever app handles it.
                                Intent intent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(URL));
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        }
                    }
                });

        // Builds the search criteria from the typed postcode, or from the spinners when no
        // postcode is typed, then checks them. After that it reads a fresh fix and calls refresh.
        mActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Clicks are ignored while a search runs or its failure dialog is still open.
                if (mSearchHotSpotState == null) {
                    mCounty = mCountySpinner.getSelectedItem().toString();
                    mTownship = mTownshipSpinner.getSelectedItem().toString();
                    mPostCode = mPostCodeEditText.getText().toString();

                    // A typed postcode overrides the spinners: county and township are cleared and
                    // then taken from the first row whose postcode matches exactly; with no match
                    // they stay null.
                    if ((mPostCode != null) && (mPostCode.length() > 0)) {
                        mCounty = null;
                        mTownship = null;
                        PostCodeInfo item;
                        for (int i = 0; (i < mPostCodeInfos.size()); i++) {
                            item = mPostCodeInfos.get(i);
                            if (item.getPostCode().equals(mPostCode)) {
                                mCounty = item.getCounty();
                                mTownship = item.getTownship();
                                break;
                            }
                        }

                        // A few fixed entries act as commands. One opens a web page, and the other
                        // two turn logging fully on or back off (errors stay on) with a toast.
                        // Each entry still falls through to the validation and search below.
                        if ((mPostCode != null)
                                && (mPostCode.equals("0900000000"))) {
                            PlatformUtility.openBrowser(SearchActivity.this,
                                    "https://author.example/profile");
                        } else if ((mPostCode != null)
                                && (mPostCode
                                .equals("chtdebug%123"))) {
                            APLog.setEnable(true);
                            Constants.LOG_VERBOSE = true;
                            Constants.LOG_DEBUG = true;
                            Constants.LOG_INFO = true;
                            Constants.LOG_WARN = true;
                            Constants.LOG_ERROR = true;
                            Toast.makeText(SearchActivity.this, R.string.debug_mode_on_toast_message,
                                    Toast.LENGTH_LONG).show();
                        } else if ((mPostCode != null)
                                && (mPostCode
                                .equals("chtdebug%321"))) {
                            APLog.setEnable(false);
                            Constants.LOG_VERBOSE = false;
                            Constants.LOG_DEBUG = false;
                            Constants.LOG_INFO = false;
                            Constants.LOG_WARN = false;
                            Constants.LOG_ERROR = true;
                            Toast.makeText(SearchActivity.this, R.string.debug_mode_off_toast_message,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // With no postcode typed, the first row matching both spinner values
                        // supplies the postcode; with no match, mPostCode keeps the text read from
                        // the field.
                        PostCodeInfo item;
                        for (int i = 0; (i < mPostCodeInfos.size()); i++) {
                            item = mPostCodeInfos.get(i);
                            if (mCounty.equals(item.getCounty())
                                    && mTownship.equals(item.getTownship())) {
                                mPostCode = item.getPostCode();
                                break;
                            }
                        }
                    }

                    // Missing county or township is tolerated only when the postcode has at least
                    // two characters. For example, an unmatched "10" shows a hint toast and the
                    // search continues with null county and township, while an unmatched "1" shows
                    // an error and stops here.
                    if ((mCounty == null) || (mCounty.length() <= 0)
                            || (mTownship == null) || (mTownship.length() <= 0)) {
                        if ((mPostCode != null) && (mPostCode.length() >= 2)) {
                            Toast toast = Toast.makeText(SearchActivity.this,
                                    R.string.keyvalue_start, Toast.LENGTH_SHORT);
                            toast.show();
                        } else {
                            Toast toast = Toast.makeText(SearchActivity.this,
                                    R.string.postcode_error, Toast.LENGTH_SHORT);
                            toast.show();
                            return;
                        }
                    }

                    // From now on the list shows mEmptyListView by itself whenever its adapter is
                    // empty.
                    mListView.setEmptyView(mEmptyListView);

                    // At this point the state is always null because of the guard above; the reset
                    // only repeats that.
                    if (mSearchHotSpotState != null) {
                        mSearchHotSpotState.setListener(null);
                        mSearchHotSpotState = null;
                    }

                    // refresh is called only inside this block, so without a location manager the
                    // click starts no search.
                    if (mLocationManager != null) {
                        Criteria criteria = new Criteria();
                        String mBestProvider = mLocationManager.getBestProvider(criteria, true);
                        // Check network availability.
                        if ((mBestProvider != null) && (mBestProvider.equals(LocationManager.NETWORK_PROVIDER)) &&
                                !PlatformUtility.isNetworkAvailable(SearchActivity.this)) {
                            // No network available.
                            mBestProvider = LocationManager.GPS_PROVIDER;
                        }
                        if ((mBestProvider != null) && (mBestProvider.equals(LocationManager.GPS_PROVIDER)) &&
                                mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) &&
                                PlatformUtility.isNetworkAvailable(SearchActivity.this)) {
                            // When GPS is the pick but the network provider is enabled and
                            // connected, the same listener is also registered on the network
                            // provider with no time or distance threshold, so both sources feed
                            // mLastKnownLocation.
                            mLocationManager.requestLocationUpdates(
                                    LocationManager.NETWORK_PROVIDER,
                                    0, 0, mFineLocationListener);
                        }

                        // With every provider disabled there is no provider to ask, and no fix.
                        Location l = (mBestProvider == null) ? null : mLocationManager
                                .getLastKnownLocation(mBestProvider);
                        if (l != null) {
                            mLastKnownLocation = l;
                        } // Otherwise, it is failure of getting location.

                        // The search runs even when no fix is known; mLastKnownLocation may then
                        // still be null and is passed as such.
                        refresh();
                    }
                }
            }
        });

        // Looked up after the listeners are set, which is safe because clicks only arrive after
        // onCreate returns; getSystemService may still give null, and every use checks for it.
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        registerForContextMenu(mEmptyListView);
    }

    /**
     * onNewIntent, onStart, onStop and onDestroy only log and defer to the base class; all task
     * and location cleanup happens in onPause.
     */
    public void onNewIntent(final Intent intent) {
        if (Constants.LOG_DEBUG) {
            APLog.d(TAG, "onNewIntent()");
        }
        super.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        if (Constants.LOG_DEBUG) {
            APLog.d(TAG, "onStart()");
        }
        super.onStart();
    }

    /**
     * Reattaches or restarts the background work that onPause detached, then re-reads the
     * location. The order matters: the task states are replayed first, so their dialogs reappear
     * before any new-location dialog.
     */
    @Override
    protected void onResume() {
        if (Constants.LOG_DEBUG) {
            APLog.d(TAG, "onResume()");
        }
        super.onResume();

        // A load left running or failed across onPause gets the listener back, and its current
        // state is applied at once, since callbacks fired while detached were lost.
        if (mGetPostCodeState != null) {
            mGetPostCodeState.setListener(SearchActivity.this);
            updateGetPostCode();
        } else if ((mPostCodeInfos == null) || (mPostCodeInfos.size() <= 0)) {
            mGetPostCodeState = new GetPostCodeState();
            mGetPostCodeState.setListener(SearchActivity.this);
            GetPostCodeThread getPostCodeThread = new GetPostCodeThread(
                    this, mGetPostCodeState);
            getPostCodeThread.start();
        }

        // Same replay for a search that ran or failed while the activity was paused.
        if (mSearchHotSpotState != null) {
            mSearchHotSpotState.setListener(SearchActivity.this);
            updateSearchHotSpot();
        }

        if (mLocationManager != null) {
            Criteria criteria = new Criteria();
            String mBestProvider = mLocationManager.getBestProvider(criteria, true);
            // Check network availability.
            if ((mBestProvider != null) && (mBestProvider.equals(LocationManager.NETWORK_PROVIDER)) &&
                    !PlatformUtility.isNetworkAvailable(this)) {
                // No network available.
                mBestProvider = LocationManager.GPS_PROVIDER;
            }
            if ((mBestProvider != null) && (mBestProvider.equals(LocationManager.GPS_PROVIDER)) &&
                    mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) &&
                    PlatformUtility.isNetworkAvailable(this)) {
                // Same dual-provider rule as in the search button, registered again because
                // onPause removed every update.
                mLocationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER,
                        0, 0, mFineLocationListener);
            }

            // Unlike the click path, this assignment keeps a null result, clearing any earlier
            // fix. With every provider disabled there is no provider to ask, and no fix.
            mLastKnownLocation = (mBestProvider == null) ? null : mLocationManager
                    .getLastKnownLocation(mBestProvider);

            // While results are on screen (form hidden), a fix that has moved far enough from the
            // last searched one triggers the refresh offer right away.
            if ((mInputLayout.getVisibility() != View.VISIBLE)
                    && (mLastKnownLocation != null)
                    && ((mLastProcessedLocation == null)
                    || (mLastProcessedLocation
                    .distanceTo(mLastKnownLocation) > Constants.LOCATION_UPDATE_MAX_DISTANCE))) {
                showDialog(DIALOG_NEW_LOCATION);
            }

            // The best provider is polled at the GPS thresholds; with no enabled provider, no
            // updates are requested and the activity keeps working without location.
            if (mBestProvider != null) {
                mLocationManager.requestLocationUpdates(
                        mBestProvider,
                        Constants.GPS_LOCATION_UPDATE_MIN_TIME,
                        Constants.GPS_LOCATION_UPDATE_MIN_DISTANCE,
                        mFineLocationListener);
            }
        }
    }

    /**
     * Detaches everything that could touch the UI while the activity is in the background. The
     * task states themselves are kept, so onResume can replay them.
     */
    @Override
    protected void onPause() {
        if (Constants.LOG_DEBUG) {
            APLog.d(TAG, "onPause()");
        }

        if (mGetPostCodeState != null) {
            mGetPostCodeState.setListener(null);
        }
        // Removes runnables already posted but not yet run, so no update arrives after the
        // listener is gone.
        mHandler.removeCallbacks(mUpdateGetPostCodeRunnable);

        if (mSearchHotSpotState != null) {
            mSearchHotSpotState.setListener(null);
        }
        mHandler.removeCallbacks(mUpdateSearchHotSpotRunnable);

        // All five managed dialogs are dropped. Running and failure dialogs come back through the
        // replays in onResume, while the new-location offer is re-evaluated there.
        removeDialog(DIALOG_SEARCH_HOTSPOT_RUNNING);
        removeDialog(DIALOG_GET_POSTCODE_RUNNING);
        removeDialog(DIALOG_SEARCH_HOTSPOT_FAILURE);
        removeDialog(DIALOG_GET_POSTCODE_FAILURE);
        removeDialog(DIALOG_NEW_LOCATION);

        if (mLocationManager != null) {
            // Unregisters the listener from every provider it was added to, including the extra
            // network registration.
            mLocationManager.removeUpdates(mFineLocationListener);
        }

        super.onPause();
    }

    @Override
    protected void onStop() {
        if (Constants.LOG_DEBUG) {
            APLog.d(TAG, "onStop()");
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (Constants.LOG_DEBUG) {
            APLog.d(TAG, "onDestroy()");
        }
        super.onDestroy();
    }

    /**
     * Makes Back leave the result screen for the input form first; only when the form is showing
     * does Back reach the default handling.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (Constants.LOG_DEBUG) {
            APLog.d(TAG, "onKeyDown()");
        }
        boolean result;

        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && getOutputLayoutVisibility()) {
            setOutputLayoutVisibility(View.GONE);
            mInputLayout.setVisibility(View.VISIBLE);

            result = true; // Consume the event.
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    /**
     * Saves nothing beyond the base class, so after recreation the postcode list and results are
     * gone and onResume loads the postcodes again.
     */
    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        if (Constants.LOG_DEBUG) {
            APLog.d(TAG, "onSaveInstanceState()");
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Only logs; this activity starts nothing for a result.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        if (Constants.LOG_DEBUG) {
            APLog.d(TAG, "onActivityResult()");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds each managed dialog once per id, until removeDialog discards it. An id not listed
     * here returns null.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        if (Constants.LOG_DEBUG) {
            APLog.d(TAG, "onCreateDialog()");
        }
        Dialog dialog = null;

        switch (id) {
            case DIALOG_SEARCH_HOTSPOT_RUNNING:

                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog)
                        .setMessage(mResources.getString(R.string.hotspot_searching));
                // Progress dialogs cannot be cancelled, so they stay until the matching update
                // removes them or onPause does.
                dialog.setCancelable(false);
                break;

            case DIALOG_SEARCH_HOTSPOT_FAILURE:

                AlertDialog.Builder builderFailedSearchHotspot = new AlertDialog.Builder(this);
                builderFailedSearchHotspot
                        .setMessage(mResources.getString(R.string.hotspot_search_failed));
                builderFailedSearchHotspot.setPositiveButton(
                        mResources.getString(R.string.ok_button),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Acknowledging a failed search drops its state, which re-enables
                                // the search button and the refresh paths.
                                mSearchHotSpotState.setListener(null);
                                mSearchHotSpotState = null;
                            }
                        });
                // Without cancel, the OK handler is the only way out, so the state is always
                // cleared when the dialog closes.
                builderFailedSearchHotspot.setCancelable(false);
                dialog = builderFailedSearchHotspot.create();
                break;

            case DIALOG_GET_POSTCODE_RUNNING:

                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog)
                        .setMessage(mResources.getString(R.string.postcode_searching));
                dialog.setCancelable(false);
                break;

            case DIALOG_GET_POSTCODE_FAILURE:

                AlertDialog.Builder builderFailedGetPostcode = new AlertDialog.Builder(this);
                builderFailedGetPostcode
                        .setMessage(mResources.getString(R.string.postcode_search_failed));
                builderFailedGetPostcode.setPositiveButton(
                        mResources.getString(R.string.ok_button),
                        new DialogInterface.OnClickListener() {
                            // Clearing the state leaves mPostCodeInfos unset, so the next onResume
                            // starts a new load. A pending location change is offered now, while
                            // results are shown.
                            public void onClick(DialogInterface dialog, int id) {
                                mGetPostCodeState.setListener(null);
                                mGetPostCodeState = null;
                                if (getOutputLayoutVisibility() && (mLastKnownLocation != null)
                                        && ((mLastProcessedLocation == null)
                                        || (mLastProcessedLocation
                                        .distanceTo(mLastKnownLocation) > Constants.LOCATION_UPDATE_MAX_DISTANCE))) {
                                    showDialog(DIALOG_NEW_LOCATION);
                                }
                            }
                        });
                // Same reason as for the search failure: OK must run to clear the postcode state.
                builderFailedGetPostcode.setCancelable(false);
                dialog = builderFailedGetPostcode.create();
                break;

            case DIALOG_NEW_LOCATION:

                AlertDialog.Builder builderNewLocation = new AlertDialog.Builder(this);
                builderNewLocation
                        .setMessage(mResources.getString(R.string.new_location_found));
                builderNewLocation.setPositiveButton(
                        mResources.getString(R.string.update_menu),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Accepting searches again with the newest fix; declining leaves
                                // mLastProcessedLocation unchanged, so the offer comes back with
                                // the next qualifying fix.
                                refresh();
                            }
                        });
                builderNewLocation.setNegativeButton(
                        mResources.getString(R.string.do_not_update_menu), null);
                dialog = builderNewLocation.create();
                break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        if (Constants.LOG_DEBUG) {
            APLog.d(TAG, "onCreateOptionsMenu()");
        }
        getMenuInflater().inflate(R.menu.search_activity, menu);
        return true;
    }

    /**
     * Runs before each showing of the options menu, so visibility tracks the current screen and
     * state.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (Constants.LOG_DEBUG) {
            APLog.d(TAG, "onPrepareOptionsMenu()");
        }
        // On the input form, neither refresh nor map view is offered.
        if (!getOutputLayoutVisibility()) {
            menu.findItem(R.id.search_menu_mapview).setVisible(false);
            menu.findItem(R.id.search_menu_refresh).setVisible(false);
        } else {
            menu.findItem(R.id.search_menu_refresh).setVisible(true);
            // Refresh is shown but enabled only when no search is in flight and the fix has moved
            // past LOCATION_UPDATE_MAX_DISTANCE, or no search has used a fix yet; the same test as
            // the new-location dialog.
            menu.findItem(R.id.search_menu_refresh).setEnabled(false);

            if ((mSearchHotSpotState == null)
                    && (mLastKnownLocation != null)
                    && ((mLastProcessedLocation == null)
                    || (mLastProcessedLocation
                    .distanceTo(mLastKnownLocation) > Constants.LOCATION_UPDATE_MAX_DISTANCE))) {
                menu.findItem(R.id.search_menu_refresh).setEnabled(true);
            }

            // The map view is offered only when the last search returned rows.
            if ((mHotSpotInfos != null) && (mHotSpotInfos.size() > 0)) {
                menu.findItem(R.id.search_menu_mapview).setVisible(true);
            } else {
                menu.findItem(R.id.search_menu_mapview).setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Refresh searches again with the newest fix. Map view opens SearchMapActivity with the
     * current criteria, and a launch failure is only logged.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (Constants.LOG_DEBUG) {
            APLog.d(TAG, "onOptionsItemSelected()");
        }
        switch (item.getItemId()) {
            case R.id.search_menu_refresh:
                refresh();
                return true;

            case R.id.search_menu_mapview:
                try {
                    Intent intent = new Intent();
                    // The extras carry the criteria of the last search click, not the current
                    // spinner or field contents.
                    intent.putExtra(Constants.INTENT_EXTRA_STRING_POSTCODE, mPostCode);
                    intent.putExtra(Constants.INTENT_EXTRA_STRING_COUNTY, mCounty);
                    intent.putExtra(Constants.INTENT_EXTRA_STRING_TOWNSHIP, mTownship);
                    intent.setClass(SearchActivity.this, SearchMapActivity.class);
                    startActivity(intent);
                } catch (Exception e) {
                    if (Constants.LOG_ERROR) {
                        APLog.e(TAG, e.toString());
                    }
                }
                return true;

            default:
                return false;
        }
    }

    /**
     * Builds the context menu that mMenuItem opens, from its own menu resource with ids that
     * differ from the options menu.
     */
    @Override
    public void onCreateContextMenu(
            final ContextMenu menu, final View v,
            final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.nearest_activity, menu);
    }

    /**
     * Same two actions as onOptionsItemSelected, reached through the context menu ids; here the
     * map view is not gated on having results.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nearest_menu_refresh:
                refresh();
                return true;

            case R.id.nearest_menu_mapview:
                try {
                    Intent intent = new Intent();
                    intent.putExtra(Constants.INTENT_EXTRA_STRING_POSTCODE, mPostCode);
                    intent.putExtra(Constants.INTENT_EXTRA_STRING_COUNTY, mCounty);
                    intent.putExtra(Constants.INTENT_EXTRA_STRING_TOWNSHIP, mTownship);
                    intent.setClass(SearchActivity.this, SearchMapActivity.class);
                    startActivity(intent);
                } catch (Exception e) {
                    if (Constants.LOG_ERROR) {
                        APLog.e(TAG, e.toString());
                    }
                }
                return true;

            default:
                // Unknown ids go to the base class, where onOptionsItemSelected returns false
                // instead.
                return super.onContextItemSelected(item);
        }
    }
}
