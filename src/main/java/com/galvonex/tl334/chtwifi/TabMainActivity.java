/*
 * Hosts the app's four-tab main screen (Infor, Nearest, Search, Setting), with each tab backed by
 * its own activity and a title bar that follows the selected tab. Other screens and the home
 * button steer it through a broadcast that carries a tab index. The receiver is registered between
 * onStart and onStop, and turns that index into a tab switch, or, for -1, into opening the
 * slide-out menu. A launch or re-delivered intent with the injection action can store an encrypted
 * prepaid account in default shared preferences and jump to a tab, so onCreate and onNewIntent
 * repeat the same handling. Most other lifecycle overrides only log and defer to the superclass.
 */
package com.galvonex.tl334.chtwifi;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.galvonex.tl334.chtwifi.leftbar.MenuActivity;
import com.galvonex.tl334.chtwifi.leftbar.SlideoutActivity;
import com.galvonex.tl334.chtwifi.utility.AESEncryption;
import com.galvonex.tl334.chtwifi.utility.APLog;

@SuppressWarnings("deprecation")
public class TabMainActivity extends TabActivity {
    private static final String TAG = TabMainActivity.class.getSimpleName();

    private String mAction;
    private IntentFilter intentFilter;

    private LinearLayout mTabHome;
    private TextView mTabTitle;
    /**
     * These three values are matched against the "CALLER_TYPE" int extra. A missing extra reads as
     * 0, which matches none of them, so the screen stays on the first tab.
     */
    private final int CALLER_TYPE_MAP = 1;
    private final int CALLER_TYPE_ACCOUNT = 2;
    private final int INSTRUCTION = 3;

