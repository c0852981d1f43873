/*
 * Exercises KeepConnectService and KeepConnectService4min against a portal that starts logged off,
 * with a stored account. Some tests start the service through ServiceUtility.startKeepConnect and
 * fire its scheduled alarm. Others set the signal and the retry pool in APUtility and handle one
 * intent directly. Outcomes are read from the shadow alarm manager, the next started services and
 * the APUtility flags. The default ProxySelector is saved at construction and restored after each
 * test, so a proxy that one test installs cannot reach the next.
 */
package com.galvonex.tl334.chtwifi.update;

import com.galvonex.tl334.chtwifi.AppTestRunner;
import static com.galvonex.tl334.chtwifi.Device.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.galvonex.tl334.chtwifi.Device;
import com.galvonex.tl334.chtwifi.utility.APUtility;
import com.galvonex.tl334.wispr.WISPrLoggerService;
import com.galvonex.tl334.wispr.util.WISPrConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.net.ProxySelector;

/** The keep-connect alarm and what KeepConnectService does when it fires. */
@RunWith(AppTestRunner.class)
public class KeepConnectTest {

	private ShadowAlarmManager alarms;
	private final ProxySelector system = ProxySelector.getDefault();

	@Before
	public void behindThePortal() throws Exception {
		Device.portalLogOff();
		Device.chtAccount("hinet", "wifiuser", "secret1");
		alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
	}

	@After
	public void restoreProxy() {
		ProxySelector.setDefault(system);
	}

	private void fireKeepConnectAlarm() throws Exception {
		// getNextScheduledAlarm removes the alarm it returns, so a later peek sees only alarms the
		// service set afterwards.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// The delay must match the success interval within two seconds, which allows for the time
		// passed since scheduling.
		assertEquals(Constants.KEEP_CONNECT_SUCCESS_NEXT_INTERVAL, alarm.triggerAtTime - System.currentTimeMillis(), 2000);
		// Sending the PendingIntent and idling the main looper lets whatever the alarm targets run
		// before KeepConnectService is taken from the started services.
		alarm.operation.send();
		ShadowLooper.idleMainLooper();
		Device.runNextService(KeepConnectService.class);
	}

	@Test
	public void theAlarmLogsInAgainWhenThePortalBlocks() throws Exception {
		Device.wifi(Device.CHT_SSID, -60);
		ServiceUtility.startKeepConnect(app(), false);

		fireKeepConnectAlarm();
		// The check starts WISPrLoggerService to log in again, and running it brings the portal
		// online.
		Device.runNextService(WISPrLoggerService.class);

		assertTrue(Device.portalOnline());
	}

	@Test
	public void onlineWithAGoodSignalItSchedulesTheNextCheck() throws Exception {
		Device.wifi(Device.CHT_SSID, -60);
		ServiceUtility.startKeepConnect(app(), false);
		fireKeepConnectAlarm();
		Device.runNextService(WISPrLoggerService.class);
		// Clearing the started services means the next lookup sees only what the second check
		// starts.
		shadowOf(app()).clearStartedServices();

		fireKeepConnectAlarm();

		assertEquals(WISPrConstants.ALREADY_CONNECTED, Device.nextStarted(FeedbackService.class).getStringExtra("errorCode"));
		assertTrue(APUtility.getNextKeepConnectFlag(app()));
		assertNotNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void aWeakSignalCountsDownAndReports701AtZero() throws Exception {
		Device.wifi(Device.CHT_SSID, -90);
		// A pool of 2 takes two weak checks to empty. The first leaves 1 and sets a retry at the
		// failure interval. The second reaches 0, reports RSSI_SIGNAL_IS_POOL, sets the
		// screen-disable flag and leaves no alarm.
		APUtility.setRetrySignalPool(app(), 2);

		Robolectric.buildIntentService(KeepConnectService.class).create().handleIntent();
		assertEquals(1, APUtility.getRetrySignalPool(app()));
		ShadowAlarmManager.ScheduledAlarm retry = alarms.getNextScheduledAlarm();
		assertEquals(Constants.KEEP_CONNECT_FAILURE_NEXT_INTERVAL, retry.triggerAtTime - System.currentTimeMillis(), 2000);

		Robolectric.buildIntentService(KeepConnectService.class).create().handleIntent();
		assertEquals(0, APUtility.getRetrySignalPool(app()));
		assertEquals(WISPrConstants.RSSI_SIGNAL_IS_POOL, Device.nextStarted(FeedbackService.class).getStringExtra("errorCode"));
		assertTrue(APUtility.getScreenDisableWifiFlag(app()));
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void anUnreachableProbeCountsAsOffline() throws Exception {
		Device.wifi(Device.CHT_SSID, -60);
		// Requests to the probe host fail. The service is expected to treat that like a blocking
		// portal: it starts WISPrLoggerService and clears the next-keep-connect flag.
		Device.deadProxy("www.apple.com");

		Robolectric.buildIntentService(KeepConnectService.class).create().handleIntent();

		Device.nextStarted(WISPrLoggerService.class);
		assertFalse(APUtility.getNextKeepConnectFlag(app()));
	}

	@Test
	public void theFourMinuteVariantSetsTheRetryAlarmAfterAWeakSignal() throws Exception {
		Device.wifi(Device.CHT_SSID, -90);
		// With the pool at 1, a single weak check reaches zero; unlike KeepConnectService, this
		// variant is expected to leave an alarm scheduled.
		APUtility.setRetrySignalPool(app(), 1);

		Robolectric.buildIntentService(KeepConnectService4min.class).create().handleIntent();

		assertEquals(WISPrConstants.RSSI_SIGNAL_IS_POOL, Device.nextStarted(FeedbackService.class).getStringExtra("errorCode"));
		assertNotNull(alarms.peekNextScheduledAlarm());
	}
}
