/*
 * Checks the Result a ConnectTestThread leaves in its ConnectTestState for each mix of network,
 * portal login and stored account. Each test starts from a logged-off portal. test sets the SSID,
 * runs the thread on the calling thread and requires the FINISHED state before returning the
 * result. Logging in at the portal, storing an account or storing a log-off URL changes what later
 * runs in the same test report.
 */
package com.galvonex.tl334.chtwifi.action;

import com.galvonex.tl334.chtwifi.AppTestRunner;
import static com.galvonex.tl334.chtwifi.Device.app;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import com.galvonex.tl334.chtwifi.Device;
import com.galvonex.tl334.chtwifi.R;
import com.galvonex.tl334.chtwifi.action.ConnectTestState.Result;
import com.galvonex.tl334.wispr.util.HttpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** What one connection test reports for each kind of link. */
@RunWith(AppTestRunner.class)
public class ConnectTestThreadTest {

	@Before
	public void behindThePortal() throws Exception {
		Device.portalLogOff();
	}

	private Result test(String ssid) throws Exception {
		Device.wifi(ssid, -60);
		ConnectTestState state = new ConnectTestState();
		// run is called directly rather than start, so the result is ready when it returns.
		new ConnectTestThread(app(), state).run();
		assertEquals(ConnectTestState.State.FINISHED, state.getState());
		return state.getResult();
	}

	@Test
	public void onlineItTellsSupportedNetworksWithAndWithoutAccountFromOthers() throws Exception {
		// Logs in at the portal first, so every run below is online.
		HttpUtils.postUrl("http://88.wifi/login", "UserName=wifiuser%40emome.net&Password=secret1");

		assertEquals(Result.SUCCESS_NON_ACCOUNT, test(Device.CHT_SSID));
		assertEquals(Result.SUCCESS_NON_CHT, test("CoffeeShop"));
		Device.chtAccount("emome", "wifiuser", "secret1");
		assertEquals(Result.SUCCESS, test(Device.CHT_SSID));
	}

	@Test
	public void behindThePortalItTellsWhetherALoginCanBeMade() throws Exception {
		assertEquals(Result.FAILURE_NON_ACCOUNT, test(Device.CHT_SSID));
		assertEquals(Result.FAILURE_NON_LOGIN_CHT, test("CoffeeShop"));
		Device.chtAccount("emome", "wifiuser", "secret1");
		assertEquals(Result.SUCCESS_NON_LOGIN, test(Device.CHT_SSID));
		// With a stored log-off URL, a non-CHT network behind the portal reports SUCCESS.
		PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putString(app().getString(R.string.wispr_pref_logOffUrl), "http://88.wifi").commit();
		assertEquals(Result.SUCCESS, test("CoffeeShop"));
	}

	@Test
	public void withWifiOffItSaysSo() throws Exception {
		Device.wifi(Device.CHT_SSID, -60);
		((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		ConnectTestState state = new ConnectTestState();

		new ConnectTestThread(app(), state).run();

		assertEquals(Result.FAILURE_WIFI_DISABLE, state.getResult());
	}
}
