/*
 * Shows the app's settings screen and handles its actions: a manual hotspot update run by a bound
 * service, three encrypted WISPr login accounts, a hotspot count for the about box, a quality
 * choice and a first-run showcase tour. onCreate loads the preference XML, wires the click
 * listeners and binds to IUpdateHotSpotService. onServiceConnected registers a callback with that
 * service. The callback runs on a binder thread, so it only packs each notification into a Message
 * for mHandler. On the main thread the handler stores the result, total and now counts, and when
 * the screen is visible it calls showUpdateHotSpotDialog to pick the matching managed dialog.
 * mIsUpdating and mUpdateResult are the session state shared by the click and cancel listeners,
 * the handler and that dialog picker.
 */
package com.galvonex.tl334.chtwifi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.galvonex.tl334.chtwifi.data.HotSpotUtility;
import com.galvonex.tl334.chtwifi.update.IUpdateHotSpotService;
import com.galvonex.tl334.chtwifi.update.IUpdateHotSpotServiceCallback;
import com.galvonex.tl334.chtwifi.update.UpdateHotSpotService;
import com.galvonex.tl334.chtwifi.update.UpdateHotSpotService.UpdateResult;
import com.galvonex.tl334.chtwifi.utility.AESEncryption;
import com.galvonex.tl334.chtwifi.utility.APLog;
import com.galvonex.tl334.chtwifi.utility.APUtility;
import com.galvonex.tl334.chtwifi.utility.PlatformUtility;
import com.galvonex.tl334.chtwifi.utility.SettingUtility;
import com.espian.showcaseview.OnShowcaseEventListener;
import com.espian.showcaseview.ShowcaseView;
import com.espian.showcaseview.targets.ViewTarget;

/**
 * One OnPreferenceClickListener, this activity itself, serves the update, about, version and three
 * account preferences and tells them apart by key. The quality preference has its own anonymous
 * listeners instead.
 */
