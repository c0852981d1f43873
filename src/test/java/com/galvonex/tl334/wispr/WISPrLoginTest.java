/*
 * Drives logging in and off through WidgetClick and the services it starts, against a portal set
 * to logged off with CHT_SSID connected at a strong signal. widgetLogIn sends WIDGET_LOGIN to
 * WidgetClick, runs the resulting WISPrLoggerService start and returns its intent. Effects are
 * read from the portal state, the default preferences, the shadow notification and alarm managers,
 * and the errorCode extra of the next FeedbackService start. Tests that look for a later service
 * start clear the started list first, so earlier starts cannot match.
 */
package com.galvonex.tl334.wispr;

import com.galvonex.tl334.chtwifi.AppTestRunner;
import static com.galvonex.tl334.chtwifi.Device.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.galvonex.tl334.chtwifi.Constants;
import com.galvonex.tl334.chtwifi.Device;
import com.galvonex.tl334.chtwifi.R;
import com.galvonex.tl334.chtwifi.WidgetClick;
import com.galvonex.tl334.chtwifi.update.FeedbackService;
import com.galvonex.tl334.chtwifi.utility.SettingUtility;
import com.galvonex.tl334.wispr.util.WISPrConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowNotificationManager;

/** Logging in and off at the stub portal, as the widget and the services start it. */
@RunWith(AppTestRunner.class)
public class WISPrLoginTest {

	private ShadowNotificationManager notifications;

	@Before
	public void behindThePortal() throws Exception {
		Device.portalLogOff();
		Device.wifi(Device.CHT_SSID, -60);
		notifications = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private Intent widgetLogIn() {
		new WidgetClick().onReceive(app(), new Intent(Constants.WIDGET_LOGIN));
		return Device.runNextService(WISPrLoggerService.class);
	}

	private String nextFeedbackCode() {
		return Device.nextStarted(FeedbackService.class).getStringExtra("errorCode");
	}

	@Test
	public void logInStoresTheSessionNotifiesAndSchedulesKeepConnect() throws Exception {
		Device.chtAccount("emome", "wifiuser", "secret1");

		Intent login = widgetLogIn();

		assertEquals("wifiuser@emome.net", login.getStringExtra(app().getString(R.string.wispr_pref_cht_username)));
		assertTrue(Device.portalOnline());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app())
				.getLong(app().getString(R.string.wispr_pref_logintime), 0) > 0);
		assertEquals("http://88.wifi", SettingUtility.getLogOffUrl(app()));
		// Success posts notification id 1 with the ok title as its ticker text; a failed login
		// leaves id 1 empty and posts id 2 instead.
		assertEquals(app().getString(R.string.wispr_notif_title_ok, Device.CHT_SSID),
				notifications.getNotification(1).tickerText.toString());
		assertEquals(WISPrConstants.LOGIN_SUCCEEDED, nextFeedbackCode());
		assertNotNull(shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
		// The Wi-Fi state change must be the last broadcast sent.
		assertEquals(Constants.BROADCAST_MESSAGE_WIFI_STATE_CHANGED,
				shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1).getAction());
	}

	@Test
	public void aWrongPasswordStoresTheReplyTextAndPostsTheErrorNotification() throws Exception {
		Device.chtAccount("emome", "wifiuser", "wrong");

		widgetLogIn();

		assertFalse(Device.portalOnline());
		assertEquals(app().getString(R.string.wispr_notif_reply_103), Device.pref(R.string.wispr_pref_reply_message));
		assertNull(notifications.getNotification(1));
		// The error notification carries the ko title, filled with the SSID, as its android.text
		// body.
		assertEquals(app().getString(R.string.wispr_notif_title_ko, Device.CHT_SSID),
				notifications.getNotification(2).extras.getCharSequence("android.text").toString());
		assertEquals(WISPrConstants.WISPR_RESPONSE_CODE_LOGIN_FAILED, nextFeedbackCode());
	}

	@Test
	public void anInternalErrorOfTheGatewayStoresItsText() throws Exception {
		// With this user name the portal is expected to answer with its internal error, which
		// stores the text for error 255 and reports the AP internal error code.
		Device.chtAccount("emome", "apbusy", "secret1");

		widgetLogIn();

		assertEquals(app().getString(R.string.wispr_notif_error_255), Device.pref(R.string.wispr_pref_reply_message));
		assertEquals(WISPrConstants.WISPR_RESPONSE_CODE_AP_INTERNAL_ERROR, nextFeedbackCode());
	}

	@Test
	public void alreadyOnlineLogsNothingIn() throws Exception {
		Device.chtAccount("emome", "wifiuser", "secret1");
		widgetLogIn();
		// Clearing all preferences removes the stored login time, and the account is then stored
		// again so that a second login can be tried while the portal is still online.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().clear().commit();
		Device.chtAccount("emome", "wifiuser", "secret1");
		shadowOf(app()).clearStartedServices();

		widgetLogIn();

		// A login time of 0 shows that no new login was recorded; the only report is
		// ALREADY_CONNECTED.
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app())
				.getLong(app().getString(R.string.wispr_pref_logintime), 0));
		assertEquals(WISPrConstants.ALREADY_CONNECTED, nextFeedbackCode());
	}

	@Test
	public void logOffEndsTheSessionAndCleansTheOngoingNotification() throws Exception {
		Device.chtAccount("emome", "wifiuser", "secret1");
		widgetLogIn();
		shadowOf(app()).clearStartedServices();

		// WIDGET_LOGOUT starts LogOffService, which is expected to start
		// NotificationCleaningService; running both logs the portal off and removes notification
		// 1.
		new WidgetClick().onReceive(app(), new Intent(Constants.WIDGET_LOGOUT));
		Device.runNextService(LogOffService.class);
		Device.runNextService(NotificationCleaningService.class);

		assertFalse(Device.portalOnline());
		assertNull(notifications.getNotification(1));
	}

	@Test
	public void aLogOffTheGatewayDoesNotConfirmKeepsTheOngoingNotification() throws Exception {
		Device.chtAccount("emome", "wifiuser", "secret1");
		widgetLogIn();
		shadowOf(app()).clearStartedServices();

		// The log-off URL given here points to a page that does not confirm a log-off, so
		// LogOffService starts nothing else and notification 1 stays.
		Intent logOff = new Intent(app(), LogOffService.class)
				.putExtra(app().getString(R.string.wispr_pref_logOffUrl), "http://www.apple.com/library/test/success.html");
		app().startService(logOff);
		Device.runNextService(LogOffService.class);

		assertTrue(shadowOf(app()).getAllStartedServices().isEmpty());
		assertNotNull(notifications.getNotification(1));
	}
}
