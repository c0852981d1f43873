/*
 * Drives the connection status screen under Robolectric against the simulated portal and Wi-Fi
 * network that Device sets up. Each test stores an account and launches the activity. It then runs
 * the services the app started by hand through Device.runNextService, since none of them run on
 * their own here. Finally it polls the screen until a label reaches the expected text. The whole
 * flow is single-threaded, so call order is the only thing that moves the app forward.
 */
package com.galvonex.tl334.chtwifi;

import static com.galvonex.tl334.chtwifi.Device.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galvonex.tl334.chtwifi.utility.APUtility;
import com.galvonex.tl334.wispr.LogOffService;
import com.galvonex.tl334.wispr.NotificationCleaningService;
import com.galvonex.tl334.wispr.WISPrLoggerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The connection status screen. */
@RunWith(AppTestRunner.class)
public class InforActivityTest {

	/**
	 * Assigned by launch; every helper reads its views through this field, so launch must come
	 * before any of them.
	 */
	private InforActivity activity;

	/**
	 * Runs before every test, so each one begins logged off the portal and joined to CHT_SSID,
	 * whatever the previous test left behind.
	 */
	@Before
	public void behindThePortal() throws Exception {
		Device.portalLogOff();
		Device.wifi(Device.CHT_SSID, -60);
	}

	/**
	 * Casts the found view to TextView, so the id must name a TextView or the cast throws.
	 */
	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private Button loginButton() {
		return (Button) activity.findViewById(R.id.infor_login_button);
	}

	private void launch() throws Exception {
		// setup() takes the activity through create, start and resume. waitForIdle then waits on
		// the field named mConnectTestState, so the first connection test has finished before any
		// assertion reads the screen.
		activity = Robolectric.buildActivity(InforActivity.class).setup().get();
		Device.waitForIdle(activity, "mConnectTestState");
	}

	/** Runs what the app started to get online or offline, then waits for the screen's new test. */
	private void settle(String expectedState) throws Exception {
		// The comparison is exact, so expectedState must be the resource text exactly as the
		// screen shows it.
		Device.waitFor(() -> text(R.id.infor_state_textview).equals(expectedState));
	}