public class SettingActivity extends PreferenceActivity implements
		Preference.OnPreferenceClickListener {

	/**
	 * Ids for the managed dialog API. showDialog builds each id once through the matching case in
	 * onCreateDialog and caches it until removeDialog, so an id has to be removed before it is
	 * shown again if its text depends on changed state.
	 */
	private static final int DIALOG_ALERT_UPDATE_HOTSPOT = 1;
	private static final int DIALOG_ALERT_UPDATE_HOTSPOT_BACKGROUND_RUNNING = 2;
	private static final int DIALOG_DISCRETE_UPDATE_HOTSPOT_RUNNING = 3;
	private static final int DIALOG_DISCRETE_UPDATED_HOTSPOT_SUCCESS = 4;
	private static final int DIALOG_DISCRETE_UPDATED_HOTSPOT_FAILURE = 5;
	private static final int DIALOG_DISCRETE_UPDATED_HOTSPOT_FAILURE_ROAMING = 6;
	private static final int DIALOG_DISCRETE_UPDATED_HOTSPOT_FAILURE_NETWORK_UNAVALIBLE = 7;
	private static final int DIALOG_DISCRETE_UPDATED_HOTSPOT_RUNNING_PROGRESS = 8;
	private static final int DIALOG_DISCRETE_UPDATED_HOTSPOT_RUNNING_PROGRESS_CANCEL = 9;
	private static final int DIALOG_ABOUT_RUNNING = 10;
	private static final int DIALOG_ABOUT = 11;
	private static final int DIALOG_WISPR_CHT_ACCOUNT = 12;
	private static final int DIALOG_ALERT_WIFI_REQUIREMENT = 13;
	private static final int DIALOG_WISPR_ITAIWAN_ACCOUNT = 14;
	private static final int DIALOG_WISPR_TPEFREE_ACCOUNT = 15;
	private static final int DIALOG_QUALITY_ALERT = 16;
	private static final int DIALOG_PREPAID_ALERT = 17;
	private static final int DIALOG_UNLIMIT_ALERT = 18;

	/**
	 * These keys must match the keys in R.xml.preferences. If one does not match, findPreference
	 * returns null and the listener setup in onCreate throws a NullPointerException.
	 */
	private final String UPDATE_HOTSPOT_KEY = "update_hotspot_preference";
	private final String AUTO_UPDATE_HOTSPOT_KEY = "auto_update_preference";
	private final String ABOUT_KEY = "about_preference";
	private final String WISPR_ACCOUNT_CHT_KEY = "wispr_account_cht_preference";
	private final String WISPR_ACCOUNT_ITAIWAN_KEY = "wispr_account_itaiwan_preference";
	private final String WISPR_ACCOUNT_TPEFREE_KEY = "wispr_account_tpefree_preference";
	private final String SOFTWARE_VERSION_KEY = "software_version_preference";
	private final String QUALITY_KEY = "quality_perference";

	private static final String TAG = "SettingActivity";

	/**
	 * Each field is looked up once in onCreate and used later to set summaries from the dialog
	 * callbacks.
	 */
	private Preference mUpdateHotspot;
	private Preference mAutoUpdateHotspot;
	private Preference mAbout;
	private Preference mWisprAccountCht;
	private Preference mWisprAccountiTaiwan;
	private Preference mWisprAccountTpeFree;
	private Preference mSoftwareVersion;
	private ListPreference mQuality;

	/**
	 * True only between onResume and onPause. While it is false, the handler records update
	 * results but shows no dialog.
	 */
	private boolean mIsVisible;
	/**
	 * Set only when the user starts an update and the service's update() returns true. It is
	 * cleared when a result dialog is closed or cancelled, and on NO_UPDATE or CANCEL. Service
	 * notifications are ignored while it is false.
	 */
	private boolean mIsUpdating;
	/**
	 * Holds the last UpdateResult code taken from a notification. UNKNOWN means the session has no
	 * result yet or has ended.
	 */
	private int mUpdateResult;
	/**
	 * Item counts from the latest notification. They feed the success message, the progress range
	 * text and the percentage.
	 */
	private int mTotal;
	private int mNow;
	/**
	 * The auto-update setting as it stood in onCreate. onDestroy compares the current setting
	 * against it to see whether it was switched on during this visit.
	 */
	private boolean mAutoUpdate;
	private int mHotSpotNum;
	/**
	 * Counts consecutive volume-down presses for the unlock gesture in onKeyDown.
	 */
	private int mVolumnDownNum;

	/**
	 * Message "what" codes understood by mHandler.
	 */
	private static final int UPDATE_HOTSPOT_SERVICE_NOTIFY_MSG = 1;
	private static final int SHOW_ABOUT_DIALOG = 2;
	
	/**
	 * Bundle keys used to carry notification and count values from the worker and binder threads
	 * to mHandler.
	 */
	private static final String AUTO_KEY = "auto";
	private static final String RESULT_KEY = "result";
	private static final String TOTAL_KEY = "total";
	private static final String NOW_KEY = "now";
	private static final String HOTSPOT_NUM_KEY = "hotspot_num";

	/**
	 * The service proxy. It stays null until onServiceConnected runs and becomes null again after
	 * a disconnect.
	 */
	private IUpdateHotSpotService mUpdateHotSpotService;
	/**
	 * Kept so showUpdateHotSpotDialog can change the range text and progress of the cached
	 * progress dialog without rebuilding it.
	 */
	private UpdateProgressDialog mUpdateProgressDialog;

	/**
	 * The two tour views are kept so a later call can show them again instead of inserting new
	 * ones. co is shared with the hide listener, which reads and advances co.showcaseId.
	 */
	private ShowcaseView mSv;
	private ShowcaseView mSv2;
	private ShowcaseView.ConfigOptions co;

	/**
	 * Adds or removes the auto-update preference in its category. The field keeps the Preference
	 * object, so it can be added back after it was removed. mAutoUpdateHotspot must be assigned
	 * before this is called.
	 */
	private void enablePreferenceItems(boolean enable) {
		PreferenceCategory mCategory = (PreferenceCategory) findPreference("update_category_preference");
		if (enable)
			mCategory.addPreference(mAutoUpdateHotspot);
		else
			mCategory.removePreference(mAutoUpdateHotspot);
	}

	/**
	 * The order of steps matters here. The XML must be loaded before any findPreference call, and
	 * mAutoUpdateHotspot must be found before enablePreferenceItems. The service binding finishes
	 * asynchronously, so the service proxy is still null when this method returns.
	 */
	@Override
	/**
	 * Init setting activity.
	 * 
	 */
	protected void onCreate(Bundle savedInstanceState) {
		if (Constants.LOG_DEBUG)
			APLog.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);

		mIsVisible = false;
		mIsUpdating = false;
		mHotSpotNum = 0;
		mVolumnDownNum = 0;

		// Snapshot taken before the user can change the setting on this screen. See onDestroy.
		mAutoUpdate = SettingUtility.isAutoUpdate(getApplicationContext());

		addPreferencesFromResource(R.xml.preferences);

		mUpdateHotspot = getPreferenceScreen().findPreference(
				UPDATE_HOTSPOT_KEY);
		mUpdateHotspot.setOnPreferenceClickListener(this);

		mAutoUpdateHotspot = getPreferenceScreen().findPreference(
				AUTO_UPDATE_HOTSPOT_KEY);

		mAbout = getPreferenceScreen()
				.findPreference(ABOUT_KEY);
		mAbout.setOnPreferenceClickListener(this);

		// This flag is set by the volume-down gesture and persists, so an unlock made on an
		// earlier visit still shows the auto-update item.
		boolean enableAutoUpdate = APUtility.getAutoUpdateEnableFlag(this);
		enablePreferenceItems(enableAutoUpdate);

		// wispr account
		mWisprAccountCht = getPreferenceScreen()
				.findPreference(WISPR_ACCOUNT_CHT_KEY);
		mWisprAccountCht.setOnPreferenceClickListener(this);
		// A null name or type keeps the summary from the XML, and an empty name clears it. For
		// example, name "user1" with type "hinet" gives "user1 (" plus the hinet label plus ")". A
		// type outside the four checked strings gives "user1 ()".
		String acname = SettingUtility.getWISPrUsername(getApplicationContext(),Constants.INDEX_CHT_WIFI_HINET);
		String actype = SettingUtility.getWISPrTypeValue(getApplicationContext(),Constants.INDEX_CHT_WIFI_HINET);
		if(acname != null && actype != null){
			if(acname.length() == 0){
				//to be none
				mWisprAccountCht.setSummary("");
			}else{
				String summary=acname+" (";
				if(actype.equals("emome")){
				summary=summary+getString(R.string.settings_wispr_account_type_emome);
			}else if(actype.equals("hinet")){
				summary=summary+getString(R.string.settings_wispr_account_type_hinet);
			}else if(actype.equals("prepaid")){
				summary=summary+getString(R.string.settings_wispr_account_type_prepaid);
			}else if(actype.equals("cht_member")){
				summary=summary+getString(R.string.settings_wispr_account_type_cht);
			}
			summary=summary+")";
			mWisprAccountCht.setSummary(summary);

			}
		}
		// These two accounts have no type, so their summary is just the username, with the same
		// null and empty handling.
		mWisprAccountiTaiwan = getPreferenceScreen()
				.findPreference(WISPR_ACCOUNT_ITAIWAN_KEY);
		mWisprAccountiTaiwan.setOnPreferenceClickListener(this);
		acname=SettingUtility.getWISPrUsername(getApplicationContext(),Constants.INDEX_ITAIWAN);
		if(acname != null){
			if(acname.length() == 0){
				//to be none
				mWisprAccountiTaiwan.setSummary("");
			}else{
				mWisprAccountiTaiwan.setSummary(acname);
			}
		}
		mWisprAccountTpeFree = getPreferenceScreen()
				.findPreference(WISPR_ACCOUNT_TPEFREE_KEY);
		mWisprAccountTpeFree.setOnPreferenceClickListener(this);
		acname=SettingUtility.getWISPrUsername(getApplicationContext(),Constants.INDEX_TPE_FREE);
		if(acname != null){
			if(acname.length() == 0){
				//to be none
				mWisprAccountTpeFree.setSummary("");
			}else{
				mWisprAccountTpeFree.setSummary(acname);
			}
		}		

		mSoftwareVersion = getPreferenceScreen().findPreference(
				SOFTWARE_VERSION_KEY);
		mSoftwareVersion.setOnPreferenceClickListener(this);
		mSoftwareVersion.setTitle(APUtility.getVersionName(this));

		mQuality = (ListPreference) getPreferenceScreen().findPreference(
				QUALITY_KEY);
		// Passing null asks for the summary of the stored value. The change listener passes
		// newValue instead, because the preference has not been saved yet when onPreferenceChange
		// runs. Returning true lets the new value be stored.
		mQuality.setSummary(SettingUtility.getQuality(this, null));

		mQuality.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				mQuality.setSummary(SettingUtility.getQuality(
						SettingActivity.this, (String) newValue));
				return true;
			}
		});
		
		// Clicking the quality preference also opens the help alert defined in onCreateDialog.
		mQuality.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				showDialog(DIALOG_QUALITY_ALERT);
				return true;
			}
		});

		// The binding goes through the application context with an action named after the AIDL
		// interface, limited to this package. onDestroy must unbind through the same context.
		// BIND_AUTO_CREATE creates the service if it is not already running.
		getApplicationContext().bindService(
				new Intent(IUpdateHotSpotService.class.getName()).setPackage(getPackageName()), mConnection,
				Context.BIND_AUTO_CREATE);
	}

	/**
	 * A manual update needs Wi-Fi to be connected and isCHTWiFiConnected to be true. Otherwise the
	 * Wi-Fi requirement dialog opens. Known keys return true to consume the click. Any other key
	 * returns false and is left to default handling.
	 */
	@Override
	/**
	 * Handle setting menu.
	 * 
	 */
	public boolean onPreferenceClick(Preference preference) {
		if (Constants.LOG_DEBUG)
			APLog.d(TAG, "onPreferenceClick()");

		if (preference.getKey().equals(UPDATE_HOTSPOT_KEY)) {
			if (PlatformUtility.isWifiConnected(this)
					&& PlatformUtility.isCHTWiFiConnected(this)) {
				showDialog(DIALOG_ALERT_UPDATE_HOTSPOT);
			} else {
				showDialog(DIALOG_ALERT_WIFI_REQUIREMENT);
			}
			return true;
		} else if (preference.getKey().equals(ABOUT_KEY)) {
			// Shows a spinner and counts the hotspots on a worker thread. The handler's
			// SHOW_ABOUT_DIALOG case then swaps the spinner for the about box.
			queryHotSpotNumber();
			return true;
		} else if (preference.getKey().equals(WISPR_ACCOUNT_CHT_KEY)) {
			//set account/password
			showDialog(DIALOG_WISPR_CHT_ACCOUNT);
			return true;
		} else if (preference.getKey().equals(WISPR_ACCOUNT_ITAIWAN_KEY)) {
			//set account/password
			showDialog(DIALOG_WISPR_ITAIWAN_ACCOUNT);
			return true;
		} else if (preference.getKey().equals(WISPR_ACCOUNT_TPEFREE_KEY)) {
			//set account/password
			showDialog(DIALOG_WISPR_TPEFREE_ACCOUNT);
			return true;
		} else if (preference.getKey().equals(SOFTWARE_VERSION_KEY)) {
			return true;
		}else
			return false;
	}

	/**
	 * The auto-login checkbox is reloaded from SettingUtility on every resume, so a value changed
	 * elsewhere is shown correctly.
	 */
	@Override
	/**
	 * Handle UI update when this activity resumed.
	 * 
	 */
	protected void onResume() {
		if (Constants.LOG_DEBUG)
			APLog.d(TAG, "onResume()");
		super.onResume();

		// Keep the auto login checkbox in sync with the stored setting
		final CheckBoxPreference pref = (CheckBoxPreference) findPreference(
				getString(R.string.wispr_pref_active));
		final boolean autoLogin = SettingUtility.isAutoLogin(this);
		pref.setChecked(autoLogin);
		
		// The flag is set before the call so that a result stored by the handler while the screen
		// was paused is shown now.
		mIsVisible = true;
		showUpdateHotSpotDialog();

		//No account at all, or the prepaid login was injected: ask the user to set the CHT account and password.
		if(((SettingUtility.getWISPrUsername(getApplicationContext(),Constants.INDEX_CHT_WIFI_HINET) == null ||
		    SettingUtility.getWISPrUsername(getApplicationContext(),Constants.INDEX_CHT_WIFI_HINET).length() == 0) &&
		    (SettingUtility.getWISPrUsername(getApplicationContext(),Constants.INDEX_ITAIWAN) == null ||
		    SettingUtility.getWISPrUsername(getApplicationContext(),Constants.INDEX_ITAIWAN).length() == 0) &&
		    (SettingUtility.getWISPrUsername(getApplicationContext(),Constants.INDEX_TPE_FREE) == null ||
		    SettingUtility.getWISPrUsername(getApplicationContext(),Constants.INDEX_TPE_FREE).length() == 0)
		)|| SettingUtility.isPrepaidInjected(getApplicationContext())){
			// This dialog opens on every resume while all three usernames are null or empty, or
			// while the prepaid injection flag is set. Only the OK button of this dialog clears
			// that flag.
			showDialog(DIALOG_WISPR_CHT_ACCOUNT);
		}
		
        // ECLAIR_MR1 is API level 7. The tour is skipped on anything older.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {	
		    showShowcase();
        }
	}

	/**
	 * Once mIsVisible is false, notifications only update fields. The update, about and alert
	 * dialogs are removed so they are rebuilt from current state the next time they are shown. The
	 * three account dialogs are not removed here; their dismiss listener set in onPrepareDialog
	 * removes them instead.
	 */
	@Override
	/**
	 * Close dialogs while this activity is paused.
	 * 
	 */
	protected void onPause() {
		if (Constants.LOG_DEBUG)
			APLog.d(TAG, "onPause()");
		super.onPause();

		mIsVisible = false;
		removeDialog(DIALOG_ALERT_UPDATE_HOTSPOT);
		removeDialog(DIALOG_ALERT_UPDATE_HOTSPOT_BACKGROUND_RUNNING);
		removeDialog(DIALOG_DISCRETE_UPDATE_HOTSPOT_RUNNING);
		removeDialog(DIALOG_DISCRETE_UPDATED_HOTSPOT_SUCCESS);
		removeDialog(DIALOG_DISCRETE_UPDATED_HOTSPOT_FAILURE);
		removeDialog(DIALOG_DISCRETE_UPDATED_HOTSPOT_FAILURE_ROAMING);
		removeDialog(DIALOG_DISCRETE_UPDATED_HOTSPOT_FAILURE_NETWORK_UNAVALIBLE);
		removeDialog(DIALOG_DISCRETE_UPDATED_HOTSPOT_RUNNING_PROGRESS);
		removeDialog(DIALOG_DISCRETE_UPDATED_HOTSPOT_RUNNING_PROGRESS_CANCEL);
		removeDialog(DIALOG_ABOUT_RUNNING);
		removeDialog(DIALOG_ABOUT);
		removeDialog(DIALOG_ALERT_WIFI_REQUIREMENT);
		removeDialog(DIALOG_QUALITY_ALERT);
		removeDialog(DIALOG_PREPAID_ALERT);
		removeDialog(DIALOG_UNLIMIT_ALERT);

	}

	/**
	 * Only the change from off at onCreate to on now triggers an immediate run. In that case the
	 * next update time is set to 0 and UpdateHotSpotService is started. Turning the setting off,
	 * or leaving it as it was, starts nothing.
	 */
	@Override
	protected void onDestroy() {
		if (Constants.LOG_DEBUG)
			APLog.d(TAG, "onDestroy()");
		super.onDestroy();
		boolean needUpdate = false;
		if (!mAutoUpdate && SettingUtility.isAutoUpdate(getApplicationContext()))
		{
			needUpdate = true;
		}

		if (needUpdate)
		{
			APUtility.setNextUpdateTime(this,0);
			startService(new Intent(this, UpdateHotSpotService.class)
					.setPackage(getPackageName()));
		}
		
		// The callback is unregistered before unbinding, so the service stops posting into this
		// activity's handler. A RemoteException is only logged, and unbinding still happens.
		if (mUpdateHotSpotService != null) {
			try {
				mUpdateHotSpotService
						.unregisterCallback(mUpdateHotSpotServiceCallback);
			} catch (RemoteException e) {
				if (Constants.LOG_ERROR)
					APLog.e(TAG, e.toString());
			}
		}

		getApplicationContext().unbindService(mConnection);
	}

	/**
	 * Each volume-down press adds one to the count, and any other key resets it to 0. The tenth
	 * press in a row stores the unlock flag and shows the auto-update item. An eleventh press
	 * finds the count at 10, fails the first test and resets it. super is always called, so the
	 * key keeps its normal effect.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (Constants.LOG_DEBUG)
			APLog.d(TAG, "onKeyDown()");
		// Pressing volume down ten times unlocks the auto update option
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && mVolumnDownNum < 10) {
			mVolumnDownNum++;
			if(mVolumnDownNum >= 10){
				APUtility.setAutoUpdateEnableFlag(this, true);
				enablePreferenceItems(true);
			}
		}else{
			mVolumnDownNum = 0;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * This runs before every showing of a managed dialog. It replaces the dialog's dismiss
	 * listener with one that removes the about and account dialogs once they close. The next
	 * showDialog then rebuilds them with a fresh hotspot count and the stored credentials. For
	 * other ids the listener does nothing.
	 */
	@Override
	protected void onPrepareDialog(final int id, Dialog dialog) {
		if (Constants.LOG_DEBUG)
			APLog.d(TAG, "onPrepareDialog()");

			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					switch (id) {
						case DIALOG_ABOUT:
							removeDialog(DIALOG_ABOUT);
							break;
						case DIALOG_WISPR_CHT_ACCOUNT:
							removeDialog(DIALOG_WISPR_CHT_ACCOUNT);
							break;
						case DIALOG_WISPR_ITAIWAN_ACCOUNT:
							removeDialog(DIALOG_WISPR_ITAIWAN_ACCOUNT);
							break;
						case DIALOG_WISPR_TPEFREE_ACCOUNT:
							removeDialog(DIALOG_WISPR_TPEFREE_ACCOUNT);
							break;
					}
				}
			});
	}

	/**
	 * Called once per id until that id is removed. An id with no case returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		if (Constants.LOG_DEBUG)
			APLog.d(TAG, "onCreateDialog()");

		Dialog dialog = null;
		switch (id) {
		case DIALOG_ALERT_UPDATE_HOTSPOT: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.update_alert_message_immediate_update));
			builder.setPositiveButton(getString(R.string.update_ok_button),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							try {
								// update() returning false opens the background-running dialog
								// instead of starting a new session. On true, the result is reset
								// to UNKNOWN so the waiting spinner is shown.
								if (mUpdateHotSpotService.update()) {
									mIsUpdating = true;
									mUpdateResult = UpdateResult.UNKNOWN;
									showUpdateHotSpotDialog();
								} else {
									showDialog(DIALOG_ALERT_UPDATE_HOTSPOT_BACKGROUND_RUNNING);
								}
							} catch (RemoteException e) {
								if (Constants.LOG_ERROR)
									APLog.e(TAG, e.toString());
							}
						}
					});
			builder.setNegativeButton(getString(R.string.update_cancel_button),
					null);
			dialog = builder.create();
			break;
		}
		// Both the close button and a back-key cancel end the session through the shared
		// listeners.
		case DIALOG_ALERT_UPDATE_HOTSPOT_BACKGROUND_RUNNING: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.update_alert_message_background_running));
			builder.setPositiveButton(R.string.update_close_button,
					mOnCloseUpdateHotSpot);
			builder.setOnCancelListener(mOnCancelUpdateHotSpot);
			dialog = builder.create();
			break;
		}
		// Cannot be cancelled, so it stays up until showUpdateHotSpotDialog removes it when the
		// first result arrives.
		case DIALOG_DISCRETE_UPDATE_HOTSPOT_RUNNING: {
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog)
					.setMessage(getString(R.string.wait_for_discrete_update_hotspot));
			dialog.setCancelable(false);
			break;
		}
		// mTotal is read when the dialog is built. showUpdateHotSpotDialog removes this id before
		// showing it, so the count is current. A total of 0 shows the no-change message instead.
		case DIALOG_DISCRETE_UPDATED_HOTSPOT_SUCCESS: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			if (mTotal > 0)
				builder.setMessage(getString(
						R.string.updated_hotspot_success, String.valueOf(mTotal)));
			else
				builder.setMessage(getString(R.string.updated_hotspot_success_no_change));
			builder.setPositiveButton(R.string.update_ok_button,
					mOnCloseUpdateHotSpot);
			builder.setOnCancelListener(mOnCancelUpdateHotSpot);
			dialog = builder.create();
			break;
		}
		case DIALOG_DISCRETE_UPDATED_HOTSPOT_FAILURE: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.updated_hotspot_failure));
			builder.setPositiveButton(R.string.update_close_button,
					mOnCloseUpdateHotSpot);
			builder.setOnCancelListener(mOnCancelUpdateHotSpot);
			dialog = builder.create();
			break;
		}
		case DIALOG_DISCRETE_UPDATED_HOTSPOT_FAILURE_ROAMING: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.updated_hotspot_failure_roaming));
			builder.setPositiveButton(R.string.update_close_button,
					mOnCloseUpdateHotSpot);
			builder.setOnCancelListener(mOnCancelUpdateHotSpot);
			dialog = builder.create();
			break;
		}
		case DIALOG_DISCRETE_UPDATED_HOTSPOT_FAILURE_NETWORK_UNAVALIBLE: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.updated_hotspot_failure_network_unavaible));
			builder.setPositiveButton(R.string.update_close_button,
					mOnCloseUpdateHotSpot);
			builder.setOnCancelListener(mOnCancelUpdateHotSpot);
			dialog = builder.create();
			break;
		}
		// Built only the first time, and later RUNNING_SUCCESS notifications reuse it through
		// mUpdateProgressDialog. Its cancel button asks for confirmation instead of stopping the
		// update. setCancelable(false) keeps the back key from closing it.
		case DIALOG_DISCRETE_UPDATED_HOTSPOT_RUNNING_PROGRESS: {
			mUpdateProgressDialog = new UpdateProgressDialog(this,
					R.style.CustomDialog);
			mUpdateProgressDialog
					.setMessage(getString(R.string.updated_hotspot_progress_message));
			mUpdateProgressDialog.setRange(getString(
					R.string.updated_hotspot_progress_range_1,
					String.valueOf(mTotal))
					+ getString(R.string.updated_hotspot_progress_range_2,
							String.valueOf(mNow)));
			mUpdateProgressDialog.setButton(
					getString(R.string.update_cancel_button),
					new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							showDialog(DIALOG_DISCRETE_UPDATED_HOTSPOT_RUNNING_PROGRESS_CANCEL);
						}
					});
			mUpdateProgressDialog.setCancelable(false);
			dialog = mUpdateProgressDialog;
			break;
		}
		// OK only asks the service to cancel. The progress dialog closes later, when the service
		// reports CANCEL and showUpdateHotSpotDialog handles it.
		case DIALOG_DISCRETE_UPDATED_HOTSPOT_RUNNING_PROGRESS_CANCEL: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.updated_hotspot_progress_cancel));
			builder.setPositiveButton(getString(R.string.update_ok_button),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							try {
								mUpdateHotSpotService.cancel();
							} catch (RemoteException e) {
								if (Constants.LOG_ERROR)
									APLog.e(TAG, e.toString());
							}
						}
					});
			builder.setNegativeButton(getString(R.string.update_cancel_button),
					null);
			dialog = builder.create();
			break;
		}
		case DIALOG_ABOUT_RUNNING: {
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog)
					.setMessage(getString(R.string.wait_for_prepare_about));
			dialog.setCancelable(false);
			break;
		}
		// The message uses mHotSpotNum at build time. This dialog is removed on dismiss and before
		// each update dialog, so the number is fresh each time.
		case DIALOG_ABOUT: {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.about_alert_message_title));
			builder.setMessage(getString(R.string.about_alert_message_content,
					mHotSpotNum));
			builder.setPositiveButton(getString(R.string.ok_button),
					null);
			dialog = builder.create();
			break;
		}
		// Falls back to type "emome" and to empty name and password when SettingUtility returns
		// null.
		case DIALOG_WISPR_CHT_ACCOUNT: {
			String acname="";
			String acpassword="";
			String actype="emome";
			if(SettingUtility.getWISPrTypeValue(getApplicationContext(),Constants.INDEX_CHT_WIFI_HINET)!=null)
				actype=SettingUtility.getWISPrTypeValue(getApplicationContext(),Constants.INDEX_CHT_WIFI_HINET);
			if(SettingUtility.getWISPrUsername(getApplicationContext(),Constants.INDEX_CHT_WIFI_HINET)!=null)
				acname=SettingUtility.getWISPrUsername(getApplicationContext(),Constants.INDEX_CHT_WIFI_HINET);
			if(SettingUtility.getWISPrPassword(getApplicationContext(),Constants.INDEX_CHT_WIFI_HINET)!=null)
				acpassword=SettingUtility.getWISPrPassword(getApplicationContext(),Constants.INDEX_CHT_WIFI_HINET);
			final LayoutInflater inflater = LayoutInflater.from(this);
			final View wisprView = inflater.inflate(R.layout.wispr_account_dialog, null);
			final RadioButton wisprEmomeBtn = (RadioButton) wisprView.findViewById(R.id.emome_type);
			// The suffix is appended to the label text from the layout. The view is inflated again
			// on every build, so the suffix appears only once.
			wisprEmomeBtn.setText(wisprEmomeBtn.getText() + getString(R.string.settings_wispr_account_type_emome_append));
			final RadioButton wisprHnBtn = (RadioButton) wisprView.findViewById(R.id.hn_type);
			final RadioButton wisprPrepaidBtn = (RadioButton) wisprView.findViewById(R.id.prepaid_type);
			final RadioButton wisprChtBtn = (RadioButton) wisprView.findViewById(R.id.cht_member_type);
			final EditText wisprAccountNameText = (EditText) wisprView.findViewById(R.id.account_edit);
			final EditText wisprAccountPwText = (EditText) wisprView.findViewById(R.id.password_edit);
			ImageView prepaidImg = (ImageView) wisprView.findViewById(R.id.prepaid_imageview);
			ImageView unlimitImg = (ImageView) wisprView.findViewById(R.id.unlimit_imageview);

			// The purchase link opens when the Wi-Fi check passes or any network is available.
			// With no network, an explanation alert opens instead.
			prepaidImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (PlatformUtility.isWifiConnected(SettingActivity.this)
								&& PlatformUtility.isCHTWiFiConnected(SettingActivity.this)) {
						PlatformUtility.openBrowser(SettingActivity.this, Constants.URL_BUY_PREPAID_CARD);
					}
					else if(PlatformUtility.isNetworkAvailable(SettingActivity.this)) {
						PlatformUtility.openBrowser(SettingActivity.this, Constants.URL_BUY_PREPAID_CARD);
					}
					else
						showDialog(DIALOG_PREPAID_ALERT);
				}
			});
			// The unlimited-card link only needs some network to be available.
			unlimitImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (PlatformUtility.isNetworkAvailable(SettingActivity.this)) {
						PlatformUtility.openBrowser(SettingActivity.this, Constants.URL_BUY_UNLIMIT_CARD);
					}
					else
						showDialog(DIALOG_UNLIMIT_ALERT);
				}
			});

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.settings_wispr_cht));
			builder.setView(wisprView);
			// Any stored type other than "emome", "hinet" or "cht_member" checks the prepaid
			// button, and that includes "prepaid" itself.
			if(actype.equals("emome")){
				wisprEmomeBtn.setChecked(true);
				wisprHnBtn.setChecked(false);
				wisprChtBtn.setChecked(false);
				wisprPrepaidBtn.setChecked(false);
			}else if(actype.equals("hinet")){
				wisprEmomeBtn.setChecked(false);
				wisprHnBtn.setChecked(true);
				wisprChtBtn.setChecked(false);
				wisprPrepaidBtn.setChecked(false);
			}else if(actype.equals("cht_member")){
				wisprEmomeBtn.setChecked(false);
				wisprHnBtn.setChecked(false);
				wisprChtBtn.setChecked(true);				
				wisprPrepaidBtn.setChecked(false);
			}else{
				wisprEmomeBtn.setChecked(false);
				wisprHnBtn.setChecked(false);
				wisprChtBtn.setChecked(false);				
				wisprPrepaidBtn.setChecked(true);
			}	
			wisprAccountNameText.setText(acname);
			wisprAccountPwText.setText(acpassword);
			// The new type is taken from the first checked button among hinet, prepaid and
			// cht_member. If none of those is checked, it defaults to "emome".
			builder.setPositiveButton(getString(R.string.ok_button),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String newAccountName=wisprAccountNameText.getText().toString();
						String newAccountPw=wisprAccountPwText.getText().toString();
						String newAccountType="emome";
						if(wisprHnBtn.isChecked())
							newAccountType="hinet";
						else if(wisprPrepaidBtn.isChecked()){
							newAccountType="prepaid";
						}
						else if(wisprChtBtn.isChecked()){
							newAccountType="cht_member";
						}

						// The type is stored as plain text in the default SharedPreferences. The
						// username and password are passed through AESEncryption.encrypt before
						// being written.
						Context context = getApplicationContext();
						SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
						SharedPreferences.Editor editor = mPreferences.edit();
						editor.putString(getString(R.string.wispr_pref_usertpye), newAccountType);
						editor.putString(getString(R.string.wispr_pref_cht_username), AESEncryption.encrypt(context, newAccountName));

						// While the injection flag is set, the typed password is ignored. The
						// stored password is decrypted and written back, so only the name and type
						// change. The flag is then cleared, which stops the prompt in onResume.
						if (SettingUtility.isPrepaidInjected(context)) {
							newAccountPw = AESEncryption.decrypt(context, mPreferences.getString(context.getString(R.string.wispr_pref_cht_password), ""));
							editor.putBoolean(Constants.ACCOUNT_INJECTION_KEY, false); 
						}

						editor.putString(getString(R.string.wispr_pref_cht_password), AESEncryption.encrypt(context, newAccountPw));
						// commit writes the values synchronously, so code that reads them right
						// after this sees the new values.
						editor.commit();

						// Builds the summary in the same format as onCreate. getText().toString()
						// never returns null, so only the empty-name branch can clear it.
						if(newAccountName != null && newAccountType != null){
							if(newAccountName.length() == 0){
								//to be none
								mWisprAccountCht.setSummary("");
							}else{
								String summary=newAccountName+" (";
								if(newAccountType.equals("emome")){
									summary=summary+getString(R.string.settings_wispr_account_type_emome);
								}else if(newAccountType.equals("hinet")){
									summary=summary+getString(R.string.settings_wispr_account_type_hinet);
								}else if(newAccountType.equals("prepaid")){
									summary=summary+getString(R.string.settings_wispr_account_type_prepaid);
								}else if(newAccountType.equals("cht_member")){
									summary=summary+getString(R.string.settings_wispr_account_type_cht);
								}
								summary=summary+")";
								mWisprAccountCht.setSummary(summary);
							}
						}			
					}
				});
			builder.setNegativeButton(getString(R.string.update_cancel_button), null);
			dialog = builder.create();	
			break;
		}
		// Uses the simple layout with no account type, and the same read, edit and encrypt flow as
		// the first account, under the itaiwan preference keys.
		case DIALOG_WISPR_ITAIWAN_ACCOUNT: {
			String acnameForiTaiwan="";
			String acpasswordForiTaiwan="";
			if(SettingUtility.getWISPrUsername(getApplicationContext(),Constants.INDEX_ITAIWAN)!=null)
				acnameForiTaiwan=SettingUtility.getWISPrUsername(getApplicationContext(),Constants.INDEX_ITAIWAN);
			if(SettingUtility.getWISPrPassword(getApplicationContext(),Constants.INDEX_ITAIWAN)!=null)
				acpasswordForiTaiwan=SettingUtility.getWISPrPassword(getApplicationContext(),Constants.INDEX_ITAIWAN);
			final LayoutInflater inflater3 = LayoutInflater.from(this);
			final View wisprView3 = inflater3.inflate(R.layout.wispr_account_simple_dialog, null);
			final EditText wisprAccountNameText3 = (EditText) wisprView3.findViewById(R.id.account_edit);
			final EditText wisprAccountPwText3 = (EditText) wisprView3.findViewById(R.id.password_edit);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.settings_wispr_itaiwan));
			builder.setView(wisprView3);
			wisprAccountNameText3.setText(acnameForiTaiwan);
			wisprAccountPwText3.setText(acpasswordForiTaiwan);
			builder.setPositiveButton(getString(R.string.ok_button),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String newAccountName=wisprAccountNameText3.getText().toString();
						String newAccountPw=wisprAccountPwText3.getText().toString();

						Context context = getApplicationContext();
						SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
						SharedPreferences.Editor editor = mPreferences.edit();
						editor.putString(getString(R.string.wispr_pref_itaiwan_cht_username), AESEncryption.encrypt(context, newAccountName));
						editor.putString(getString(R.string.wispr_pref_itaiwan_cht_password), AESEncryption.encrypt(context, newAccountPw));
						editor.commit();

						if(newAccountName != null){
							if(newAccountName.length() == 0){
								//to be none
								mWisprAccountiTaiwan.setSummary("");
							}else{
								mWisprAccountiTaiwan.setSummary(newAccountName);
							}
						}			
					}
				});
			builder.setNegativeButton(getString(R.string.update_cancel_button), null);
			dialog = builder.create();	
			break;
		}
		// Same flow again under the tpefree username and password keys.
		case DIALOG_WISPR_TPEFREE_ACCOUNT: {
			String AccountNameForTpeFree="";
			String AccountPwForTpeFree="";
			if(SettingUtility.getWISPrUsername(getApplicationContext(),Constants.INDEX_TPE_FREE)!=null)
				AccountNameForTpeFree=SettingUtility.getWISPrUsername(getApplicationContext(),Constants.INDEX_TPE_FREE);
			if(SettingUtility.getWISPrPassword(getApplicationContext(),Constants.INDEX_TPE_FREE)!=null)
				AccountPwForTpeFree=SettingUtility.getWISPrPassword(getApplicationContext(),Constants.INDEX_TPE_FREE);
			final LayoutInflater inflater4 = LayoutInflater.from(this);
			final View wisprView4 = inflater4.inflate(R.layout.wispr_account_simple_dialog, null);
			final EditText wisprAccountNameText4 = (EditText) wisprView4.findViewById(R.id.account_edit);
			final EditText wisprAccountPwText4 = (EditText) wisprView4.findViewById(R.id.password_edit);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.settings_wispr_tpefree));
			builder.setView(wisprView4);
			wisprAccountNameText4.setText(AccountNameForTpeFree);
			wisprAccountPwText4.setText(AccountPwForTpeFree);
			builder.setPositiveButton(getString(R.string.ok_button),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String newAccountName=wisprAccountNameText4.getText().toString();
						String newAccountPw=wisprAccountPwText4.getText().toString();

						Context context = getApplicationContext();
						SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
						SharedPreferences.Editor editor = mPreferences.edit();
						editor.putString(getString(R.string.wispr_pref_tpefree_cht_username), AESEncryption.encrypt(context, newAccountName));
						editor.putString(getString(R.string.wispr_pref_tpefree_cht_password), AESEncryption.encrypt(context, newAccountPw));
						editor.commit();

						if(newAccountName != null){
							if(newAccountName.length() == 0){
								//to be none
								mWisprAccountTpeFree.setSummary("");
							}else{
								mWisprAccountTpeFree.setSummary(newAccountName);
							}
						}		
					}
				});
			builder.setNegativeButton(getString(R.string.update_cancel_button), null);
			dialog = builder.create();	
			break;
		}
		// The positive button opens the system Wi-Fi settings screen, so the user can connect and
		// then try the update again.
		case DIALOG_ALERT_WIFI_REQUIREMENT: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.updated_alert_wifi_remind));
			builder.setMessage(getString(R.string.updated_alert_wifi_requirement));
			builder.setPositiveButton(R.string.updated_alert_turn_on_wifi,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							SettingActivity.this.startActivity(new Intent(
									Settings.ACTION_WIFI_SETTINGS));
						}
					});
			builder.setNegativeButton(getString(R.string.update_cancel_button), null);
			dialog = builder.create();
			break;
		}
		case DIALOG_QUALITY_ALERT: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_menu_help);
			builder.setTitle(R.string.settings_wipsr_quality_alert_title);
			builder.setMessage(R.string.settings_wipsr_quality_alert_message);
			builder.setPositiveButton(getString(R.string.ok_button), null);
			dialog = builder.create();
			break;
		}
		// Shown by the prepaid image listener when no network is available. DIALOG_UNLIMIT_ALERT
		// below does the same for the unlimited image.
		case DIALOG_PREPAID_ALERT: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.infor_need_network_title));
			builder.setMessage(getString(R.string.infor_buy_prepaid_network_alert));
			builder.setPositiveButton(R.string.ok_button, null);
			dialog = builder.create();
			break;
		}
		case DIALOG_UNLIMIT_ALERT: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.infor_need_network_title));
			builder.setMessage(getString(R.string.infor_buy_unlimit_network_alert));
			builder.setPositiveButton(R.string.ok_button, null);
			dialog = builder.create();
			break;
		}
		}
		return dialog;
	}

	/**
	 * Removes the result and about dialogs first, so only the dialog for the current state is on
	 * screen and cached text such as mTotal is rebuilt. The progress dialog is left out of this
	 * removal, so repeated progress notifications keep one dialog. FAILURE, ROAMING and
	 * NETWORK_UNAVALIBLE keep the session open until the user closes or cancels their dialog.
	 */
	private void showUpdateHotSpotDialog() {
		if (Constants.LOG_DEBUG)
			APLog.d(TAG, "showUpdateNewsDialog()");

		removeDialog(DIALOG_ALERT_UPDATE_HOTSPOT);
		removeDialog(DIALOG_ALERT_UPDATE_HOTSPOT_BACKGROUND_RUNNING);
		removeDialog(DIALOG_DISCRETE_UPDATE_HOTSPOT_RUNNING);
		removeDialog(DIALOG_DISCRETE_UPDATED_HOTSPOT_SUCCESS);
		removeDialog(DIALOG_DISCRETE_UPDATED_HOTSPOT_FAILURE);
		removeDialog(DIALOG_DISCRETE_UPDATED_HOTSPOT_FAILURE_ROAMING);
		removeDialog(DIALOG_DISCRETE_UPDATED_HOTSPOT_FAILURE_NETWORK_UNAVALIBLE);
		removeDialog(DIALOG_ABOUT_RUNNING);
		removeDialog(DIALOG_ABOUT);

		// UNKNOWN and NO_UPDATE both leave the screen without a result dialog. UNKNOWN while
		// updating shows the spinner until the first notification arrives. NO_UPDATE ends the
		// session quietly.
		if (mIsUpdating && mUpdateResult == UpdateResult.UNKNOWN) {
			showDialog(DIALOG_DISCRETE_UPDATE_HOTSPOT_RUNNING);
		} else if (mUpdateResult == UpdateResult.SUCCESS) {
			removeDialog(DIALOG_DISCRETE_UPDATED_HOTSPOT_RUNNING_PROGRESS);
			removeDialog(DIALOG_DISCRETE_UPDATED_HOTSPOT_RUNNING_PROGRESS_CANCEL);
			showDialog(DIALOG_DISCRETE_UPDATED_HOTSPOT_SUCCESS);
		} else if (mUpdateResult == UpdateResult.FAILURE) {
			showDialog(DIALOG_DISCRETE_UPDATED_HOTSPOT_FAILURE);
		} else if (mUpdateResult == UpdateResult.ROAMING) {
			showDialog(DIALOG_DISCRETE_UPDATED_HOTSPOT_FAILURE_ROAMING);
		} else if (mUpdateResult == UpdateResult.NETWORK_UNAVALIBLE) {
			showDialog(DIALOG_DISCRETE_UPDATED_HOTSPOT_FAILURE_NETWORK_UNAVALIBLE);
		} else if (mUpdateResult == UpdateResult.NO_UPDATE) {
			mIsUpdating = false;
			mUpdateResult = UpdateResult.UNKNOWN;
		} else if (mUpdateResult == UpdateResult.RUNNING_SUCCESS) {
			showDialog(DIALOG_DISCRETE_UPDATED_HOTSPOT_RUNNING_PROGRESS);
			mUpdateProgressDialog.setRange(getString(
					R.string.updated_hotspot_progress_range_1,
					String.valueOf(mTotal))
					+ getString(R.string.updated_hotspot_progress_range_2,
							String.valueOf(mNow)));
			mUpdateProgressDialog.setProgress((int) ((float) mNow / mTotal * 100));

			if (mTotal == mNow) {
				removeDialog(DIALOG_DISCRETE_UPDATED_HOTSPOT_RUNNING_PROGRESS);
			}
		} else if (mUpdateResult == UpdateResult.CANCEL){
			mIsUpdating = false;
			mUpdateResult = UpdateResult.UNKNOWN;
			removeDialog(DIALOG_DISCRETE_UPDATED_HOTSPOT_RUNNING_PROGRESS);
		}
	}

	/**
	 * The count runs off the main thread. The result goes through mHandler, so the dialog work
	 * happens on the thread that owns mHandler.
	 */
	private void queryHotSpotNumber() {
		showDialog(DIALOG_ABOUT_RUNNING);
		new Thread(new Runnable() {
			@Override
			public void run() {
				int num = HotSpotUtility.getHotSpotNum(SettingActivity.this);

				Message m = new Message();
				m.what = SHOW_ABOUT_DIALOG;
				Bundle data = new Bundle();
				data.putInt(HOTSPOT_NUM_KEY, num);
				m.setData(data);
				mHandler.sendMessage(m);
			}
		}).start();
	}

	/**
	 * Connects the proxy field to the service's lifecycle. The callback is registered again on
	 * every connect, including after a disconnect.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		private static final String TAG = "ServiceConnection";

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			if (Constants.LOG_DEBUG)
				APLog.d(TAG, "onServiceConnected()");
			// asInterface wraps the binder as the AIDL proxy. Registering the callback here is
			// what starts notifications flowing to this activity.
			mUpdateHotSpotService = IUpdateHotSpotService.Stub
					.asInterface(service);
			try {
				mUpdateHotSpotService
						.registerCallback(mUpdateHotSpotServiceCallback);
			} catch (RemoteException e) {
				if (Constants.LOG_ERROR)
					APLog.e(TAG, e.toString());
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			if (Constants.LOG_DEBUG)
				APLog.d(TAG, "onServiceDisconnected()");
			mUpdateHotSpotService = null;
		}
	};

	/**
	 * Runs on a binder thread, so it touches no fields or dialogs. It copies its four arguments
	 * into a Bundle and posts them to mHandler.
	 */
	private IUpdateHotSpotServiceCallback mUpdateHotSpotServiceCallback = new IUpdateHotSpotServiceCallback.Stub() {
		private static final String TAG = "IUpdateHotSpotServiceCallback";

		@Override
		public void notifyResult(boolean auto, int result, int total, int now)
				throws RemoteException {
			if (Constants.LOG_DEBUG)
				APLog.d(TAG, "notifyResult()");

			Message m = new Message();
			m.what = UPDATE_HOTSPOT_SERVICE_NOTIFY_MSG;

			Bundle data = new Bundle();
			data.putBoolean(AUTO_KEY, auto);
			data.putInt(RESULT_KEY, result);
			data.putInt(TOTAL_KEY, total);
			data.putInt(NOW_KEY, now);

			m.setData(data);

			mHandler.sendMessage(m);
		}
	};

	/**
	 * Runs when a result dialog is cancelled with the back key. It resets the session so later
	 * notifications are ignored until a new manual update starts.
	 */
	private DialogInterface.OnCancelListener mOnCancelUpdateHotSpot = new DialogInterface.OnCancelListener() {

		private static final String TAG = "DialogInterface.OnCancelListener";

		@Override
		public void onCancel(DialogInterface dialog) {
			if (Constants.LOG_DEBUG)
				APLog.d(TAG, "onCancel()");
			mIsUpdating = false;
			mUpdateResult = UpdateResult.UNKNOWN;
		}
	};

	/**
	 * The close or OK button of a result dialog ends the session in the same way.
	 */
	private DialogInterface.OnClickListener mOnCloseUpdateHotSpot = new DialogInterface.OnClickListener() {

		private static final String TAG = "DialogInterface.OnClickListener";

		@Override
		public void onClick(DialogInterface dialog, int id) {
			if (Constants.LOG_DEBUG)
				APLog.d(TAG, "onClick()");
			mIsUpdating = false;
			mUpdateResult = UpdateResult.UNKNOWN;
		}
	};

	/**
	 * Created with the no-argument constructor during activity construction, so it processes
	 * messages on the thread that built the activity.
	 */
	private Handler mHandler = new Handler() {

		private static final String TAG = "Handler";

		@Override
		public void handleMessage(Message msg) {
			if (Constants.LOG_DEBUG)
				APLog.d(TAG, "handleMessage()");

			Bundle data = null;
			switch (msg.what) {
			case UPDATE_HOTSPOT_SERVICE_NOTIFY_MSG:
				data = msg.getData();
				boolean auto = data.getBoolean(AUTO_KEY);
				int result = data.getInt(RESULT_KEY);
				int total = data.getInt(TOTAL_KEY);
				int now = data.getInt(NOW_KEY);

				// Only a manual session started here accepts results. Notifications from automatic
				// runs (auto true) are dropped. While the screen is hidden, the values are stored
				// and onResume shows the matching dialog later.
				if (mIsUpdating && !auto) {
					mUpdateResult = result;
					mTotal = total;
					mNow = now;

					if (mIsVisible)
						showUpdateHotSpotDialog();
				}
				break;
			// Stores the count before showDialog, because the about dialog reads mHotSpotNum when
			// it is built.
			case SHOW_ABOUT_DIALOG:
				data = msg.getData();
				mHotSpotNum = data.getInt(HOTSPOT_NUM_KEY);

				removeDialog(DIALOG_ABOUT_RUNNING);
				showDialog(DIALOG_ABOUT);
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};

    /**
     * The tour step is stored through SettingUtility, and this method only starts the tour when
     * the stored step is 1. Hiding the first view saves step 2 and shows the second view at fixed
     * coordinates. Hiding that one saves step 3 and broadcasts a switch to the nearest tab. Any
     * other stored step shows nothing, so the tour does not repeat.
     */
    private void showShowcase(){
        co = new ShowcaseView.ConfigOptions();
        co.block = true;
        co.hideOnClickOutside = false;

		co.showcaseId = SettingUtility.getShowcaseViewId(this);
		if(co.showcaseId==1){
			OnShowcaseEventListener OSEvListner = new OnShowcaseEventListener() {

				@Override
				public void onShowcaseViewHide(ShowcaseView showcaseView) {
					switch(co.showcaseId) {
						case 1: {
							co.showcaseId = 2;
							SettingUtility.setShowcaseViewId(SettingActivity.this, co.showcaseId);
							if (mSv2 == null) {
								mSv2 = ShowcaseView.insertShowcaseView(
										(200), 110,
										SettingActivity.this,
										R.string.showcase_setup_quality, R.string.showcase_setup_quality_summary, co);
								mSv2.setScaleMultiplier(1f);
								mSv2.animateGesture(200,110, 200,110,2000);
								// The same listener is attached to the second view, so hiding it
								// reaches case 2.
								mSv2.setOnShowcaseEventListener(this);
							}	
							else {
								mSv2.show();
							}
						}
						break;
						case 2:{
							co.showcaseId = 3;
							SettingUtility.setShowcaseViewId(SettingActivity.this, co.showcaseId);
							sendBroadcast(new Intent(Constants.BROADCAST_MESSAGE_TAB_NEED_CHANGED)
							.putExtra(Constants.BROADCAST_EXTRA_TAB_INDEX, Constants.TAB_PAGE_NEAREST));
						}
						break;
					}
				}

				@Override
				public void onShowcaseViewShow(ShowcaseView showcaseView) {
				}

				@Override
				public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
				}
			};

			// A view inserted on an earlier resume is shown again instead of being inserted a
			// second time.
			if (mSv == null) {
				ViewTarget target1 = new ViewTarget(0, this);
				mSv = ShowcaseView.insertShowcaseView(target1, this, R.string.showcase_setup_account_password, R.string.showcase_setup_account_password_summary, co);
				mSv.setOnShowcaseEventListener(OSEvListner);
			}
			else {
				mSv.show();
			}
		}
    }

}
