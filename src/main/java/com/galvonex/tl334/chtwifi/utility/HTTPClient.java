/*
 * Wraps one CloseableHttpClient. The private constructor fixes the user agent and applies
 * CONNECTION_TIME_OUT both to connecting and to waiting for data. execute() passes requests
 * straight through, and close() releases the client, logging any IOException instead of throwing
 * it.
 */
package com.galvonex.tl334.chtwifi.utility;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

import java.io.IOException;

/**
 * One Apache HttpClient with the app's connection time-out. It takes the JVM's trust store and
 * proxy settings. Close it when the response has been read.
 */
public class HTTPClient {
	private final CloseableHttpClient mClient;

	private HTTPClient(String userAgent) {
		// Both time-outs are in milliseconds, as RequestConfig takes them.
		RequestConfig config = RequestConfig.custom()
				.setConnectTimeout(Constants.CONNECTION_TIME_OUT)
				.setSocketTimeout(Constants.CONNECTION_TIME_OUT)
				.build();
		mClient = HttpClients.custom().useSystemProperties()
				.setUserAgent(userAgent)
				.setDefaultRequestConfig(config)
				.build();
	}

	public static HTTPClient newInstance(String userAgent) {
		return new HTTPClient(userAgent);
	}

	/**
	 * One instance can run several requests before close(); execute() on a closed client fails.
	 */
	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return mClient.execute(request);
	}

	public void close() {
		try {
			mClient.close();
		} catch (IOException e) {
			if (Constants.LOG_ERROR) {
				APLog.e(HTTPClient.class.getSimpleName(), e.toString());
			}
		}
	}
}
