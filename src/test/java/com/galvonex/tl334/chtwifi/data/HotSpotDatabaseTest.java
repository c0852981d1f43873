/*
 * Checks the hot spot and feedback data through the app's content provider and utility classes,
 * each test starting from databases rebuilt by Device.freshDatabases. A fresh build holds 368
 * postcodes and nine sample hot spots. The query test selects among them by latitude-longitude
 * box, postcode with city and district, hot spot number and keyword path.
 */
package com.galvonex.tl334.chtwifi.data;

import com.galvonex.tl334.chtwifi.AppTestRunner;
import static com.galvonex.tl334.chtwifi.Device.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.galvonex.tl334.chtwifi.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.net.URLEncoder;
import java.util.Arrays;

/** The hot spot and feedback databases, built from the assets on first use. */
@RunWith(AppTestRunner.class)
public class HotSpotDatabaseTest {

	@Before
	public void freshProcess() {
		Device.freshDatabases();
	}

	@Test
	public void theAssetsFillThePostcodesAndTheSampleHotSpots() {
		Cursor postcodes = app().getContentResolver().query(PostCode.CONTENT_URI, null, null, null, null);
		assertEquals(368, postcodes.getCount());
		postcodes.close();
		assertEquals(9, HotSpotUtility.getHotSpotNum(app()));
	}

	@Test
	public void queriesByRegionPostcodePathHnAndKeyValue() throws Exception {
		// The box path gives two latitudes then two longitudes, as the values near 25 and 121
		// show; city and district are URL-encoded because they travel as path segments.
		assertEquals(Arrays.asList("HN0000001", "HN0000002", "HN0000003"), Device.hotSpots("25.03/25.038/121.56/121.57"));
		assertEquals(Arrays.asList("HN0000005"),
				Device.hotSpots("100/" + URLEncoder.encode("臺北市", "UTF-8") + "/" + URLEncoder.encode("中正區", "UTF-8")));
		assertEquals(Arrays.asList("HN0000007"), Device.hotSpots("hotspot/HN0000007"));
		assertEquals(Arrays.asList("HN0000002"), Device.hotSpots("PostCode/威秀"));
		assertTrue(HotSpotUtility.isHotSpotExisted(app(), "HN0000009"));
	}

	@Test
	public void theUriAnInsertReturnsFindsTheNewRow() {
		ContentValues values = new ContentValues();
		values.put(HotSpot.HN, "HN0000999");
		values.put(HotSpot.HOTSPOT_NAME, "新據點");
		// Inserting at the hotspot path returns a URI that, queried as it is, yields exactly the
		// new row.
		Uri inserted = app().getContentResolver().insert(Uri.withAppendedPath(HotSpot.CONTENT_URI, "hotspot"), values);

		Cursor c = app().getContentResolver().query(inserted, null, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("新據點", c.getString(c.getColumnIndex(HotSpot.HOTSPOT_NAME)));
		assertEquals(1, c.getCount());
		c.close();
	}

	@Test
	public void feedbackRowsAreStoredAndDeletedOneByOne() {
		FeedbackUtility.insertFeedback(app(), "row-1");
		FeedbackUtility.insertFeedback(app(), "row-2");
		assertEquals(2, FeedbackUtility.getFeedbackNum(app()));

		// Deleting the first listed row by its id leaves only row-2, so here getAllFeedback lists
		// rows in insertion order.
		FeedbackUtility.deleteAFeedback(app(), FeedbackUtility.getAllFeedback(app()).get(0).getId());

		assertEquals(1, FeedbackUtility.getFeedbackNum(app()));
		assertEquals("row-2", FeedbackUtility.getAllFeedback(app()).get(0).getRowData());
	}
}
