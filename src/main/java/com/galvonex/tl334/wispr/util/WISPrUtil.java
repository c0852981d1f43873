/*
 * Uses plain string search rather than an XML parser: getWISPrXML cuts out the message, and
 * getElement reads single elements from it.
 */
package com.galvonex.tl334.wispr.util;

/**
 * Finds the WISPr gateway message that a captive page carries, usually inside an HTML comment.
 */
public class WISPrUtil {
	private static final String BEGIN = "<WISPAccessGatewayParam";
	private static final String END = "</WISPAccessGatewayParam>";

	/** The whole WISPAccessGatewayParam element, or null when the page has none. */
	public static String getWISPrXML(String html) {
		if (html == null) {
			return null;
		}
		int begin = html.indexOf(BEGIN);
		int end = html.indexOf(END, begin + 1);
		if (begin < 0 || end < 0) {
			return null;
		}
		return html.substring(begin, end + END.length());
	}

	/** The text of the first element of that name, trimmed, or null. */
	public static String getElement(String xml, String name) {
		if (xml == null) {
			return null;
		}
		// Only a bare tag matches; an element whose opening tag has attributes is not found.
		int begin = xml.indexOf("<" + name + ">");
		int end = xml.indexOf("</" + name + ">");
		if (begin < 0 || end < begin) {
			return null;
		}
		// Skips the opening tag, since name.length() + 2 covers "<" and ">", e.g. 10 for LoginURL.
		// E.g. "<LoginURL><![CDATA[x?a=1&amp;b=2]]></LoginURL>" gives "x?a=1&b=2".
		return xml.substring(begin + name.length() + 2, end).replace("<![CDATA[", "").replace("]]>", "").replace("&amp;", "&").trim();
	}
}
