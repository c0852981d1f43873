/*
 * Drives FeedbackService the way the app starts it, then checks the stored feedback rows and the
 * rows the receiver got. Each test begins with fresh databases, a connected network and a Wi-Fi
 * link on CHT_SSID whose scan result sits at a chosen frequency. report hands one result code to
 * ServiceUtility.startFeedback, runs the queued intent through a service controller and waits
 * until the service stops itself. Received rows come from a text file that persists across tests,
 * so every test counts rows before and after instead of expecting a fixed total.
 */
package com.galvonex.tl334.chtwifi.update;

import static com.galvonex.tl334.chtwifi.Device.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.galvonex.tl334.chtwifi.AppTestRunner;
import com.galvonex.tl334.chtwifi.Device;
import com.galvonex.tl334.chtwifi.data.FeedbackInfo;
import com.galvonex.tl334.chtwifi.data.FeedbackUtility;
import com.galvonex.tl334.wispr.util.WISPrConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowScanResult;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** Connection-quality feedback: one row a report, kept until the receiver takes it. */
@RunWith(AppTestRunner.class)
public class FeedbackTest {

	/**
	 * Rows the receiver accepted are read from this file; a missing file reads as no rows.
	 */
	private static final Path RECEIVED = Paths.get("target/feedback-received.txt");

	@Before
	public void onChtWifi() throws Exception {
		Device.freshDatabases();
		Device.networks(NetworkInfo.State.CONNECTED);
		// 2437 MHz is 2.4 GHz channel 6, the channel the third test expects before it moves to
		// 5180 MHz.
		connectedAt(2437);
	}

	/** Connected to the CHT network with a link speed, and its access point seen at that frequency. */
	private void connectedAt(int frequency) throws Exception {
		Device.wifi(Device.CHT_SSID, -60);
		WifiManager wm = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm.getConnectionInfo();
		// The link speed is set on the shadow of the info and then stored back as the manager's
		// connection info, so the service reads a link speed.
		shadowOf(info).setLinkSpeed(54);
		shadowOf(wm).setConnectionInfo(info);
		// The scan result carries the connected BSSID, which ties it to the current link and gives
		// it the chosen frequency.
		ScanResult ap = ShadowScanResult.newInstance(Device.CHT_SSID, info.getBSSID(), "", -60, frequency);
		shadowOf(wm).setScanResults(Collections.singletonList(ap));
	}

	private void report(String code) throws Exception {
		ServiceUtility.startFeedback(app(), code);
		// Device.nextStarted takes the intent that startFeedback queued, and start id 1 runs it;
		// the wait lets the asserts see the finished work.
		ServiceController<FeedbackService> service = Robolectric.buildService(FeedbackService.class,
				Device.nextStarted(FeedbackService.class)).create().startCommand(0, 1);
		Device.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
	}

	private List<String> received() throws Exception {
		return Files.exists(RECEIVED) ? Files.readAllLines(RECEIVED, StandardCharsets.UTF_8) : Collections.<String>emptyList();
	}

	@Test
	public void aReportIsStoredThenPostedAndDeletedOnceTaken() throws Exception {
		// Counting first keeps the test independent of rows that earlier tests left in the file.
		int before = received().size();

		report(WISPrConstants.WISPR_RESPONSE_CODE_LOGIN_SUCCEEDED);

		// Zero stored rows after the run means the row was deleted once the receiver took it.
		assertEquals(0, FeedbackUtility.getFeedbackNum(app()));
		List<String> rows = received();
		assertEquals(before + 1, rows.size());
		// The newest line splits on commas into 11 fields: index 10 holds the result code, and
		// index 8 is expected to be 127.0.0.2.
		String[] fields = rows.get(rows.size() - 1).split(",");
		assertEquals(11, fields.length);
		assertEquals(WISPrConstants.LOGIN_SUCCEEDED, fields[10]);
		assertEquals("127.0.0.2", fields[8]);
	}

	@Test
	public void twoReportsStartedBeforeTheFirstRunsPostTwoRows() throws Exception {
		int before = received().size();
		// Device.holdWorker returns a latch that keeps the service's worker from running, so both
		// starts are delivered before either report is handled; countDown releases it.
		ServiceController<FeedbackService> service = Robolectric.buildService(FeedbackService.class).create();
		CountDownLatch gate = Device.holdWorker(service.get());

		// Start ids 1 and 2 go to the same service instance, and the test expects one posted row
		// for each.
		for (int startId = 1; startId <= 2; startId++) {
			ServiceUtility.startFeedback(app(), WISPrConstants.ALREADY_CONNECTED);
			service.withIntent(Device.nextStarted(FeedbackService.class)).startCommand(0, startId);
		}
		gate.countDown();
		Device.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());

		assertEquals(before + 2, received().size());
	}

	@Test
	public void withoutANetworkTheRowsWaitAndTheChannelFollowsTheBand() throws Exception {
		// With no network both reports stay in the table and are read back in insertion order.
		Device.networks(NetworkInfo.State.DISCONNECTED);

		report(WISPrConstants.ALREADY_CONNECTED);
		connectedAt(5180);
		report(WISPrConstants.ALREADY_CONNECTED);

		List<FeedbackInfo> rows = FeedbackUtility.getAllFeedback(app());
		assertEquals(2, rows.size());
		// Index 7 is the channel: 2437 MHz gives (2437 − 2407) / 5 = 6, and 5180 MHz gives (5180 −
		// 5000) / 5 = 36.
		assertEquals("6", rows.get(0).getRowData().split(",")[7]);
		assertEquals("36", rows.get(1).getRowData().split(",")[7]);
	}

	@Test
	public void theFirstRefusalStopsTheUploadAndKeepsTheRows() throws Exception {
		// The stored row that the receiver refuses comes first, ahead of the new report.
		FeedbackUtility.insertFeedback(app(), "a row the receiver refuses");
		int before = received().size();

		report(WISPrConstants.ALREADY_CONNECTED);

		// Both rows remain and nothing reached the receiver, so refusing the first row ended the
		// upload before the second row was sent.
		assertEquals(2, FeedbackUtility.getFeedbackNum(app()));
		assertEquals(before, received().size());
		assertTrue(FeedbackUtility.getAllFeedback(app()).get(1).getRowData().endsWith(WISPrConstants.ALREADY_CONNECTED));
	}
}
