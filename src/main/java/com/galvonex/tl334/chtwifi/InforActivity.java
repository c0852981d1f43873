/*
 * Shows the state of the current Wi-Fi hotspot connection, lets the user log in or log off, and
 * keeps a side panel with an embedded browser. Each check runs on a ConnectTestThread that reports
 * into a ConnectTestState. refresh creates that state and registers this activity as its listener,
 * onConnectTestStateChanged posts to the Handler, and updateConnectState renders the result and
 * then drops the state. While mConnectTestState is non-null a check is pending: the Wi-Fi receiver
 * will not start another, and onResume reuses it after a pause. Login and logoff are handed to
 * services started by intent, and the first finished result may ask, by broadcast, for another tab
 * page.
 */
package com.galvonex.tl334.chtwifi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvonex.tl334.chtwifi.action.ConnectTestListener;
import com.galvonex.tl334.chtwifi.action.ConnectTestState;
import com.galvonex.tl334.chtwifi.action.ConnectTestThread;
import com.galvonex.tl334.chtwifi.update.ScreenStatusService;
import com.galvonex.tl334.chtwifi.utility.APLog;
import com.galvonex.tl334.chtwifi.utility.APUtility;
import com.galvonex.tl334.chtwifi.utility.PlatformUtility;
import com.galvonex.tl334.chtwifi.utility.SettingUtility;
import com.galvonex.tl334.wispr.LogOffService;
import com.galvonex.tl334.wispr.WISPrLoggerService;
import com.galvonex.tl334.wispr.util.FONUtil;
import com.espian.showcaseview.OnShowcaseEventListener;
import com.espian.showcaseview.ShowcaseView;
import com.espian.showcaseview.targets.ViewTarget;

/**
 * The activity is its own check listener. Every registration goes through setListener on a
 * ConnectTestState and is undone by onPause, refresh, the progress dialog's cancel handler and a
 * finished result.
 */
public class InforActivity extends Activity implements ConnectTestListener {
	private static final String TAG = "InforActivity";
	
	/**
	 * Ids for the managed dialogs. showDialog and removeDialog hand them to onCreateDialog, which
	 * switches on them, so each value must stay distinct; an id with no case there yields a null
	 * dialog.
	 */
	private final static int DIALOG_CONNECT_TEST_RUNNING = 1;
	private final static int DIALOG_WISPR_ACCOUNT_INPUT_NEEDED = 2;
	private final static int DIALOG_WIFI_DISABLE = 3;
    private final static int DIALOG_LOGOFF_WIZARD = 4;
    private final static int DIALOG_DISABLE_WIFI_OPTION = 5;
    private final static int DIALOG_PREPAID_ALERT = 6;
    private final static int DIALOG_UNLIMIT_ALERT = 7;
	
	private IntentFilter intentFilter;
	private TextView mConnectSSID;
	private TextView mConnectState;
	private TextView mLoginTime;
	private Button mLogin;
	private CheckBox mAutoLogin;
	private ImageView mPrepaid;
	private ImageView mUnlimit;
	private TextView mSystemMessage;
	private TextView mAlertMessage;
	
	private WebView mWebView;
	private EditText mWebViewUrl;
	private Button mWebViewGo;
	private Button mWebViewHome;
	
