/*
 * Covers UpdateHotSpotService, which fetches the hot spot list and applies the changed rows to the
 * hot spot database, reached from its automatic start and from its bound interface. automaticPass
 * sends a boot broadcast to UpdateHotSpotReceiver, runs the intent it starts and waits until the
 * service stops itself. Outcomes come from the database, from APUtility's stored times and from
 * the one alarm the pass schedules. Bound tests register a callback that appends each reported
 * result to results, so the last entry is the final outcome. Each test starts with fresh
 * databases, a connected network and automatic updates on, and restores the default ProxySelector
 * afterwards.
 */
package com.galvonex.tl334.chtwifi.update;

import com.galvonex.tl334.chtwifi.AppTestRunner;
import static com.galvonex.tl334.chtwifi.Device.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.galvonex.tl334.chtwifi.Device;
import com.galvonex.tl334.chtwifi.data.HotSpotProvider;
import com.galvonex.tl334.chtwifi.data.HotSpotUtility;
import com.galvonex.tl334.chtwifi.utility.APUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayInputStream;
import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/** Updating the hot spot database from the hot spot list service. */
@RunWith(AppTestRunner.class)
public class UpdateHotSpotServiceTest {

	/**
	 * The next-update time the list is expected to carry; after a pass,
	 * APUtility.getLatestUpdateTime must equal its value as parsed by getScopeTimeByString.
	 */
	private static final String STUB_NEXT_TIME = "20260101000000";
	private final ProxySelector system = ProxySelector.getDefault();
	private ShadowAlarmManager alarms;
	/**
	 * Result codes from notifyResult, in arrival order.
	 */
	private final List<Integer> results = new ArrayList<Integer>();

	@Before
	public void autoUpdateOn() {
		Device.freshDatabases();
		Device.networks(NetworkInfo.State.CONNECTED);
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("auto_update_preference", true).commit();
		alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
	}

	@After
	public void restoreProxy() {
		ProxySelector.setDefault(system);
	}

	/** Runs one automatic pass as the receiver starts it, until the service stops itself. */
	private UpdateHotSpotService automaticPass() throws Exception {
		new UpdateHotSpotReceiver().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
		ServiceController<UpdateHotSpotService> service = Robolectric.buildService(UpdateHotSpotService.class,
				Device.nextStarted(UpdateHotSpotService.class)).create().startCommand(0, 1);
		Device.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
		return service.get();
	}

	private long alarmDelay() {
		// getNextScheduledAlarm removes the alarm it returns, so a second call reads the next
		// alarm or fails when none is left.
		return alarms.getNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
	}

	@Test
	public void aBackgroundPassAppliesTheChangedRowsAndSchedulesTheNextOne() throws Exception {
		// Before the pass, one hot spot lies in the given area. Afterwards none does, while
		// HN0000101 exists, so the pass both removes and adds rows.
		assertEquals(Collections.singletonList("HN0000006"), Device.hotSpots("25.04/25.05/121.50/121.51"));

		automaticPass();

		assertTrue(HotSpotUtility.isHotSpotExisted(app(), "HN0000101"));
		assertEquals(Collections.emptyList(), Device.hotSpots("25.04/25.05/121.50/121.51"));
		assertEquals(APUtility.getScopeTimeByString(STUB_NEXT_TIME), APUtility.getLatestUpdateTime(app()));
		// peek leaves the alarm in place, so its PendingIntent is still in hand after alarmDelay
		// removes it.
		ShadowAlarmManager.ScheduledAlarm retry = alarms.peekNextScheduledAlarm();
		// The delay is checked with five seconds of slack.
		assertEquals(Constants.UPDATE_HOTSPOT_SUCCESS_NEXT_INTERVAL, alarmDelay(), 5000);

		// Firing the retry alarm must start UpdateHotSpotService again.
		retry.operation.send();
		ShadowLooper.idleMainLooper();
		Device.nextStarted(UpdateHotSpotService.class);
	}

