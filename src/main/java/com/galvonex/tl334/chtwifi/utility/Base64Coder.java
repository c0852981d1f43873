/*
 * Encodes with NO_WRAP, so long values get no line breaks that would split the header.
 */
package com.galvonex.tl334.chtwifi.utility;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Base64 of a string's UTF-8 bytes, on one line, as an HTTP header value wants it.
 */
public class Base64Coder {
	public static String encodeString(String s) {
		return Base64.encodeToString(s.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
	}
}