	private GestureDetector mGestureDetector;
	private View.OnTouchListener mGestureListener;
	/**
	 * Horizontal flings move between panels. A drag of more than 5 pixels to the right broadcasts
	 * tab index -1, a drag of more than 5 to the left slides the browser panel in, and anything in
	 * between does nothing. The fling is always reported as handled.
	 */
	private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			
			float xdiff = e2.getX() - e1.getX();
			if(xdiff > 5){
				sendBroadcast(new Intent(Constants.BROADCAST_MESSAGE_TAB_NEED_CHANGED).putExtra(Constants.BROADCAST_EXTRA_TAB_INDEX, -1));
			}else if(xdiff < -5.0){
				findViewById(R.id.info_all_view).startAnimation(AnimationUtils.loadAnimation(InforActivity.this, R.anim.slide_out_left));
				findViewById(R.id.infor_all_webview).startAnimation(AnimationUtils.loadAnimation(InforActivity.this, R.anim.slide_in_right));
				findViewById(R.id.info_all_view).setVisibility(View.GONE);
				findViewById(R.id.infor_all_webview).setVisibility(View.VISIBLE);
				
				// The start page is loaded only when the panel opens with an empty address field;
				// later flings keep whatever page the browser already shows.
				if(mWebViewUrl.getText() == null || mWebViewUrl.getText().length() <= 0){
					goAddonServicePage();
				}
			}
			return true;
		}
	};

	/**
	 * True until the first check finishes or the first resume finds no account. While it is true a
	 * finished result may switch tab or show the enable-Wi-Fi dialog, so those happen for the
	 * first result only.
	 */
	private boolean isFirst = true;
	/**
	 * Created on the thread running field initialisation, the main thread, so runnables posted
	 * from the check's callback run where views may be touched.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * A Wi-Fi change broadcast starts a new check only when none is pending, so a burst of changes
	 * does not stack overlapping tests.
	 */
	private final BroadcastReceiver mWifiStateChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mConnectTestState == null){
				refresh();
			}
		}
	};
	
	/**
	 * Compares by identity with the current state. refresh and the progress dialog's cancel
	 * replace or clear mConnectTestState, so a callback from an older check finds a different
	 * object and is ignored.
	 */
	@Override
	public void onConnectTestStateChanged(ConnectTestState state){
		if(Constants.LOG_DEBUG)APLog.d(TAG, "onConnectTestStateChanged()");
		if (state != null && state == mConnectTestState){
			if(Constants.LOG_DEBUG)APLog.d(TAG, "Now");
			// State: Running, Finished
			// The listener may be called off the UI thread, so update the UI through the Handler
			mHandler.post(mUpdateConnectStateRunnable);
		}else{
			if(Constants.LOG_DEBUG)APLog.d(TAG, "Previous");
			// Discard results of an outdated test
		}
	}
	
	/**
	 * The field is checked again on the main thread because a cancel or a finished update may have
	 * cleared it between posting and running.
	 */
	private final Runnable mUpdateConnectStateRunnable = new Runnable() {
		@Override
		public void run() {
			if(Constants.LOG_DEBUG)APLog.d(TAG, "mUpdateConnectStateRunnable.run()");
			if (mConnectTestState != null){
				updateConnectState();
			}
		}
	};
	
	/**
	 * Renders mConnectTestState, which must be non-null. RUNNING only changes the state text and
	 * leaves the state attached. FINISHED first resets every field to its default text and
	 * disables the button, then each result case overrides only what it needs. Finally the state
	 * is detached and cleared and the progress dialog is removed, so a later posted runnable for
	 * the same check finds null and does nothing.
	 */
	private void updateConnectState(){
		long time;
		
		if(Constants.LOG_DEBUG)APLog.d(TAG, "updateConnectState()");
		
		switch (mConnectTestState.getState()){
		case RUNNING:
			mConnectState.setText(getString(R.string.infor_connect_state_test));
			break;
			
		case FINISHED:
			mConnectSSID.setText(getString(R.string.infor_connect_default_ssid));
			mConnectState.setText(getString(R.string.infor_connect_default_state));
			mLoginTime.setText(getString(R.string.infor_connect_default_login_time));
			mLogin.setText(getString(R.string.infor_login_button));
			mLogin.setEnabled(false);
			mSystemMessage.setText(getString(R.string.infor_connect_default_login_time));
			
			switch (mConnectTestState.getResult()){
			case SUCCESS:	// Logged in to CHT wifi
				mConnectSSID.setText(mConnectTestState.getSSID());
				mConnectState.setText(getString(R.string.infor_connect_state_finish));
                // A stored login time of 0 means none was recorded, and the no-login text is shown
                // instead of a formatted time.
                time = PreferenceManager.getDefaultSharedPreferences(this).getLong(getText(R.string.wispr_pref_logintime).toString(), 0);
                mLoginTime.setText(time != 0 ? APUtility.getGMTPlus8TimeByPreference(time) : getString(R.string.infor_connect_no_login_time));
				mSystemMessage.setText(getString(R.string.infor_connect_state_finish));
				// With auto login on, the button is locked under the auto-login label; otherwise
				// it offers logoff. The ongoing notification is shown in both cases.
				if(SettingUtility.isAutoLogin(InforActivity.this)){
					mLogin.setText(getString(R.string.settings_wispr_active));
					mLogin.setEnabled(false);
				}else{
					mLogin.setText(getString(R.string.infor_logoff_button));
					mLogin.setEnabled(true);
				}
				APUtility.showOngoingNotify(this, R.drawable.wispr, R.string.wispr_notif_title_ok, R.string.wispr_notif_text_ok, mConnectTestState.getSSID());
				break;
			case SUCCESS_NON_CHT:
				mConnectSSID.setText(mConnectTestState.getSSID());
				mConnectState.setText(getString(R.string.infor_connect_state_finish));
				mLoginTime.setText(getString(R.string.infor_connect_non_cht_hotspot));
				mSystemMessage.setText(getString(R.string.infor_connect_non_cht_hotspot));
				// Only the first result redirects the user: to the nearest page with an account,
				// to settings without one.
				if(isFirst){
					sendBroadcast(new Intent(Constants.BROADCAST_MESSAGE_TAB_NEED_CHANGED).putExtra(Constants.BROADCAST_EXTRA_TAB_INDEX, hasAccount() ? Constants.TAB_PAGE_NEAREST : Constants.TAB_PAGE_SETTINGS));
				}
				APUtility.cleanNotification(this);
				break;
			case SUCCESS_NON_LOGIN: // Remind to log in CHT wifi by login button
				mConnectSSID.setText(mConnectTestState.getSSID());
				if(SettingUtility.isAutoLogin(InforActivity.this)){
					// mLogin is disabled
				}else{
					mLogin.setEnabled(true);
				}
				mLogin.setText(getString(R.string.infor_login_button));
				String message = SettingUtility.getReplyMessage(InforActivity.this);
				mSystemMessage.setText(message);
				// When the stored reply equals the wispr_notif_error_255 string, the dialog
				// offering to turn Wi-Fi off is shown.
				if(getString(R.string.wispr_notif_error_255).equals(message)){
					showDialog(DIALOG_DISABLE_WIFI_OPTION);
				}
				mLogin.setEnabled(true);
				if(isFirst){
					sendBroadcast(new Intent(Constants.BROADCAST_MESSAGE_TAB_NEED_CHANGED).putExtra(Constants.BROADCAST_EXTRA_TAB_INDEX, hasAccount() ? Constants.TAB_PAGE_INFOR : Constants.TAB_PAGE_SETTINGS));
				}
				APUtility.cleanNotification(this);
				break;
			// Shares the non-hotspot text with SUCCESS_NON_CHT; the button keeps the disabled
			// state set by the reset above.
			case FAILURE_NON_LOGIN_CHT:
				mConnectSSID.setText(mConnectTestState.getSSID());
				// mLogin is disabled
				mLoginTime.setText(getString(R.string.infor_connect_non_cht_hotspot));
				mSystemMessage.setText(getString(R.string.infor_connect_non_cht_hotspot));
				if(isFirst){
					sendBroadcast(new Intent(Constants.BROADCAST_MESSAGE_TAB_NEED_CHANGED).putExtra(Constants.BROADCAST_EXTRA_TAB_INDEX, hasAccount() ? Constants.TAB_PAGE_NEAREST : Constants.TAB_PAGE_SETTINGS));
				}
				APUtility.cleanNotification(this);
				break;
			case FAILURE_WIFI_DISABLE: // Remind to enable wifi
				// Only for the first result: with an account the user is offered to enable Wi-Fi,
				// otherwise the user is sent to settings.
				if(isFirst){
					if(hasAccount()){
						showDialog(DIALOG_WIFI_DISABLE);
					}else{
						sendBroadcast(new Intent(Constants.BROADCAST_MESSAGE_TAB_NEED_CHANGED).putExtra(Constants.BROADCAST_EXTRA_TAB_INDEX, Constants.TAB_PAGE_SETTINGS));
					}
				}
				APUtility.cleanNotification(this);
				break;
			case FAILURE:
				// The failing check may have no SSID. In that case the default SSID text from the
				// reset stays.
				String ssid = mConnectTestState.getSSID();
				if (ssid != null){
					mConnectSSID.setText(ssid);
				}
				if(isFirst){
					sendBroadcast(new Intent(Constants.BROADCAST_MESSAGE_TAB_NEED_CHANGED).putExtra(Constants.BROADCAST_EXTRA_TAB_INDEX, hasAccount() ? Constants.TAB_PAGE_NEAREST : Constants.TAB_PAGE_SETTINGS));
				}
				APUtility.cleanNotification(this);
				break;
			// Shows the login time and offers logoff like SUCCESS, but with the lost-account
			// message. The FAILURE_NON_ACCOUNT case below offers login instead. Neither case
			// redirects tabs.
			case SUCCESS_NON_ACCOUNT:
				mConnectSSID.setText(mConnectTestState.getSSID());
				mConnectState.setText(getString(R.string.infor_connect_state_finish));
                time = PreferenceManager.getDefaultSharedPreferences(this).getLong(getText(R.string.wispr_pref_logintime).toString(), 0);
                mLoginTime.setText(time != 0 ? APUtility.getGMTPlus8TimeByPreference(time) : getString(R.string.infor_connect_no_login_time));
				mSystemMessage.setText(getString(R.string.infor_connect_state_finish_lost_account, mConnectTestState.getSSID()));
				mLogin.setText(getString(R.string.infor_logoff_button));
				mLogin.setEnabled(true);
				APUtility.cleanNotification(this);
				break;
			case FAILURE_NON_ACCOUNT:
				mConnectSSID.setText(mConnectTestState.getSSID());
				mSystemMessage.setText(getString(R.string.infor_connect_state_failure_lost_account, mConnectTestState.getSSID()));
				mLogin.setText(getString(R.string.infor_login_button));
				mLogin.setEnabled(true);
		        APUtility.cleanNotification(this);
				break;
			}

			// Clearing isFirst after any finished result keeps later checks from switching tabs or
			// showing the enable-Wi-Fi dialog again.
			isFirst = false;
			
			// Detaching before dropping the reference means this check's state no longer holds the
			// activity as its listener.
			mConnectTestState.setListener(null);
			mConnectTestState = null;
			
			// removeDialog both dismisses the progress dialog and forgets it, so the next
			// showDialog builds a fresh one.
			removeDialog(DIALOG_CONNECT_TEST_RUNNING);
			break;
		}
	}
	
	/**
	 * Non-null from refresh until updateConnectState renders a FINISHED result or the progress
	 * dialog is cancelled. It survives onPause with its listener detached.
	 */
	private ConnectTestState mConnectTestState;
	/**
	 * Starts a new check. Any old state is detached first, and the new object becomes the only one
	 * onConnectTestStateChanged accepts, so a late result from the old check is not rendered.
	 */
	private void refresh(){
		if(Constants.LOG_DEBUG)APLog.d(TAG, "refresh()");
		
		if (mConnectTestState != null){
			mConnectTestState.setListener(null);
		}
		mConnectTestState = new ConnectTestState();
		mConnectTestState.setListener(this);
		new ConnectTestThread(this, mConnectTestState).start();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if(Constants.LOG_DEBUG)APLog.d(TAG, "onCreate()");
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.infor_activity);
		
		mConnectSSID = (TextView)findViewById(R.id.infor_ssid_textview);
		mConnectState = (TextView)findViewById(R.id.infor_state_textview);
		mLoginTime = (TextView)findViewById(R.id.infor_login_time_textview);
		mLogin = (Button)findViewById(R.id.infor_login_button);
		// Disabled until a finished check decides which action the button offers.
		mLogin.setEnabled(false);
		mLogin.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// The button's label is its state. The logoff label asks for logoff confirmation,
    			// the auto-login label does nothing, and any other label starts a login, so
    			// changing a label text changes what a click does.
    			if(mLogin.getText().toString().equals(getString(R.string.infor_logoff_button))){
    				logOff();

    			    // Overwrites the stored reply message with the default text, as onPause also
    			    // does; commit writes it synchronously.
    			    SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    			    SharedPreferences.Editor editor = mPreferences.edit();
    			    editor.putString(getString(R.string.wispr_pref_reply_message), getString(R.string.infor_connect_default_login_time));
    			    editor.commit();
    			    
    			}else if(mLogin.getText().toString().equals(getString(R.string.settings_wispr_active))){
    				// Auto login is active, nothing to do
    			}else{
    				logIn();
    			}
    		}
    	});
		mAutoLogin = (CheckBox)findViewById(R.id.infor_auto_login);
		mAutoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Persists the choice at once. Turning auto login on locks the button under the
				// auto-login label. Turning it off starts a new check, so the button gets its
				// label back from the result. setChecked in onResume also lands here when the
				// stored value differs from the box.
				SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(InforActivity.this);
				if (mPreferences != null) {
					SharedPreferences.Editor editor = mPreferences.edit();
					editor.putBoolean(getString(R.string.wispr_pref_active), isChecked);
					editor.commit();
					if(isChecked){
						mLogin.setText(getString(R.string.settings_wispr_active));
					}else{
						refresh();
					}
					mLogin.setEnabled(isChecked ? false : true);
				}
			}
		});
		mPrepaid = (ImageView)findViewById(R.id.infor_prepaid_imageview);
		mPrepaid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both network branches open the same purchase page. The alert shows only when
				// there is neither a hotspot connection nor any available network.
				if(PlatformUtility.isWifiConnected(InforActivity.this) && PlatformUtility.isCHTWiFiConnected(InforActivity.this)){
					PlatformUtility.openBrowser(InforActivity.this, Constants.URL_BUY_PREPAID_CARD);	
				}else if(PlatformUtility.isNetworkAvailable(InforActivity.this)){
					PlatformUtility.openBrowser(InforActivity.this, Constants.URL_BUY_PREPAID_CARD);
				}else{
					showDialog(DIALOG_PREPAID_ALERT);
				}
			}
		});
		
        mUnlimit = (ImageView)findViewById(R.id.infor_unlimit_imageview);
        mUnlimit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(PlatformUtility.isNetworkAvailable(InforActivity.this)){
					PlatformUtility.openBrowser(InforActivity.this, Constants.URL_BUY_UNLIMIT_CARD);
				}else{
					showDialog(DIALOG_UNLIMIT_ALERT);
				}
			}
		});
        
        mSystemMessage = (TextView)findViewById(R.id.infor_connect_system_message_textview);
        mAlertMessage = (TextView)findViewById(R.id.infor_alert_textview);
        // LinkMovementMethod makes links in the alert text respond to taps.
        mAlertMessage.setMovementMethod(LinkMovementMethod.getInstance());

        // Started on every creation; setPackage keeps the intent inside this app.
        startService(new Intent(this, ScreenStatusService.class).setPackage(getPackageName()));

        mWebView = (WebView)findViewById(R.id.infor_webview);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setWebViewClient(new MainWebViewClient());
		mWebView.setWebChromeClient(new MainWebChromeClient());
		WebSettings webSettings = mWebView.getSettings();
		// JavaScript is on for pages opened in the panel, and the WebView is told not to offer to
		// save passwords.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSavePassword(false);
		
		mWebViewUrl = (EditText)findViewById(R.id.infor_webview_url);
		mWebViewGo = (Button)findViewById(R.id.infor_webview_go);
		mWebViewGo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Perform action on click
				String url = mWebViewUrl.getText().toString();
				if(url != null && url.length() > 0){
					// Input with neither scheme anywhere in it gets plain http prefixed, so a bare
					// host name still loads. Empty input was already skipped by the length test.
					if(!url.contains("http://") && !url.contains("https://")){
						url = "http://" + url;
					}
					// Uri.parse followed by toString gives back the same text, so the string is
					// loaded as typed after any prefix.
					mWebView.loadUrl(Uri.parse(url).toString());
				}
			}
		});
		
		mWebViewHome = (Button)findViewById(R.id.infor_webview_home);
		mWebViewHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Perform action on click
				goAddonServicePage();
			}
		});

		// Only the info scroll view feeds touches to the detector, so flings work on the info
		// panel and not inside the browser.
		mGestureDetector = new GestureDetector(InforActivity.this, onGestureListener);
		mGestureListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mGestureDetector.onTouchEvent(event);
			}
		};
		findViewById(R.id.info_scroll_view).setOnTouchListener(mGestureListener);

        findViewById(R.id.slide_msg_text).setVisibility(View.GONE);
        // The browser panel starts hidden; flings and the back key swap the two panels.
        findViewById(R.id.infor_all_webview).setVisibility(View.GONE);
        
        // Remove credentials stored under the old preference keys
        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Only the four username keys are checked. When any of them exists, all twelve old
        // credential keys are removed in one commit and a toast tells the user. On later launches
        // the keys are gone and nothing happens.
        String username    = mPreferences.getString("pref.username", null);
        String newTaipei	 = mPreferences.getString("pref.newtaipei.username", null);
        String itaiwan	 = mPreferences.getString("pref.itaiwan.username", null);
        String tpefree	 = mPreferences.getString("pref.tpefree.username", null);
        
        if(username != null || newTaipei != null || itaiwan != null || tpefree != null){
        	SharedPreferences.Editor editor = mPreferences.edit();
			editor.remove("pref.username");
			editor.remove("pref.password");
			editor.remove("pref.new.password");
			editor.remove("pref.newtaipei.username");
			editor.remove("pref.newtaipei.password");
			editor.remove("pref.newtaipei.new.password");
			editor.remove("pref.itaiwan.username");
			editor.remove("pref.itaiwan.password");
			editor.remove("pref.itaiwan.new.password");
			editor.remove("pref.tpefree.username");
			editor.remove("pref.tpefree.password");
			editor.remove("pref.tpefree.new.password");			
			editor.commit();
			
			Toast.makeText(getApplicationContext(), getString(R.string.infor_security_change_alert), Toast.LENGTH_LONG).show();
        }
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		if(Constants.LOG_DEBUG)APLog.d(TAG, "onNewIntent()");
		// The new intent is not passed to setIntent, so getIntent keeps returning the intent that
		// started the activity.
		super.onNewIntent(intent);
	}

	@Override
	protected void onStart() {
		if(Constants.LOG_DEBUG)APLog.d(TAG, "onStart()");
		super.onStart();
		// Registered in onStart and removed in onStop, so Wi-Fi changes trigger checks only while
		// the activity is visible.
		intentFilter = new IntentFilter(Constants.BROADCAST_MESSAGE_WIFI_STATE_CHANGED);
		registerReceiver(mWifiStateChangedReceiver, intentFilter);
	}
	
	@Override
	protected void onResume() {
		if(Constants.LOG_DEBUG)APLog.d(TAG, "onResume()");
		super.onResume();
		// Reloads the box from the stored setting on every resume.
		mAutoLogin.setChecked(SettingUtility.isAutoLogin(InforActivity.this));
		// hasAccount() is true when a username is stored. On the first resume with no stored
		// username, the user is sent to the settings tab, and both the connect test and the
		// showcase are skipped.
		if(isFirst && !hasAccount()){
			sendBroadcast(new Intent(Constants.BROADCAST_MESSAGE_TAB_NEED_CHANGED).putExtra(Constants.BROADCAST_EXTRA_TAB_INDEX, Constants.TAB_PAGE_SETTINGS));
			isFirst = false;
		}else{
			// A check left pending across a pause gets its listener back. If it finished while
			// paused, updateConnectState renders the result now; otherwise it shows the running
			// text and waits for the callback.
			if (mConnectTestState != null){
				mConnectTestState.setListener(this);
				updateConnectState(); // Reuse the pending test instead of starting a new one
			}else{
				refresh();
			}
			
	        // The tutorial overlay is attempted only on API level 7 and later.
	        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1){
	        	showShowcase();
	        }
		}
	}
	
	@Override
	protected void onPause() {
		if(Constants.LOG_DEBUG)APLog.d(TAG, "onPause()");
		// The state is kept so onResume can reuse it. Removing the posted runnable stops a queued
		// update from touching views while paused.
		if (mConnectTestState != null){
			mConnectTestState.setListener(null);
		}
		
		mHandler.removeCallbacks(mUpdateConnectStateRunnable);
		// Each listed dialog is discarded so it is rebuilt rather than restored after resume. This
		// dismisses the progress dialog without running its cancel handler, so a pending check
		// survives the pause.
		removeDialog(DIALOG_CONNECT_TEST_RUNNING);
		removeDialog(DIALOG_WISPR_ACCOUNT_INPUT_NEEDED);
		removeDialog(DIALOG_WIFI_DISABLE);
        removeDialog(DIALOG_LOGOFF_WIZARD);
        removeDialog(DIALOG_PREPAID_ALERT);
        removeDialog(DIALOG_UNLIMIT_ALERT);
        
        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	    SharedPreferences.Editor editor = mPreferences.edit();
	    // The stored reply message returns to the default text each time the activity leaves the
	    // foreground.
	    editor.putString(getString(R.string.wispr_pref_reply_message), getString(R.string.infor_connect_default_login_time));
	    editor.commit();
	    
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		if(Constants.LOG_DEBUG)APLog.d(TAG, "onStop()");
		// Stop to check wifi changed
		try{
			unregisterReceiver(mWifiStateChangedReceiver);
		}catch(Exception e){
			if(Constants.LOG_ERROR)APLog.e(TAG, e.toString());
		}
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		if(Constants.LOG_DEBUG)APLog.d(TAG, "onDestroy()");
		// The WebView is destroyed and the field cleared; nothing after this may use mWebView.
		mWebView.destroy();
        mWebView = null;
		super.onDestroy();
	}
	
	/**
	 * Counts volume-down presses; the tenth in a row shakes the info panel. Back and any other key
	 * set it to 1. So does a volume-down press once the count has reached 10, because that press
	 * fails the limit test and falls to the last branch; from 1, nine more presses shake again.
	 */
	private int mVolumnDownNum = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(Constants.LOG_DEBUG)APLog.d(TAG, "onKeyDown()");
		boolean isReturn = false;
		
		if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && mVolumnDownNum < 10){
			mVolumnDownNum++;
			if(mVolumnDownNum >= 10){
				Animation shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
				findViewById(R.id.info_all_view).startAnimation(shakeAnimation);
			}
		}else if(keyCode == KeyEvent.KEYCODE_BACK){

			// Back steps through the browser history first, then returns from the browser panel to
			// the info panel. The default handling runs only when the info panel is already
			// showing.
			if(mWebView.canGoBack()){
				mWebView.goBack();
			}else{
				if(findViewById(R.id.info_all_view).getVisibility() != View.GONE){
					return super.onKeyDown(keyCode, event);
				}else{
			        // The info panel slides in, but it is made visible only when the browser
			        // panel's slide-out animation ends.
			        findViewById(R.id.info_all_view).startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left));
			        Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
			        Animation.AnimationListener AnimListener = new Animation.AnimationListener(){
						@Override
						public void onAnimationEnd(Animation animation) {
							findViewById(R.id.info_all_view).setVisibility(View.VISIBLE);
						}
						@Override
						public void onAnimationRepeat(Animation animation) {}
						@Override
						public void onAnimationStart(Animation animation) {}
			        };
			        animation.setAnimationListener(AnimListener);
			        findViewById(R.id.infor_all_webview).startAnimation(animation);
				}
			}
			
			// Back is consumed here, except on the info panel, where the method already returned
			// through super.
			mVolumnDownNum = 1;
			isReturn = true;
		}else{
			mVolumnDownNum = 1;
		}
		
		// Only back is consumed; volume-down and every other key still reach the default handler.
		return isReturn ? isReturn : super.onKeyDown(keyCode, event);
	}

	/*
	 * ##########################################
	 * # save and recover instance state dealing
	 * ##########################################
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if(Constants.LOG_DEBUG)APLog.d(TAG, "onSaveInstanceState()");
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(Constants.LOG_DEBUG)APLog.d(TAG, "onActivityResult()");
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Links followed inside the browser panel stay in it. The URL is copied into the address field
	 * and loaded here, and returning true tells the WebView not to load it again.
	 */
	private class MainWebViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			mWebViewUrl.setText(url);
			mWebView.loadUrl(url);
			return true;
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	}
	
	private class MainWebChromeClient extends WebChromeClient{
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The title-bar spinner turns on for every progress report and off once progress
			// reaches 100.
			InforActivity.this.setProgressBarIndeterminateVisibility(true);

			if(newProgress == 100){
				InforActivity.this.setProgressBarIndeterminateVisibility(false);
			}
		}
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		if(Constants.LOG_DEBUG)APLog.d(TAG, "onCreateDialog()");
		Dialog dialog = null;
		
		switch (id){
		case DIALOG_CONNECT_TEST_RUNNING:
			dialog = new ProgressDialog(this);
			((ProgressDialog)dialog).setMessage(getString(R.string.infor_dialog_prepare));
			
			// Cancelling the progress dialog abandons the pending check. Its state is detached and
			// cleared, so its result is never rendered, and the next Wi-Fi change or resume starts
			// a new check.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// User cancels all connect test
					if (mConnectTestState != null){
						mConnectTestState.setListener(null);
						mConnectTestState = null;
					}
					mConnectState.setText(getString(R.string.infor_connect_state_cancel));
				}
			});
			break;
			
		case DIALOG_WISPR_ACCOUNT_INPUT_NEEDED:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.infor_hospot));
			builder.setMessage(getString(R.string.infor_account_needed));
			builder.setPositiveButton(getString(R.string.ok_button), null);
			dialog = builder.create();
			break;
			
		case DIALOG_WIFI_DISABLE:
			// Shown only for the first finished result with Wi-Fi off and an account stored. The
			// positive button just asks the system to turn Wi-Fi on.
			AlertDialog.Builder builderWIFI = new AlertDialog.Builder(this);
			builderWIFI.setTitle(getString(R.string.infor_wifi_enable_remind));
			builderWIFI.setMessage(getString(R.string.infor_wifi_disable));
			builderWIFI.setPositiveButton(getString(R.string.infor_wifi_enable),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							WifiManager wm = (WifiManager)getSystemService(Context.WIFI_SERVICE);
							wm.setWifiEnabled(true);
						}
					});
			builderWIFI.setNegativeButton(getString(R.string.update_cancel_button), null);
			
			dialog = builderWIFI.create();
			break;
	
		case DIALOG_LOGOFF_WIZARD:
			AlertDialog.Builder builderLogOff = new AlertDialog.Builder(this);
			builderLogOff.setTitle(getString(R.string.infor_logoff_button));
			builderLogOff.setMessage(getString(R.string.logoff_confirm));
			builderLogOff.setPositiveButton(getString(R.string.update_ok_button),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// The progress dialog is shown before the service starts;
							// LogOffService receives the URL under the logOffUrl key.
							showDialog(DIALOG_CONNECT_TEST_RUNNING);
							
							String logOffUrl = SettingUtility.getLogOffUrl(InforActivity.this);
							// A null or empty stored logoff URL falls back to the default one.
							if(logOffUrl == null || logOffUrl.length() <=0){
								logOffUrl = SettingUtility.getDefaultLoginOffUrl(InforActivity.this);
							}
                			
                			Intent logOffIntent = new Intent(InforActivity.this, LogOffService.class);
                			logOffIntent.putExtra(getString(R.string.wispr_pref_logOffUrl), logOffUrl);
                			logOffIntent.setPackage(getPackageName());
                			startService(logOffIntent);	
						}
					});
			builderLogOff.setNegativeButton(getString(R.string.update_cancel_button), null);
			
			dialog = builderLogOff.create();
			break;
			
		case DIALOG_DISABLE_WIFI_OPTION:
			AlertDialog.Builder builderDisableWifi = new AlertDialog.Builder(this);
			builderDisableWifi.setTitle(getString(R.string.infor_wifi_disable_remind));
			builderDisableWifi.setMessage(getString(R.string.infor_wifi_internal_error));
			builderDisableWifi.setPositiveButton(getString(R.string.infor_ok_button),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							WifiManager wm = (WifiManager)getSystemService(Context.WIFI_SERVICE);
							wm.setWifiEnabled(false);
						}
					});
			builderDisableWifi.setNegativeButton(getString(R.string.infor_cancel_button), null);
			
			dialog = builderDisableWifi.create();
			break;
			
		case DIALOG_PREPAID_ALERT:
			AlertDialog.Builder buyPrepaidAlert = new AlertDialog.Builder(InforActivity.this);
			buyPrepaidAlert.setTitle(getString(R.string.infor_need_network_title));
			buyPrepaidAlert.setMessage(getString(R.string.infor_buy_prepaid_network_alert));
			buyPrepaidAlert.setPositiveButton(R.string.ok_button, null);
			dialog = buyPrepaidAlert.create();
			break;
			
		case DIALOG_UNLIMIT_ALERT:
			AlertDialog.Builder buyUnlimitAlert = new AlertDialog.Builder(InforActivity.this);
			buyUnlimitAlert.setTitle(getString(R.string.infor_need_network_title));
			buyUnlimitAlert.setMessage(getString(R.string.infor_buy_unlimit_network_alert));
			buyUnlimitAlert.setPositiveButton(R.string.ok_button, null);
			dialog = buyUnlimitAlert.create();
			break;
		}
		
		return dialog;
	}
	
	private boolean hasAccount(){
		// True when any of the three account indices has a non-empty stored username. Passwords
		// are not checked here, so logIn tests them separately. Each getter is called twice per
		// index.
		if( (	(SettingUtility.getWISPrUsername(getApplicationContext(), Constants.INDEX_CHT_WIFI_HINET)  != null               && SettingUtility.getWISPrUsername(getApplicationContext(), Constants.INDEX_CHT_WIFI_HINET).length()  != 0     )||
				(SettingUtility.getWISPrUsername(getApplicationContext(), Constants.INDEX_ITAIWAN)  			 != null               && SettingUtility.getWISPrUsername(getApplicationContext(), Constants.INDEX_ITAIWAN).length() != 0     )||
				(SettingUtility.getWISPrUsername(getApplicationContext(), Constants.INDEX_TPE_FREE)  		 != null               && SettingUtility.getWISPrUsername(getApplicationContext(), Constants.INDEX_TPE_FREE).length() != 0     )
			)){
			
			return true;
			
		}else{
			return false;
		}
	}
	/*
	 * ##########################################
	 * # About Internet Connection Dealing
	 * ##########################################
	 */
    private void logIn(){
    	// With no account the input dialog opens. Otherwise the current SSID and BSSID are mapped
    	// to an account index by FONUtil.isSupportedNetwork, and only values above 0 count as
    	// supported. A missing username or password for that index reopens the input dialog, and
    	// an unsupported network just starts a new check.
    	String ssid;
        String username;
        String password;
        String bssid;
        
        if(hasAccount() == false){
        	showDialog(DIALOG_WISPR_ACCOUNT_INPUT_NEEDED);
        }else{
	        WifiManager wm = (WifiManager)getSystemService(Context.WIFI_SERVICE);
	        WifiInfo wifiInfo = wm.getConnectionInfo();
	        ssid = wifiInfo.getSSID();
	        bssid = wifiInfo.getBSSID();
	        	        	                	            
	        int indexOfSSID = FONUtil.isSupportedNetwork(ssid, bssid);
	        if(indexOfSSID > 0 ){
	            // Null credentials become empty strings, so the length test below covers both
	            // missing and empty values.
	            username = "";
	            if(SettingUtility.getWISPrUsername(getApplicationContext(), indexOfSSID) != null){
		        	username = SettingUtility.getWISPrUsername(getApplicationContext(), indexOfSSID);
		        } 
		        password = "";
		        if(SettingUtility.getWISPrPassword(getApplicationContext(), indexOfSSID) != null){
		        	password = SettingUtility.getWISPrPassword(getApplicationContext(), indexOfSSID);
		        }
		        if ((username.length() > 0) && (password.length() > 0)) {
		        	Intent loggerIntent = new Intent(getApplicationContext(), WISPrLoggerService.class);
		        	loggerIntent.setAction("LOG");
		        	// For the first index, the name sent depends on a stored type. The first test
		        	// is an exact match on the default type, which is also used when no type is
		        	// stored. The next two ignore case, and any other type gets the last suffix.
		        	// Other known indices add their own fixed suffix, and an unmatched index sends
		        	// the bare name.
		        	if(indexOfSSID == Constants.INDEX_CHT_WIFI_HINET){	            	
		        		String userType = "emome";
		        		if(SettingUtility.getWISPrTypeValue(getApplicationContext(), Constants.INDEX_CHT_WIFI_HINET) != null){
		        			userType = SettingUtility.getWISPrTypeValue(getApplicationContext(), Constants.INDEX_CHT_WIFI_HINET);
		        		}
		        		if(userType.equals("emome")){
		        			loggerIntent.putExtra(getString(R.string.wispr_pref_cht_username), username + "@emome.net");
		        		}else if(userType.equalsIgnoreCase("hinet")){
		        			loggerIntent.putExtra(getString(R.string.wispr_pref_cht_username), username + "@hinet.net");
		        		}else if(userType.equalsIgnoreCase("cht_member")){
		        			loggerIntent.putExtra(getString(R.string.wispr_pref_cht_username), "member/" + username);
		        		}else{
		        			loggerIntent.putExtra(getString(R.string.wispr_pref_cht_username), username + "@value.hinet.net");
		        		}
		        	}else if(indexOfSSID == Constants.INDEX_ITAIWAN){
			    		loggerIntent.putExtra(getString(R.string.wispr_pref_cht_username), username + "@itw");
			    	}else if(indexOfSSID == Constants.INDEX_TPE_FREE){
			    		loggerIntent.putExtra(getString(R.string.wispr_pref_cht_username), username + "@tpe-free.tw");
			    	}else{
		        		loggerIntent.putExtra(getString(R.string.wispr_pref_cht_username), username);
		        	}  
		        	loggerIntent.putExtra(getString(R.string.wispr_pref_cht_password), password);
		        	loggerIntent.putExtra(getString(R.string.wispr_pref_ssid), ssid);
		            loggerIntent.putExtra(getString(R.string.wispr_pref_bssid), bssid);
		        	loggerIntent.putExtra(getString(R.string.wispr_pref_login_mode), false);
		        	loggerIntent.setPackage(getPackageName());
		        	startService(loggerIntent);
		        	// The progress dialog stays up until a finished check removes it, onPause
		        	// removes it, or the user cancels it.
		        	showDialog(DIALOG_CONNECT_TEST_RUNNING);	
		        }else{
		        	showDialog(DIALOG_WISPR_ACCOUNT_INPUT_NEEDED);
		        }
	        }else{
	        	// On a network with no supported index, a fresh check updates the panel instead of
	        	// trying to log in.
	        	refresh();
	        }
        }
    }
    
    private void logOff(){
    	// Logoff always goes through the confirmation dialog; the service starts only from that
    	// dialog's positive button.
    	showDialog(DIALOG_LOGOFF_WIZARD);
    }
    	
    /*
     *###################################
     * Web View Dealing
     *###################################
     */
    private void goAddonServicePage(){
    	// Fills the address field and loads the fixed start page. Used by the home button and by
    	// the first fling into an empty browser panel.
    	String url = "http://203.0.113.2/";
		mWebViewUrl.setText(url);
		mWebView.loadUrl(Uri.parse(url).toString());
    }

    private ShowcaseView.ConfigOptions showcaseConfig;
    private ShowcaseView mSv;
    private ShowcaseView mSv2;
    private void showShowcase(){
		// Tutorial progress lives in a stored id, and anything is shown only when it is 4. Hiding
		// the first overlay stores 5 and shows the second overlay. That overlay's hide goes
		// through the same listener and stores 6, so at 5 or 6 later resumes show nothing.
		showcaseConfig = new ShowcaseView.ConfigOptions();
		showcaseConfig.block 			 = true;
		showcaseConfig.hideOnClickOutside = false;
		showcaseConfig.showcaseId		 = SettingUtility.getShowcaseViewId(InforActivity.this);

		if(showcaseConfig.showcaseId == 4){
			OnShowcaseEventListener OSEvListner = new OnShowcaseEventListener(){
				@Override
				public void onShowcaseViewHide(ShowcaseView showcaseView) {
					switch (showcaseConfig.showcaseId){
					case 4: // First time, we catch the event here.
						showcaseConfig.showcaseId = 5;
						SettingUtility.setShowcaseViewId(InforActivity.this, showcaseConfig.showcaseId);
						if(mSv2 == null){
							ViewTarget target2 = new ViewTarget(0, InforActivity.this);
							mSv2 = ShowcaseView.insertShowcaseView(target2, InforActivity.this, R.string.showcase_call_customer, R.string.showcase_call_customer_summary, showcaseConfig);
							mSv2.setScaleMultiplier(1.0f);
							mSv2.setOnShowcaseEventListener(this);
						}else{
							mSv2.show();
						}
						break;
					case 5:
						showcaseConfig.showcaseId = 6;
						SettingUtility.setShowcaseViewId(InforActivity.this, showcaseConfig.showcaseId);
						break;
					default: // 6 and above. We don't catch the event here.
						break;
					}
				}
				@Override
				public void onShowcaseViewShow(ShowcaseView showcaseView) {}
				@Override
				public void onShowcaseViewDidHide(ShowcaseView showcaseView) {}
			};
			ViewTarget target1 = new ViewTarget(R.id.infor_ssid_textview, this);
			// On a later resume with the id still 4, the overlay built earlier is shown again
			// instead of a second one being inserted.
			if(mSv == null){
				mSv = ShowcaseView.insertShowcaseView(target1, InforActivity.this, R.string.showcase_watch_infor, R.string.showcase_watch_infor_summary, showcaseConfig);
				mSv.setScaleMultiplier(1.5f);
				mSv.setOnShowcaseEventListener(OSEvListner);
			}else{
				mSv.show();
			}
		}
    }
}
