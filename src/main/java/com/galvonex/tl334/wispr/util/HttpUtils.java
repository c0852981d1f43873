/*
 * Both public methods share request(). A null form means GET and a form means a url-encoded POST.
 * Either way the body is read in full and decoded as UTF-8, and the connection is disconnected in
 * the finally block.
 */
package com.galvonex.tl334.wispr.util;

import com.galvonex.tl334.chtwifi.utility.Constants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP for the captive portal: the body of a GET, or of a form POST, as text.
 */
public class HttpUtils {

	public static String getUrl(String url) throws IOException {
		return request(url, null);
	}

	/** Posts the url-encoded form and returns the reply body. */
	public static String postUrl(String url, String form) throws IOException {
		return request(url, form);
	}

	private static String request(String url, String form) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(Constants.CONNECTION_TIME_OUT);
			connection.setReadTimeout(Constants.CONNECTION_TIME_OUT);
			connection.setUseCaches(false);
			if (form != null) {
				// Enabling output makes HttpURLConnection send a POST.
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			// Status 400 and above read the error stream, so a gateway's error page still comes
			// back as text instead of throwing. A missing error stream gives an empty string.
			InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
			if (in == null) {
				return "";
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