	@Test
	public void afterALoginItShowsTheNetworkStateAndLoginTime() throws Exception {
		Device.chtAccount("emome", "wifiuser", "secret1");
		// The login goes through the WidgetClick receiver. The portal is only logged in once the
		// next line explicitly runs the logger service it started.
		new WidgetClick().onReceive(app(), new Intent(Constants.WIDGET_LOGIN));
		Device.runNextService(WISPrLoggerService.class);

		launch();
		settle(app().getString(R.string.infor_connect_state_finish));

		// The screen may show the SSID in double quotes, so quotes are stripped before comparing.
		assertEquals(Device.CHT_SSID, text(R.id.infor_ssid_textview).replace("\"", ""));
		// The login time is read back from the preference the login wrote (0 if missing) and
		// formatted by the app's own helper, so the check does not depend on the clock.
		long loginTime = PreferenceManager.getDefaultSharedPreferences(app()).getLong(app().getString(R.string.wispr_pref_logintime), 0);
		assertEquals(APUtility.getGMTPlus8TimeByPreference(loginTime), text(R.id.infor_login_time_textview));
		// With auto-login on after a login, the button carries the settings_wispr_active text
		// rather than the login label.
		assertEquals(app().getString(R.string.settings_wispr_active), loginButton().getText().toString());
		// A notification under id 1 must have been posted by the login.
		assertNotNull(shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1));
	}

	@Test
	public void theButtonsLogInAndAfterTheirQuestionLogOff() throws Exception {
		Device.chtAccount("hinet", "wifiuser", "secret1");
		launch();
		assertEquals(app().getString(R.string.infor_login_button), loginButton().getText().toString());

		loginButton().performClick();
		Intent login = Device.runNextService(WISPrLoggerService.class);
		assertEquals("wifiuser@hinet.net", login.getStringExtra(app().getString(R.string.wispr_pref_cht_username)));
		settle(app().getString(R.string.infor_connect_state_finish));

		((CheckBox) activity.findViewById(R.id.infor_auto_login)).setChecked(false);
		// Only unchecking auto-login turns the button into log-off. The label is polled because
		// the change need not be immediate.
		Device.waitFor(() -> loginButton().getText().toString().equals(app().getString(R.string.infor_logoff_button)));
		loginButton().performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the confirmed dialog's work start LogOffService. That
		// service and then NotificationCleaningService must each have been started, or
		// runNextService finds nothing.
		ShadowLooper.idleMainLooper();
		Device.runNextService(LogOffService.class);
		Device.runNextService(NotificationCleaningService.class);
		Device.waitFor(() -> loginButton().getText().toString().equals(app().getString(R.string.infor_login_button)));
		// After both services ran, the simulated portal must report offline.
		assertFalse(Device.portalOnline());
	}

	@Test
	public void withoutAnAccountForThisNetworkTheLoginButtonAsksForOne() throws Exception {
		// Only an iTaiwan account is stored, so there is no account for CHT_SSID. The expected
		// message embeds that SSID in double quotes.
		Device.account(R.string.wispr_pref_itaiwan_cht_username, R.string.wispr_pref_itaiwan_cht_password, "wifiuser", "secret1");
		launch();
		Device.waitFor(() -> text(R.id.infor_connect_system_message_textview)
				.equals(app().getString(R.string.infor_connect_state_failure_lost_account, "\"" + Device.CHT_SSID + "\"")));

		loginButton().performClick();

		// Without an account the click must not start WISPrLoggerService; instead a dialog is left
		// showing.
		assertTrue(shadowOf(app()).getAllStartedServices().stream()
				.noneMatch(i -> i.getComponent().getClassName().equals(WISPrLoggerService.class.getName())));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void theAutoLoginBoxStoresItsStateAndSetsTheButton() throws Exception {
		Device.chtAccount("emome", "wifiuser", "secret1");
		launch();
		CheckBox autoLogin = (CheckBox) activity.findViewById(R.id.infor_auto_login);
		// A stored account launches with auto-login checked.
		assertTrue(autoLogin.isChecked());

		autoLogin.setChecked(false);
		// The read defaults to true, so the assert also fails if unchecking never wrote the key.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean(app().getString(R.string.wispr_pref_active), true));
		assertTrue(loginButton().isEnabled());

		autoLogin.setChecked(true);
		// The default here is false for the same reason: only a stored true passes.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean(app().getString(R.string.wispr_pref_active), false));
		assertEquals(app().getString(R.string.settings_wispr_active), loginButton().getText().toString());
		// While auto-login is on, the button is disabled.
		assertFalse(loginButton().isEnabled());
	}

	@Test
	public void thePurchaseImagesOpenTheirPagesOrSayANetworkIsNeeded() throws Exception {
		Device.chtAccount("emome", "wifiuser", "secret1");
		launch();
		// Drops anything started during launch, so getNextStartedActivity below only sees what the
		// clicks started.
		shadowOf(activity).clearNextStartedActivities();

		Device.networks(NetworkInfo.State.CONNECTED);
		activity.findViewById(R.id.infor_unlimit_imageview).performClick();
		assertEquals(Constants.URL_BUY_UNLIMIT_CARD, shadowOf(activity).getNextStartedActivity().getDataString());

		Device.networks(NetworkInfo.State.DISCONNECTED);
		activity.findViewById(R.id.infor_prepaid_imageview).performClick();
		// With every network disconnected, the prepaid image starts nothing and shows the network
		// alert instead.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(app().getString(R.string.infor_buy_prepaid_network_alert),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
	}

	/**
	 * A 500-pixel leftward drag from x 600 to 100 at a fixed y, taking 40 ms over down, move and
	 * up, dispatched to the scroll view's touch handling.
	 */
	private void swipeLeft() {
		View view = activity.findViewById(R.id.info_scroll_view);
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 400, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 300, 0));
	}

	@Test
	public void aSwipeLeftShowsTheWebPanelWhoseButtonsAndBackWork() throws Exception {
		Device.chtAccount("emome", "wifiuser", "secret1");
		launch();
		WebView web = (WebView) activity.findViewById(R.id.infor_webview);
		EditText url = (EditText) activity.findViewById(R.id.infor_webview_url);

		swipeLeft();
		assertEquals(View.GONE, activity.findViewById(R.id.info_all_view).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.infor_all_webview).getVisibility());
		// The web panel loads its home page on opening; that URL must also fill the address field.
		String home = shadowOf(web).getLastLoadedUrl();
		assertEquals(home, url.getText().toString());

		url.setText("www.example.com");
		activity.findViewById(R.id.infor_webview_go).performClick();
		assertEquals("http://www.example.com", shadowOf(web).getLastLoadedUrl());
		activity.findViewById(R.id.infor_webview_home).performClick();
		assertEquals(home, shadowOf(web).getLastLoadedUrl());

		shadowOf(web).setCanGoBack(true);
		// While the web view has history, back goes back inside it, counted exactly once.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		shadowOf(web).setCanGoBack(false);
		// Without history, back leaves the panel. The info view's return is polled because it may
		// become visible later.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Device.waitFor(() -> activity.findViewById(R.id.info_all_view).getVisibility() == View.VISIBLE);
	}

	@Test
	public void oldPlainCredentialsAreRemovedOnStartWithAToast() throws Exception {
		// commit() writes synchronously, so the old keys already exist when the activity starts.
		PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putString("pref.username", "old").putString("pref.password", "plain").commit();

		launch();

		assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).contains("pref.password"));
		assertEquals(app().getString(R.string.infor_security_change_alert), ShadowToast.getTextOfLatestToast());
	}
}