    /**
     * Handles the tab-change broadcast. A null intent or a missing extra yields index 0, which
     * selects the first tab; -1 is the value sent by the home button's click listener.
     */
    private final BroadcastReceiver mTabNeedChangedReceiver = new BroadcastReceiver() {

        @Override
        @SuppressLint("NewApi")
        public void onReceive(Context context, Intent intent) {
            int index = 0;
            if (intent != null) {
                index = intent.getIntExtra(Constants.BROADCAST_EXTRA_TAB_INDEX, 0);
            }
            // Only the home button sends -1, and it is wired only under the same SDK check, so on
            // older platforms this branch is never reached.
            if (index == -1) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                    // Converts 40 dp to pixels for the current screen density; for example,
                    // density 2.0 gives 80 px. That width, together with the inner_content view
                    // id, is handed to SlideoutActivity.prepare before the menu activity starts.
                    int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources()
                            .getDisplayMetrics());
                    SlideoutActivity.prepare(TabMainActivity.this, R.id.inner_content, width);
                    Intent i = new Intent(TabMainActivity.this, MenuActivity.class);
                    startActivity(i);
                    // Passing 0 for both animations turns off the platform's default transition
                    // when the menu opens.
                    TabMainActivity.this.overridePendingTransition(0, 0);
                }
            } else {
                // The index follows the order in which onCreate adds the tabs: 0 Infor, 1 Nearest,
                // 2 Search, 3 Setting.
                getTabHost().setCurrentTab(index);
            }
        }
    };
    

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Constants.LOG_DEBUG) {
            APLog.d(TAG, "onCreate()");
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_activity);

        /** Create an Intent to launch an Activity for the tab (to be reused) */
        final TabHost tabHost = getTabHost();
        // The order in which the tabs are added fixes the indices used by the receiver, by the
        // Search touch listener (child 2) and by the TAB_PAGE constants passed to setCurrentTab.
        Intent intent = new Intent(this, InforActivity.class);
        TabHost.TabSpec spec = tabHost.newTabSpec("Infor")
                .setIndicator(
                        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) ? "" : getString(R.string.infor_hospot),
                        getResources().getDrawable(R.xml.tab_hotspot));
        spec.setContent(intent);
        tabHost.addTab(spec);

        /** Create an Intent to launch an Activity for the tab (to be reused) */
        intent = new Intent(this, NearestMapActivity.class);
        spec = tabHost.newTabSpec("Nearest")
                .setIndicator(
                        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) ? "" : getString(R.string.nearest_hotspot),
                        getResources().getDrawable(R.xml.tab_nearest));
        spec.setContent(intent);
        tabHost.addTab(spec);

        intent = new Intent(this, SearchActivity.class);
        spec = tabHost.newTabSpec("Search")
                .setIndicator(
                        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) ? "" : getString(R.string.search_hotspot),
                        getResources().getDrawable(R.xml.tab_search));
        spec.setContent(intent);
        tabHost.addTab(spec);

        intent = new Intent(this, SettingActivity.class);
        spec = tabHost.newTabSpec("Setting")
                .setIndicator((Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) ? "" : getString(R.string.settings),
                        getResources().getDrawable(R.xml.tab_settings));
        spec.setContent(intent);
        tabHost.addTab(spec);

        mTabHome = (LinearLayout) findViewById(R.id.tabhome);
        mTabHome.setVisibility(View.VISIBLE);
        mTabTitle = (TextView) findViewById(R.id.tabtitle);
        // Show the title of the current tab
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                if (tabId != null) {
                    if (tabId.equals("Infor")) {
                        mTabTitle.setText(getString(R.string.infor_hospot));
                    } else if (tabId.equals("Nearest")) {
                        mTabTitle.setText(getString(R.string.nearest_hotspot));
                    } else if (tabId.equals("Search")) {
                        mTabTitle.setText(getString(R.string.search_hotspot));
                    } else if (tabId.equals("Setting")) {
                        mTabTitle.setText(getString(R.string.settings));
                    }
                }
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            // The click goes through the broadcast rather than opening the menu directly, so the
            // menu is always started by the receiver's -1 branch. The button disables itself to
            // block repeat taps, and onResume enables it again.
            mTabHome.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    sendBroadcast(new Intent(Constants.BROADCAST_MESSAGE_TAB_NEED_CHANGED).putExtra(
                            Constants.BROADCAST_EXTRA_TAB_INDEX, -1));
                    mTabHome.setEnabled(false);
                }
            });
        } else {
            mTabHome.setVisibility(View.GONE);
        }

        /* Add touch listener to the search tab for return to list view or search directly */
        tabHost.getTabWidget().getChildAt(2).setOnTouchListener(new View.OnTouchListener() {

            // Fires on every touch event on the Search tab, including moves and releases, not once
            // per tap. Returning false leaves the event unconsumed, so the tab still gets selected
            // as usual.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // return to list view UI
                sendBroadcast(new Intent(Constants.BROADCAST_MESSAGE_SEARCH_RETURN_LIST));
                // continue to original OnTouchListener
                return false;
            }
        });

        /*
         * For MIM account injection
         */
        intent = getIntent();
        mAction = intent.getAction();
        if (Constants.LOG_DEBUG) {
            APLog.d(TAG, "mAction = " + mAction + "; extra = " + intent.getIntExtra("CALLER_TYPE", 0));
        }
        // A null action or any action other than the injection action skips all of this and leaves
        // the default first tab showing.
        if (mAction != null) {
            if (mAction.equals(Constants.ACTION_MIM_INJECT)) {
                int calledAction = intent.getIntExtra("CALLER_TYPE", 0);
                if (calledAction == CALLER_TYPE_ACCOUNT) {
                    /*
                     * Store the injected prepaid account and switch to the settings tab
                     */
                    String mPrepaidAccount = intent.getStringExtra(com.galvonex.tl334.chtwifi.Constants.KEY_PREPAID_ACCOUNT_KEY);
                    String mPrepaidPassword = intent.getStringExtra(com.galvonex.tl334.chtwifi.Constants.KEY_PREPAID_PASSWORD_KEY);
                    if (Constants.LOG_DEBUG)
                        APLog.d(TAG, "[encrypted] mPrepaidAccount = " + mPrepaidAccount + "; mPrepaidPassword = "
                                + mPrepaidPassword);
                    // The extras arrive encrypted and are decrypted here. Storage happens only
                    // when the decrypted account is non-null; otherwise nothing is written and the
                    // tab does not change.
                    mPrepaidAccount = AESEncryption.decrypt(getApplicationContext(),
                            intent.getStringExtra(com.galvonex.tl334.chtwifi.Constants.KEY_PREPAID_ACCOUNT_KEY));
                    mPrepaidPassword = AESEncryption.decrypt(getApplicationContext(),
                            intent.getStringExtra(com.galvonex.tl334.chtwifi.Constants.KEY_PREPAID_PASSWORD_KEY));
                    if (mPrepaidAccount != null) {
                        if (Constants.LOG_DEBUG)
                            APLog.d(TAG, "ACTION_MIM_INJECT: mPrepaidAccount = " + mPrepaidAccount);

                        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = mPreferences.edit();

                        // Sets the injection flag and the "prepaid" user type, then encrypts both
                        // credentials again before storing them under the wispr pref keys.
                        editor.putBoolean(Constants.ACCOUNT_INJECTION_KEY, true);
                        editor.putString(getString(R.string.wispr_pref_usertpye), "prepaid");
                        editor.putString(getString(R.string.wispr_pref_cht_username),
                                AESEncryption.encrypt(getApplicationContext(), mPrepaidAccount));
                        editor.putString(getString(R.string.wispr_pref_cht_password),
                                AESEncryption.encrypt(getApplicationContext(), mPrepaidPassword));
                        // commit writes synchronously, so the stored values are already in place
                        // when the Settings tab activity reads preferences after the switch below.
                        editor.commit();

                        getTabHost().setCurrentTab(Constants.TAB_PAGE_SETTINGS);
                    }
                } else if (calledAction == CALLER_TYPE_MAP) {
                    getTabHost().setCurrentTab(Constants.TAB_PAGE_NEAREST);
                } else if (calledAction == INSTRUCTION) {
                    getTabHost().setCurrentTab(Constants.TAB_PAGE_SETTINGS);
                }
            }
        }
    }

    /**
     * Repeats onCreate's injection handling for intents delivered to a running instance, so a
     * change to one must be copied to the other. setIntent is never called, so getIntent still
     * returns the launch intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (Constants.LOG_DEBUG) {
            APLog.d(TAG, "onNewIntent()");
        }

        super.onNewIntent(intent);
        /*
         * For MIM account injection
         */
        mAction = intent.getAction();
        if (Constants.LOG_DEBUG) {
            APLog.d(TAG, "mAction = " + mAction + "; extra = " + intent.getIntExtra("CALLER_TYPE", 0));
        }
        if (mAction != null) {
            if (mAction.equals(Constants.ACTION_MIM_INJECT)) {
                int calledAction = intent.getIntExtra("CALLER_TYPE", 0);
                if (calledAction == CALLER_TYPE_ACCOUNT) {
                    /*
                     * Store the injected prepaid account and switch to the settings tab
                     */
                    String mPrepaidAccount = intent.getStringExtra(com.galvonex.tl334.chtwifi.Constants.KEY_PREPAID_ACCOUNT_KEY);
                    String mPrepaidPassword = intent.getStringExtra(com.galvonex.tl334.chtwifi.Constants.KEY_PREPAID_PASSWORD_KEY);
                    if (Constants.LOG_DEBUG)
                        APLog.d(TAG, "[encrypted] mPrepaidAccount = " + mPrepaidAccount + "; mPrepaidPassword = "
                                + mPrepaidPassword);
                    mPrepaidAccount = AESEncryption.decrypt(getApplicationContext(),
                            intent.getStringExtra(com.galvonex.tl334.chtwifi.Constants.KEY_PREPAID_ACCOUNT_KEY));
                    mPrepaidPassword = AESEncryption.decrypt(getApplicationContext(),
                            intent.getStringExtra(com.galvonex.tl334.chtwifi.Constants.KEY_PREPAID_PASSWORD_KEY));
                    if (mPrepaidAccount != null) {
                        if (Constants.LOG_DEBUG)
                            APLog.d(TAG, "ACTION_MIM_INJECT: mPrepaidAccount = " + mPrepaidAccount);

                        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = mPreferences.edit();

                        editor.putBoolean(Constants.ACCOUNT_INJECTION_KEY, true);
                        editor.putString(getString(R.string.wispr_pref_usertpye), "prepaid");
                        editor.putString(getString(R.string.wispr_pref_cht_username),
                                AESEncryption.encrypt(getApplicationContext(), mPrepaidAccount));
                        editor.putString(getString(R.string.wispr_pref_cht_password),
                                AESEncryption.encrypt(getApplicationContext(), mPrepaidPassword));
                        editor.commit();

                        getTabHost().setCurrentTab(Constants.TAB_PAGE_SETTINGS);
                    }
                } else if (calledAction == CALLER_TYPE_MAP) {
                    getTabHost().setCurrentTab(Constants.TAB_PAGE_NEAREST);
                } else if (calledAction == INSTRUCTION) {
                    getTabHost().setCurrentTab(Constants.TAB_PAGE_SETTINGS);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        if (Constants.LOG_DEBUG) {
            APLog.d(TAG, "onStart()");
        }

        super.onStart();
        
        // Registering here and unregistering in onStop means tab-change broadcasts are acted on
        // only while the activity is started.
        intentFilter = new IntentFilter(Constants.BROADCAST_MESSAGE_TAB_NEED_CHANGED);
        intentFilter.addAction(Constants.BROADCAST_EXTRA_TAB_INDEX);
        
        registerReceiver(mTabNeedChangedReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        if (Constants.LOG_DEBUG) {
            APLog.d(TAG, "onResume()");
        }

        super.onResume();
        // Re-enables the home button that its own click disabled, once the user is back from the
        // menu.
        mTabHome.setEnabled(true);
    }

    @Override
    protected void onPause() {
        if (Constants.LOG_DEBUG) {
            APLog.d(TAG, "onPause()");
        }

        super.onPause();
    }

    @Override
    protected void onStop() {
        if (Constants.LOG_DEBUG) {
            APLog.d(TAG, "onStop()");
        }

        // unregisterReceiver throws if the receiver is not registered. The exception is logged and
        // swallowed so that super.onStop still runs.
        try {
            unregisterReceiver(mTabNeedChangedReceiver);
        } catch (Exception e) {
            if (Constants.LOG_ERROR) {
                APLog.e(TAG, e.toString());
            }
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (Constants.LOG_DEBUG) {
            APLog.d(TAG, "onKeyDown()");
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (Constants.LOG_DEBUG) {
            APLog.d(TAG, "onSaveInstanceState()");
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Constants.LOG_DEBUG) {
            APLog.d(TAG, "onActivityResult()");
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (Constants.LOG_DEBUG) {
            APLog.d(TAG, "onCreateDialog()");
        }

        // No dialog ids are handled, so every request gets null.
        Dialog dialog = null;

        return dialog;
    }
}
