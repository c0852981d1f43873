/*
 * Fetches the discrete hotspot list with an HTTP GET whose query carries the scope as the
 * timestamp, along with a model header and a Base64-encoded service-provider credential header.
 * connect makes up to two attempts, retrying once when the status is not 200. Callers read the
 * status code, hotspot list and next time through the getters afterwards.
 */
package com.galvonex.tl334.chtwifi.update;

import com.galvonex.tl334.chtwifi.data.HotSpot;
import com.galvonex.tl334.chtwifi.data.HotSpotInfo;
import com.galvonex.tl334.chtwifi.utility.APLog;
import com.galvonex.tl334.chtwifi.utility.Base64Coder;
import com.galvonex.tl334.chtwifi.utility.HTTPClient;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public class HotSpotConnector {
	private static final String TAG = HotSpotConnector.class.getSimpleName();

	public static String sModel = "Android";

	private static final String CMS_MODEL_HEADER = "X-CMS-MODEL";
	private static final String CMS_SPAUTH_HEADER = "X-CMS-SPAUTH";
	private static final String SP_ID_PW = "SP_ID_PLACEHOLDER:SP_PASSWORD_PLACEHOLDER";
	private static final String DISCRETE_HOTSPOT_URL = "https://hotspots.example/HOTSPOTS/IGetHotspotsPAMS.do?&timestamp=";

	private String mScope;
	private HTTPClient httpClient;
	private ArrayList<HotSpotInfo> mHotSpotInfos;
	private String mNextTime;
	private int mStatusCode;
	private int mType;

	public HotSpotConnector(int type, String scope) {
		mType = type;
		mScope = scope;
	}

	private void _connect() {
		if (Constants.LOG_DEBUG)
			APLog.d(TAG, "_connect()");

		// Results are reset on each attempt so stale data never outlives a failed one. The status
		// stays 0 when the type is invalid or an exception occurs before a response arrives.
		mStatusCode = 0;
		mHotSpotInfos = new ArrayList<HotSpotInfo>();
		this.mNextTime = null;

		if (HotSpot.checkType(mType)) {
			httpClient = HTTPClient.newInstance(null);
			HttpGet request = null;

			// Only the discrete type builds a request here.
			if (mType == HotSpot.Type.DISCRETE) {
				request = new HttpGet(DISCRETE_HOTSPOT_URL + this.mScope);
			}

			request.setHeader(CMS_MODEL_HEADER, sModel);
			request.setHeader(CMS_SPAUTH_HEADER, Base64Coder.encodeString(SP_ID_PW));

			try {
				HttpResponse response = httpClient.execute(request);

				mStatusCode = response.getStatusLine().getStatusCode();

				// Response headers are only trimmed and logged; none of them affect the result.
				Header[] headers = response.getAllHeaders();
				if (headers != null && headers.length > 0) {
					for (int i = 0; i < headers.length; i++) {
						String header = headers[i].getName();
						String value = headers[i].getValue();
						
						if (header != null)
							header = header.trim();
						if (value != null)
							value = value.trim();
						
						if (Constants.LOG_DEBUG) {
							APLog.d(TAG, header + "=" + value);
						}
					}
				}
				
				if (mStatusCode == 200) {
					HotSpotResponse resp = new HotSpotResponse(mType);

					// If parsing fails, the list stays empty and the next time stays null even
					// though the status was 200.
					if (resp.parse(response.getEntity().getContent())) {
						mHotSpotInfos = resp.getHotSpotInfos();
						mNextTime = resp.getNextTime();
					}
				}

			} catch (Exception e) {
				if (Constants.LOG_ERROR)
					APLog.e(TAG, e.toString());
			} finally {
				// The client is closed after every attempt, and the next attempt creates a new
				// one.
				httpClient.close();
			}
		}
	}

	public void connect() {
		if (Constants.LOG_DEBUG)
			APLog.d(TAG, "connect()");

		_connect();
		// The second attempt resets and replaces all results from the first.
		if (mStatusCode != 200) {
			_connect();
		}
	}

	public int getStatusCode() {
		if (Constants.LOG_DEBUG)
			APLog.d(TAG, "getStatusCode()");
		return mStatusCode;
	}

	public ArrayList<HotSpotInfo> getHotSpotInfos() {
		return mHotSpotInfos;
	}

	public String getNextTime() {
		return mNextTime;
	}
}
