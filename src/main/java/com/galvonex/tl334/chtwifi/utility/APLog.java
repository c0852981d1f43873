/*
 * Wraps android.util.Log so every tag carries the calling thread's id. Once setEnable(true) has
 * been called, each message is also appended as a timestamped line to a text file at the root of
 * external storage. Each level method logs to logcat first, then builds the file line and hands it
 * to writeDataToSDCard.
 */
package com.galvonex.tl334.chtwifi.utility;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class APLog {

	/**
	 * Static and off by default, so setEnable applies process-wide to every later call of the
	 * level methods.
	 */
	private static boolean DO_LOGGING_FILE = false;

	private static final String LOG_FILE_NAME = "APLog_CHT_WiFi.txt";

	private static final String NEW_LINE = System.getProperty("line.separator");

	private static final String DATE_FORMAT = "yyyy/MM/dd HH:mm:ss:SSS Z";

	private APLog() {

	}

	public static void setEnable(boolean enable) {
		DO_LOGGING_FILE = enable;
	}

	/**
	 * Appends msg to file_path under the external storage root only when storage is mounted and
	 * the directory is writable. In any other case, or on an IOException, the message is dropped
	 * silently.
	 */
	public static void writeDataToSDCard(String file_path, String msg) {
		try {
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				File sdCard = Environment.getExternalStorageDirectory();
				if (sdCard != null && sdCard.canWrite()) {
					File gpxfile = new File(sdCard, file_path);
					FileWriter writer = new FileWriter(gpxfile, true);
					BufferedWriter out = new BufferedWriter(writer);
					// The file is opened in append mode and closed again for every message, even
					// when the write fails.
					try {
						out.write(msg);
					} finally {
						out.close();
					}
				}
			}
		} catch (IOException e) {
		}
	}

	private static String getTimeString() {
		Date cDate = new Date(System.currentTimeMillis());
		// A new formatter is built per call because SimpleDateFormat is not thread-safe and this
		// logger is called from several threads.
		SimpleDateFormat dFormat = new SimpleDateFormat(DATE_FORMAT);
		String result = dFormat.format(cDate);
		return result;

	}

	private static long getThreadId() {
		Thread thread = Thread.currentThread();
		return thread.getId();
	}

	public static void e(String tag, String message) {

		Log.e(tag + "(" + getThreadId() + ")", message);
		if (DO_LOGGING_FILE == true) {
			// A file line reads "<time>, Error, Tag(12):message" followed by the platform line
			// separator, where 12 stands for the thread id.
			writeDataToSDCard(LOG_FILE_NAME, getTimeString() + ", " + "Error"
					+ ", " + tag + "(" + getThreadId() + "):" + message
					+ NEW_LINE);
		}
	}

	public static void w(String tag, String message) {

		Log.w(tag + "(" + getThreadId() + ")", message);
		if (DO_LOGGING_FILE == true) {
			writeDataToSDCard(LOG_FILE_NAME, getTimeString() + ", " + "Warn"
					+ ", " + tag + "(" + getThreadId() + "):" + message
					+ NEW_LINE);
		}
	}

	public static void i(String tag, String message) {

		Log.i(tag + "(" + getThreadId() + ")", message);
		if (DO_LOGGING_FILE == true) {
			writeDataToSDCard(LOG_FILE_NAME, getTimeString() + ", " + "Info"
					+ ", " + tag + "(" + getThreadId() + "):" + message
					+ NEW_LINE);
		}
	}

	public static void d(String tag, String message) {

		Log.d(tag + "(" + getThreadId() + ")", message);
		if (DO_LOGGING_FILE == true) {
			writeDataToSDCard(LOG_FILE_NAME, getTimeString() + ", " + "Debug"
					+ ", " + tag + "(" + getThreadId() + "):" + message
					+ NEW_LINE);
		}
	}

	public static void d(String tag, String message, Exception ex) {

		Log.d(tag + "(" + getThreadId() + ")", message, ex);
		if (DO_LOGGING_FILE == true) {
			// Logcat receives the full stack trace, while the file gets only ex.toString() on a
			// line of its own.
			writeDataToSDCard(LOG_FILE_NAME, getTimeString() + ", " + "Debug"
					+ ", " + tag + "(" + getThreadId() + "):" + message
					+ NEW_LINE + ex.toString() + NEW_LINE);
		}
	}

	public static void v(String tag, String message) {

		Log.v(tag + "(" + getThreadId() + ")", message);
		if (DO_LOGGING_FILE == true) {
			writeDataToSDCard(LOG_FILE_NAME, getTimeString() + ", "
					+ "Verbose" + ", " + tag + "(" + getThreadId() + "):"
					+ message + NEW_LINE);
		}
	}
}
