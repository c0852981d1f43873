/*
 * Checks the settings screen's update, About and hidden auto-update rows against a fresh database,
 * a connected network and a stored CHT account, all set before the activity is built. Tests click
 * a row through click, read the confirm dialog's message and accept it with positive. Where the
 * result comes from background work, Device.waitFor polls until the expected dialog is the latest
 * one. The controller is kept so a test can take the activity through pause, stop and destroy.
 */
package com.galvonex.tl334.chtwifi;

import static com.galvonex.tl334.chtwifi.Device.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.TextView;

import com.galvonex.tl334.chtwifi.data.HotSpotUtility;
import com.galvonex.tl334.chtwifi.update.IUpdateHotSpotService;
import com.galvonex.tl334.chtwifi.update.UpdateHotSpotService;
import com.galvonex.tl334.chtwifi.utility.APUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The settings screen's hot spot update, About and hidden auto-update option. */
@RunWith(AppTestRunner.class)
public class SettingsUpdateTest {

	/**
	 * Kept so the auto-update test can end the activity's life cycle.
	 */
	private ActivityController<SettingActivity> controller;
	private SettingActivity activity;

	@Before
	public void settingsWithAnAccount() throws Exception {
		// Database, network, account and showcase id must all be set before setup, since the
		// activity reads them while it starts.
		Device.freshDatabases();
		Device.networks(NetworkInfo.State.CONNECTED);
		Device.chtAccount("emome", "wifiuser", "secret1");
		skipWalkThrough();
		Device.bindable(UpdateHotSpotService.class, IUpdateHotSpotService.class);
		controller = Robolectric.buildActivity(SettingActivity.class).setup();
		activity = controller.get();
	}

	private static void skipWalkThrough() {
		com.galvonex.tl334.chtwifi.utility.SettingUtility.setShowcaseViewId(app(), 7);
	}

	private void click(String key) {
		activity.onPreferenceClick(activity.findPreference(key));
	}

	private void positive() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private String message(Dialog dialog) {
		return shadowOf((AlertDialog) dialog).getMessage().toString();
	}

	@Test
	public void updateNowOnChtWifiShowsProgressThenTheCount() throws Exception {
		// Switching to the CHT SSID after launch makes the update row offer an immediate update
		// instead of the Wi-Fi requirement message.
		Device.wifi(Device.CHT_SSID, -60);
		Device.networks(NetworkInfo.State.CONNECTED);

		click("update_hotspot_preference");
		assertEquals(app().getString(R.string.update_alert_message_immediate_update), message(ShadowDialog.getLatestDialog()));
		positive();

		// The success string carries the count, 2 here, so the wait ends only when the update pass
		// has finished and its result dialog is latest; a progress dialog must also have been
		// shown on the way.
		Device.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& message(ShadowDialog.getLatestDialog()).equals(app().getString(R.string.updated_hotspot_success, "2")));
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof UpdateProgressDialog));
		// HN0000101 is not one of the sample rows the fresh database holds, so finding it shows
		// the update stored new hot spots.
		assertTrue(HotSpotUtility.isHotSpotExisted(app(), "HN0000101"));
	}

	@Test
	public void updateNowWithoutChtWifiOffersTheWifiSettings() throws Exception {
		Device.wifi("CoffeeShop", -60);

		click("update_hotspot_preference");
		// On a non-CHT network the row only explains the Wi-Fi requirement, and accepting it
		// starts the system Wi-Fi settings screen.
		assertEquals(app().getString(R.string.updated_alert_wifi_requirement), message(ShadowDialog.getLatestDialog()));
		positive();

		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void aboutCountsTheHotSpots() throws Exception {
		click("about_preference");

		// 9 is the number of sample hot spots in the fresh database, so About must show that count
		// once its query finishes.
		Device.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& message(ShadowDialog.getLatestDialog()).equals(app().getString(R.string.about_alert_message_content, 9)));
	}

	@Test
	public void tenVolumeDownPressesShowAutoUpdateAndTurningItOnStartsAPass() {
		assertNull(activity.findPreference("auto_update_preference"));
		for (int i = 0; i < 10; i++) {
			// Ten volume-down presses reveal the hidden row; before them findPreference returns
			// null for its key.
			activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		}
		assertNotNull(activity.findPreference("auto_update_preference"));
		// A nonzero next update time is stored so that reading 0 afterwards can only come from
		// turning auto-update on.
		APUtility.setNextUpdateTime(app(), 12345);

		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("auto_update_preference", true).commit();
		// The preference is written straight to storage, then the activity is taken through pause,
		// stop and destroy; by the time destroy returns the stored time must be 0 and
		// UpdateHotSpotService started.
		controller.pause().stop().destroy();

		assertEquals(0, APUtility.getNextUpdateTime(app()));
		Device.nextStarted(UpdateHotSpotService.class);
	}
}
