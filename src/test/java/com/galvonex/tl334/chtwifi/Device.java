/*
 * Static helpers that the Robolectric tests call to set up the device and to inspect results. They
 * write into shadows, default preferences, static fields and private fields read by reflection.
 * They run, or wait for, the app's background work from the test thread.
 */
package com.galvonex.tl334.chtwifi;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import com.galvonex.tl334.chtwifi.utility.AESEncryption;
import com.galvonex.tl334.wispr.util.HttpUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

/** Test helper: the device's Wi-Fi, stored accounts and the stub portal's session. */
public final class Device {
	public static final String CHT_SSID = "CHT Wi-Fi(HiNet)";

	private Device() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Wi-Fi on and associated (COMPLETED) with this SSID, an address and this RSSI. */
	public static void wifi(String ssid, int rssi) throws Exception {
		WifiManager wm = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setBSSID("00:11:22:33:44:55");
		shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
		shadowOf(info).setRssi(rssi);
		// The BSSID and the address are fixed; only the SSID and the RSSI vary between calls.
		shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 2}));
		shadowOf(wm).setConnectionInfo(info);
	}

	/** Stores an account as the settings screen does: encrypted, under the wispr_pref_* keys. */
	public static void account(int userKey, int passwordKey, String user, String password) {
		// Each call encrypts with a fresh IV, so stored strings differ between calls even for the
		// same account. AESEncryption keys on the package name, so the app decrypts them as its
		// own.
		PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putString(app().getString(userKey), AESEncryption.encrypt(app(), user))
				.putString(app().getString(passwordKey), AESEncryption.encrypt(app(), password))
				.commit();
	}

	public static void chtAccount(String type, String user, String password) {
		// The account type follows in a second commit, under the wispr_pref_usertpye key.
		account(R.string.wispr_pref_cht_username, R.string.wispr_pref_cht_password, user, password);
		PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putString(app().getString(R.string.wispr_pref_usertpye), type).commit();
	}

	/** Ends any session at the stub portal, so each test starts behind the captive page. */
	public static void portalLogOff() throws Exception {
		HttpUtils.getUrl("http://88.wifi");
	}

	public static boolean portalOnline() throws Exception {
		// Case-sensitive: true only when the probe body contains "Success" exactly.
		return HttpUtils.getUrl("http://www.apple.com/library/test/success.html").contains("Success");
	}

	/** The next start of that service, passing over starts of others; fails when there is none. */
	public static Intent nextStarted(Class<?> service) {
		Intent intent;
		do {
			// Each poll removes the intent from the queue, so starts of other services passed over
			// here are lost to later calls.
			intent = shadowOf(app()).getNextStartedService();
			assertNotNull(service.getSimpleName() + " was not started", intent);
		} while (intent.getComponent() == null || !intent.getComponent().getClassName().equals(service.getName()));
		return intent;
	}

	/** Runs the next start of that service, as the system would hand it its intent. */
	public static Intent runNextService(Class<? extends IntentService> service) {
		Intent intent = nextStarted(service);
		// handleIntent calls onHandleIntent on the test thread, so the service's work is done when
		// this returns.
		Robolectric.buildIntentService(service, intent).create().handleIntent();
		return intent;
	}

	/** Lets the main looper run until the condition holds, for work that a background thread posts. */
	public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// At most 500 rounds of idling plus a 20 ms sleep, about ten seconds, before the final
		// check fails with "timed out".
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			org.robolectric.shadows.ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		org.junit.Assert.assertTrue("timed out", condition.getAsBoolean());
	}

	/** Every network of the device (Wi-Fi, mobile) named as a device names it and in this state. */
	public static void networks(android.net.NetworkInfo.State state) {
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		for (android.net.NetworkInfo network : cm.getAllNetworkInfo()) {
			// Type names are written into mTypeName by reflection, and every network gets the same
			// state.
			org.robolectric.util.ReflectionHelpers.setField(network, "mTypeName",
					network.getType() == android.net.ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
			shadowOf(network).setConnectionStatus(state);
		}
	}

	/**
	 * The providers keep their database helper in a static field, which outlives one test's
	 * application; each test starts with a fresh one, as a fresh process would.
	 */
	public static void freshDatabases() {
		if (com.galvonex.tl334.chtwifi.data.HotSpotProvider.mOpenHelper != null) {
			// Closed before the fields are cleared, so the old helper releases its database
			// instead of being dropped while open.
			com.galvonex.tl334.chtwifi.data.HotSpotProvider.mOpenHelper.close();
		}
		if (com.galvonex.tl334.chtwifi.data.FeedbackProvider.mOpenHelper2 != null) {
			com.galvonex.tl334.chtwifi.data.FeedbackProvider.mOpenHelper2.close();
		}
		com.galvonex.tl334.chtwifi.data.HotSpotProvider.mOpenHelper = null;
		com.galvonex.tl334.chtwifi.data.FeedbackProvider.mOpenHelper2 = null;
	}

	/** The HN of every hot spot the provider answers for that path. */
	public static java.util.List<String> hotSpots(String path) {
		java.util.List<String> hns = new java.util.ArrayList<String>();
		android.database.Cursor c = app().getContentResolver().query(
				android.net.Uri.withAppendedPath(com.galvonex.tl334.chtwifi.data.HotSpot.CONTENT_URI, path), null, null, null, null);
		// The cursor is read to its end and closed; getColumnIndex relies on the HN column being
		// in the answer.
		while (c.moveToNext()) {
			hns.add(c.getString(c.getColumnIndex(com.galvonex.tl334.chtwifi.data.HotSpot.HN)));
		}
		c.close();
		return hns;
	}

	/** Until each of the object's state fields is null again: its background work is shown and dropped. */
	public static void waitForIdle(Object screen, String... stateFields) throws InterruptedException {
		waitFor(() -> {
			for (String field : stateFields) {
				// Fields are read by reflection, so each name must match a field of that object
				// exactly.
				if (org.robolectric.util.ReflectionHelpers.getField(screen, field) != null) {
					return false;
				}
			}
			return true;
		});
	}

	/** GPS on, with this last known fix. */
	public static android.location.Location location(double latitude, double longitude) {
		android.location.LocationManager lm = (android.location.LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		// Stamped with the current time, so the fix is fresh when the app reads it.
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, fix);
		return fix;
	}

	/** Lets the app bind its own service by the AIDL action, as the system would, and returns it. */
	public static <S extends android.app.Service> S bindable(Class<S> service, Class<?> aidl) {
		// The bind intent carries the AIDL interface's name as action plus the app's package. It
		// must equal what the app binds with for the stored binder to come back.
		Intent bind = new Intent(aidl.getName()).setPackage(app().getPackageName());
		// The service is created and bound here, before the app asks for it.
		S instance = Robolectric.buildService(service).create().get();
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new android.content.ComponentName(app(), service), instance.onBind(bind));
		return instance;
	}

	/**
	 * Sends every connection through a proxy on a closed local port, so each one fails; returns how
	 * many requests were routed for that host. The caller restores ProxySelector afterwards.
	 */
	public static java.util.concurrent.atomic.AtomicInteger deadProxy(String countedHost) {
		java.util.concurrent.atomic.AtomicInteger requests = new java.util.concurrent.atomic.AtomicInteger();
		java.net.ProxySelector.setDefault(new java.net.ProxySelector() {
			@Override
			public java.util.List<java.net.Proxy> select(java.net.URI uri) {
				// Counts lookups for that host only; every host, counted or not, gets the same
				// proxy.
				if (countedHost.equals(uri.getHost())) {
					requests.incrementAndGet();
				}
				return java.util.Collections.singletonList(
						new java.net.Proxy(java.net.Proxy.Type.HTTP, new java.net.InetSocketAddress("127.0.0.1", 9)));
			}

			// Failures are ignored here; the count above is the only record kept.
			@Override
			public void connectFailed(java.net.URI uri, java.net.SocketAddress address, java.io.IOException e) {
			}
		});
		return requests;
	}

	/** Holds the service's one worker thread until the returned gate opens, so the work it is handed waits. */
	public static java.util.concurrent.CountDownLatch holdWorker(android.app.Service service) {
		java.util.concurrent.CountDownLatch gate = new java.util.concurrent.CountDownLatch(1);
		// The gate task occupies the worker, so anything submitted afterwards queues behind it
		// until countDown() opens the gate. If the gate never opens, the worker stays blocked.
		org.robolectric.util.ReflectionHelpers.<java.util.concurrent.ExecutorService>getField(service, "mExecutorService").submit(() -> {
			gate.await();
			return null;
		});
		return gate;
	}

	public static String pref(int key) {
		// Returns the raw stored string, still encrypted for account keys, or null when the key is
		// unset.
		return PreferenceManager.getDefaultSharedPreferences(app()).getString(app().getString(key), null);
	}
}
