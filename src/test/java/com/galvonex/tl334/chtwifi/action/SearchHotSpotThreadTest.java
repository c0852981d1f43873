/*
 * Runs SearchHotSpotThread on the calling thread from a fixed location against a fresh database
 * and counts the hot spots it returns for a given quantity.
 */
package com.galvonex.tl334.chtwifi.action;

import static com.galvonex.tl334.chtwifi.Device.app;
import static org.junit.Assert.assertEquals;

import android.location.Location;

import com.galvonex.tl334.chtwifi.AppTestRunner;
import com.galvonex.tl334.chtwifi.Device;
import com.galvonex.tl334.chtwifi.data.HotSpotInfo;
import com.galvonex.tl334.chtwifi.data.HotSpotUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The search around a location: its box grows with the quantity, and bad rows are skipped. */
@RunWith(AppTestRunner.class)
public class SearchHotSpotThreadTest {

	private Location here;

	@Before
	public void nearTaipei101() {
		Device.freshDatabases();
		here = Device.location(25.0340, 121.5645);
	}

	private int found(int quantity) {
		SearchHotSpotState state = new SearchHotSpotState();
		// found requires SUCCESS before reading the size, so a failed search fails the test rather
		// than returning a count.
		new SearchHotSpotThread(app(), state, here, null, null, null, quantity).run();
		assertEquals(SearchHotSpotState.Result.SUCCESS, state.getResult());
		return state.getResultData().size();
	}

	@Test
	public void theBoxGrowsWithTheQuantity() {
		// With the sample rows, quantities 1, 2 and 3 find 1, 3 and 4 hot spots, and quantity 7
		// finds 1.
		assertEquals(1, found(1));
		assertEquals(3, found(2));
		assertEquals(4, found(3));
		assertEquals(1, found(7));
	}

	@Test
	public void rowsWhoseCoordinatesDoNotParseAreSkipped() {
		// The longitude 121.5645x does not parse, though the row is otherwise at the search point;
		// the count staying at 1 shows the row is skipped without failing the search.
		HotSpotUtility.insertHotSpot(app(), new HotSpotInfo("HN0000900", "01", "中華電信", "0900", "壞資料",
				"臺北市信義區", "", "121.5645x", "25.0340", 1));

		assertEquals(1, found(1));
	}
}
