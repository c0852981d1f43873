/*
 * Checks the screen-driven power saving path. A boot broadcast to UpdateHotSpotReceiver starts
 * ScreenStatusService, whose controller then receives every screen-state start, and a bound
 * WifiControlService holds the queued shutdowns. screen sends a broadcast, idles the main looper
 * and replays each resulting ScreenStatusService start on that controller, discarding other
 * starts. Pending shutdowns are read by reflection from the private mQueue field and from each
 * entry's mCancel field, so renaming those fields breaks these tests.
 */
package com.galvonex.tl334.chtwifi.update;

import static com.galvonex.tl334.chtwifi.Device.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import com.galvonex.tl334.chtwifi.AppTestRunner;
import com.galvonex.tl334.chtwifi.Device;
import com.galvonex.tl334.chtwifi.R;
import com.galvonex.tl334.chtwifi.utility.APUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Power saving: Wi-Fi goes off five minutes after the screen does, unless the screen comes back. */
@RunWith(AppTestRunner.class)
public class PowerSavingTest {

	private WifiControlService wifiControl;
	private ServiceController<ScreenStatusService> screenStatus;

	@Before
	public void watchTheScreen() throws Exception {
		Device.wifi(Device.CHT_SSID, -60);
		Device.networks(NetworkInfo.State.CONNECTED);
		wifiControl = Device.bindable(WifiControlService.class, IWifiControlService.class);
		new UpdateHotSpotReceiver().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
		screenStatus = Robolectric.buildService(ScreenStatusService.class, Device.nextStarted(ScreenStatusService.class)).create();
		ShadowLooper.idleMainLooper();
	}

	private void screen(String action) {
		app().sendBroadcast(new Intent(action));
		ShadowLooper.idleMainLooper();
		// The loop drains every started service, but only starts aimed at ScreenStatusService are
		// replayed, each with start id 2.
		for (Intent start; (start = shadowOf(app()).getNextStartedService()) != null; ) {
			if (start.getComponent() != null && start.getComponent().getClassName().equals(ScreenStatusService.class.getName())) {
				screenStatus.withIntent(start).startCommand(0, 2);
			}
		}
	}

	private List<Object> pendingShutdowns() {
		return ReflectionHelpers.getField(wifiControl, "mQueue");
	}

	@Test
	public void screenOffQueuesTheShutdownAndScreenOnCancelsIt() {
		screen(Intent.ACTION_SCREEN_OFF);
		assertTrue(APUtility.getScreenDisableWifiFlag(app()));
		assertEquals(1, pendingShutdowns().size());
		// The queued shutdown stays uncancelled until the screen returns; screen-on then marks
		// that same entry cancelled rather than removing it from the queue.
		assertFalse(ReflectionHelpers.<Boolean>getField(pendingShutdowns().get(0), "mCancel"));

		screen(Intent.ACTION_SCREEN_ON);

		assertTrue(ReflectionHelpers.<Boolean>getField(pendingShutdowns().get(0), "mCancel"));
		assertFalse(APUtility.getScreenDisableWifiFlag(app()));
		assertTrue(((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
	}

	@Test
	public void withPowerSavingOffOrOnAnotherNetworkScreenOffDoesNothing() throws Exception {
		// Turning the saving preference off is enough to skip the shutdown on CHT_SSID. With the
		// preference back on, any other SSID also skips it, and nothing is queued.
		PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putBoolean(app().getString(R.string.wispr_pref_saving_active), false).commit();
		screen(Intent.ACTION_SCREEN_OFF);
		assertFalse(APUtility.getScreenDisableWifiFlag(app()));

		PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putBoolean(app().getString(R.string.wispr_pref_saving_active), true).commit();
		Device.wifi("CoffeeShop", -60);
		screen(Intent.ACTION_SCREEN_OFF);
		assertFalse(APUtility.getScreenDisableWifiFlag(app()));
		assertTrue(pendingShutdowns().isEmpty());
	}
}
