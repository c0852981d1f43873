/*
 * Tests the home-screen widget by placing one WidgetProvider widget through the patched widget
 * manager and driving WidgetService by hand. runWidgetService takes the service intent the app
 * last started, delivers it with a new start id and waits until the widget title matches. Taps are
 * followed step by step: the click broadcast is read from the application's shadow and passed to
 * WidgetClick, and the services it starts are then run in turn. litBars counts the signal bars by
 * background colour.
 */
package com.galvonex.tl334.chtwifi;

import static com.galvonex.tl334.chtwifi.Device.app;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.galvonex.tl334.wispr.LogOffService;
import com.galvonex.tl334.wispr.WISPrLoggerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

/** The home-screen widget: its states, its bars and its tap. */
@RunWith(AppTestRunner.class)
@Config(shadows = WidgetManagerShadow.class)
public class WidgetTest {

	private ShadowAppWidgetManager widgets;
	private int widgetId;

	/**
	 * The connected title is the quoted SSID, a newline, then the finished-state string.
	 */
	private final String CONNECTED = "\"" + Device.CHT_SSID + "\"\n" + app().getString(R.string.infor_connect_state_finish);
	private final ServiceController<WidgetService> service = Robolectric.buildService(WidgetService.class);
	private int startId;

	@Before
	public void placeWidget() throws Exception {
		service.create();
		Device.portalLogOff();
		widgets = shadowOf(AppWidgetManager.getInstance(app()));
		widgetId = widgets.createWidget(WidgetProvider.class, R.layout.widget);
	}

	private View widget() {
		return widgets.getViewFor(widgetId);
	}

	private String title() {
		return ((TextView) widget().findViewById(R.id.widget_title)).getText().toString();
	}

	private int litBars() {
		int lit = 0;
		int[] bars = {R.id.widget_divider_cover1, R.id.widget_divider_cover2, R.id.widget_divider_cover3,
				R.id.widget_divider_cover4, R.id.widget_divider_cover5};
		for (int bar : bars) {
			// A bar counts as lit only when its ColorDrawable background is exactly rgb 51, 181,
			// 229; a background that is not a ColorDrawable fails the cast.
			if (((ColorDrawable) widget().findViewById(bar).getBackground()).getColor() == Color.rgb(51, 181, 229)) {
				lit++;
			}
		}
		return lit;
	}

	/** Hands WidgetService its next start, as the system would, and waits for what it draws. */
	private void runWidgetService(String expectedTitle) throws Exception {
		// ++startId gives 1, 2, 3 and so on across one test, as the system would for successive
		// starts.
		service.withIntent(Device.nextStarted(WidgetService.class)).startCommand(0, ++startId);
		waitForTitle(expectedTitle);
	}

	private void waitForTitle(String expectedTitle) throws Exception {
		try {
			Device.waitFor(() -> title().equals(expectedTitle));
		} catch (AssertionError e) {
			// Rethrown with the title actually shown, so a timeout reports what the widget
			// displays.
			throw new AssertionError("widget shows " + title(), e);
		}
	}

	@Test
	public void aTapLogsInShowsTheRunningStateThenTheConnectedState() throws Exception {
		Device.wifi(Device.CHT_SSID, -60);
		Device.chtAccount("emome", "wifiuser", "secret1");
		runWidgetService(app().getString(R.string.infor_connect_default_state));

		widget().findViewById(R.id.widget_layout).performClick();
		ShadowLooper.idleMainLooper();
		// The tap reaches the app as a broadcast, so the last one sent is taken and must carry the
		// login action.
		Intent tap = shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1);
		assertEquals(Constants.WIDGET_LOGIN, tap.getAction());
		new WidgetClick().onReceive(app(), tap);
		Intent login = Device.nextStarted(WISPrLoggerService.class);
		runWidgetService(app().getString(R.string.widget_login_running));

		// Running the logger service's handler synchronously performs the login, after which the
		// widget reaches the connected title with no further service start.
		Robolectric.buildIntentService(WISPrLoggerService.class, login).create().handleIntent();
		waitForTitle(CONNECTED);

		new WidgetClick().onReceive(app(), new Intent(Constants.WIDGET_LOGOUT));
		Device.nextStarted(LogOffService.class);
		runWidgetService(app().getString(R.string.widget_logout_running));
	}

	@Test
	public void withoutAnAccountATapOpensTheApp() {
		Device.networks(android.net.NetworkInfo.State.CONNECTED);
		new WidgetClick().onReceive(app(), new Intent(Constants.WIDGET_LOGIN));

		assertEquals(TabMainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theSignalBarsFollowTheRssi() throws Exception {
		Device.chtAccount("emome", "wifiuser", "secret1");
		// Logging in at the portal first keeps the link online, so every pass ends on the
		// connected title.
		com.galvonex.tl334.wispr.util.HttpUtils.postUrl("http://88.wifi/login", "UserName=wifiuser%40emome.net&Password=secret1");
		// Pairs of RSSI and expected lit bars, for example -45 lights 5 and -90 lights 1; the
		// mixed order makes each pass redraw from the new value.
		int[][] rssiToBars = {{-45, 5}, {-68, 2}, {-60, 3}, {-90, 1}};
		for (int[] row : rssiToBars) {
			Device.wifi(Device.CHT_SSID, row[0]);
			new WidgetProvider().onUpdate(app(), AppWidgetManager.getInstance(app()), new int[] {widgetId});
			runWidgetService(CONNECTED);
			assertEquals("RSSI " + row[0], row[1], litBars());
		}
	}
}
