/*
 * Turns one hot spot list reply into rows for the caller. parse() walks the XML with a pull parser
 * and builds a HotSpotInfo per hotspot element. It keeps the rows and the next time only when the
 * whole body succeeds, and the getters then read that result. mType only tags log lines.
 */
package com.galvonex.tl334.chtwifi.update;

import android.util.Xml;

import com.galvonex.tl334.chtwifi.data.HotSpot;
import com.galvonex.tl334.chtwifi.data.HotSpotInfo;
import com.galvonex.tl334.chtwifi.utility.APLog;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads the hot spot list service's answer, plain XML:
 * {@code <hotspots next="yyyyMMddHHmmss"><hotspot status="1" hn="..." .../></hotspots>}, one
 * hotspot element per changed row with every HotSpotInfo field as an attribute named by the
 * HotSpot columns, and status 0 (remove) or 1 (add or update). The next time is GMT+8.
 */
public class HotSpotResponse {
	private static final String TAG = HotSpotResponse.class.getSimpleName();

	private final int mType;
	private ArrayList<HotSpotInfo> mHotSpotInfos = new ArrayList<HotSpotInfo>();
	private String mNextTime;

	public HotSpotResponse(int type) {
		mType = type;
	}

	/** False, with no rows and no next time, when the body is not such a list. */
	public boolean parse(InputStream in) {
		// Collected locally, so a failed parse leaves whatever an earlier successful parse stored.
		ArrayList<HotSpotInfo> rows = new ArrayList<HotSpotInfo>();
		String next = null;
		boolean seenList = false;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				if ("hotspots".equals(parser.getName())) {
					seenList = true;
					// Null when the element has no next attribute; a later hotspots element would
					// overwrite it.
					next = parser.getAttributeValue(null, "next");
				} else if (seenList && "hotspot".equals(parser.getName())) {
					// A missing or non-numeric status makes parseInt throw, which fails the whole
					// parse and not just that row.
					rows.add(new HotSpotInfo(
							parser.getAttributeValue(null, HotSpot.HN),
							parser.getAttributeValue(null, HotSpot.PROVIDER_ID),
							parser.getAttributeValue(null, HotSpot.PROVIDER_NAME),
							parser.getAttributeValue(null, HotSpot.HOTSPOT_ID),
							parser.getAttributeValue(null, HotSpot.HOTSPOT_NAME),
							parser.getAttributeValue(null, HotSpot.ADDRESS),
							parser.getAttributeValue(null, HotSpot.MULTISSID),
							parser.getAttributeValue(null, HotSpot.LONGITUDE),
							parser.getAttributeValue(null, HotSpot.LATITUDE),
							Integer.parseInt(parser.getAttributeValue(null, "status"))));
				}
			}
		} catch (Exception e) {
			if (Constants.LOG_ERROR) {
				APLog.e(TAG, "type " + mType + ": " + e.toString());
			}
			return false;
		}
		if (!seenList) {
			return false;
		}
		mHotSpotInfos = rows;
		mNextTime = next;
		return true;
	}

	/**
	 * Returns the stored list itself, not a copy.
	 */
	public ArrayList<HotSpotInfo> getHotSpotInfos() {
		return mHotSpotInfos;
	}

	public String getNextTime() {
		return mNextTime;
	}
}