	@Test
	public void connectivityAndPhoneStateBroadcastsStartAPassAndTheScreenWatcher() {
		NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, connected));
		app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		ShadowLooper.idleMainLooper();

		// Each of the two broadcasts is expected to start both UpdateHotSpotService and
		// ScreenStatusService, which gives two starts of each.
		for (int i = 0; i < 2; i++) {
			Device.nextStarted(UpdateHotSpotService.class);
			Device.nextStarted(ScreenStatusService.class);
		}
	}

	@Test
	public void anAutomaticPassWaitsForItsSettingItsTimeANetworkAndHome() throws Exception {
		// Each step removes one condition and expects no update. With the setting off, no alarm is
		// set. With the next time 600000 ms ahead, the pass only reschedules for that moment.
		// Roaming, and then a disconnected network, give no alarm, and HN0000101 never appears.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("auto_update_preference", false).commit();
		automaticPass();
		assertNull(alarms.peekNextScheduledAlarm());

		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("auto_update_preference", true).commit();
		APUtility.setNextUpdateTime(app(), System.currentTimeMillis() + 600000);
		automaticPass();
		assertEquals(600000, alarmDelay(), 5000);
		// Resetting the next time to 0 stops the time check from holding back the later steps.
		APUtility.setNextUpdateTime(app(), 0);

		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setIsNetworkRoaming(true);
		automaticPass();
		assertNull(alarms.peekNextScheduledAlarm());

		Device.networks(NetworkInfo.State.DISCONNECTED);
		automaticPass();
		assertNull(alarms.peekNextScheduledAlarm());
		assertFalse(HotSpotUtility.isHotSpotExisted(app(), "HN0000101"));
	}

	@Test
	public void aRequestThatFailsIsTriedOnceMoreThenRetriedAfterTheFailureInterval() throws Exception {
		// The returned counter counts requests to the list host, and every one of them fails.
		AtomicInteger requests = Device.deadProxy("hotspots.example");

		automaticPass();

		// Two requests means one failure plus one retry in the same pass, which then schedules the
		// next pass at the failure interval.
		assertEquals(2, requests.get());
		assertEquals(Constants.UPDATE_HOTSPOT_FAILURE_NEXT_INTERVAL, alarmDelay(), 5000);
		assertFalse(HotSpotUtility.isHotSpotExisted(app(), "HN0000101"));
	}

	@Test
	public void aSecondStartBeforeTheFirstPassRunsQueuesOnePassMore() throws Exception {
		AtomicInteger requests = Device.deadProxy("hotspots.example");
		ServiceController<UpdateHotSpotService> service = Robolectric.buildService(UpdateHotSpotService.class).create();
		// The held worker keeps the first start from running until both starts are delivered. Each
		// pass makes two failing requests, so the extra queued pass shows as 2 × 2 = 4.
		CountDownLatch gate = Device.holdWorker(service.get());

		service.startCommand(0, 1).startCommand(0, 2);
		gate.countDown();
		Device.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());

		assertEquals(2 * 2, requests.get());
	}

	@Test
	public void aPassThatThrowsEndsAsAFailureAndTheServiceStops() throws Exception {
		// The provider is used once first, then the hotspot table is dropped so that the pass
		// throws while it runs.
		HotSpotUtility.getHotSpotNum(app());
		HotSpotProvider.mOpenHelper.getWritableDatabase().execSQL("DROP TABLE hotspot");
		ServiceController<UpdateHotSpotService> service = Robolectric.buildService(UpdateHotSpotService.class).create();

		// update returns true when the pass is accepted; the thrown error must end as a FAILURE
		// result and the service must still stop.
		assertTrue(bound(service).update());
		Device.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());

		assertEquals(UpdateHotSpotService.UpdateResult.FAILURE, (int) results.get(results.size() - 1));
	}

	@Test
	public void aBodyThatIsNoListGivesNoRowsAndNoNextTime() {
		// An HTML body is not a hot spot list: parse returns false and leaves no rows and a null
		// next time.
		HotSpotResponse response = new HotSpotResponse(0);

		assertFalse(response.parse(new ByteArrayInputStream("<html><body>busy</body></html>".getBytes())));
		assertTrue(response.getHotSpotInfos().isEmpty());
		assertNull(response.getNextTime());
	}

	private IUpdateHotSpotService bound(ServiceController<UpdateHotSpotService> service) throws Exception {
		// onBind with an intent named for the interface gives the binder. The registered callback
		// records each result code and ignores the auto flag and the progress counts.
		IUpdateHotSpotService binder = IUpdateHotSpotService.Stub.asInterface(
				service.get().onBind(new Intent(IUpdateHotSpotService.class.getName())));
		binder.registerCallback(new IUpdateHotSpotServiceCallback.Stub() {
			@Override
			public void notifyResult(boolean auto, int result, int total, int now) {
				results.add(result);
			}
		});
		return binder;
	}

	@Test
	public void aManualUpdateIsRefusedWhileOneIsQueuedAndCancelStopsBetweenRows() throws Exception {
		ServiceController<UpdateHotSpotService> service = Robolectric.buildService(UpdateHotSpotService.class).create();
		IUpdateHotSpotService binder = bound(service);

		assertTrue(binder.update());
		// A second update while the first is still queued is refused with false. cancel then ends
		// the pass with CANCEL, and HN0000006 survives, although a full pass removes it.
		assertFalse(binder.update());
		binder.cancel();
		Device.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());

		assertEquals(UpdateHotSpotService.UpdateResult.CANCEL, (int) results.get(results.size() - 1));
		assertTrue(HotSpotUtility.isHotSpotExisted(app(), "HN0000006"));
	}
}
