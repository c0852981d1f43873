/*
 * Logs in through a fixed sequence of HttpUtils calls. It probes BLOCKED_URL, extracts the gateway
 * XML with WISPrUtil, optionally follows a proxy notification, posts the form to LoginURL and
 * reads the reply's elements. Every failure becomes a LoggerResult carrying a WISPrConstants code
 * rather than an exception, and failure() maps the I/O errors.
 */
package com.galvonex.tl334.wispr.logger;

import com.galvonex.tl334.chtwifi.utility.APLog;
import com.galvonex.tl334.chtwifi.utility.Constants;
import com.galvonex.tl334.wispr.util.HttpUtils;
import com.galvonex.tl334.wispr.util.WISPrConstants;
import com.galvonex.tl334.wispr.util.WISPrUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;

/**
 * WISPr 1.0 smart-client login. The probe page either answers "success" (already online) or is
 * replaced by the gateway's page, whose WISPAccessGatewayParam names the LoginURL; the credentials
 * are posted there and the gateway's reply gives ResponseCode, ReplyMessage and LogoffURL.
 */
public class WISPrWebLogger implements WebLogger {
	private static final String TAG = WISPrWebLogger.class.getSimpleName();

	@Override
	public LoggerResult login(String username, String password, boolean hasProxy) {
		String page;
		try {
			page = HttpUtils.getUrl(BLOCKED_URL);
		} catch (IOException e) {
			return failure(e, WISPrConstants.WISPR_CONNECTION_TIMEOUT);
		}
		// The page is lowercased first, so CONNECTED can match only if it holds no capitals.
		if (page.toLowerCase().contains(CONNECTED)) {
			return new LoggerResult(WISPrConstants.ALREADY_CONNECTED, null, null);
		}

		String xml = WISPrUtil.getWISPrXML(page);
		if (xml == null) {
			return new LoggerResult(WISPrConstants.WISPR_FORMAT_ERROR, null, null);
		}
		// A proxy notification sends the client on to the page that carries the login message.
		if (hasProxy && WISPrConstants.WISPR_MESSAGE_TYPE_PROXY_NOTIFICATION.equals(WISPrUtil.getElement(xml, "MessageType"))) {
			try {
				xml = WISPrUtil.getWISPrXML(HttpUtils.getUrl(WISPrUtil.getElement(xml, "NextURL")));
			} catch (IOException e) {
				return failure(e, WISPrConstants.WISPR_CONNECTION_TIMEOUT);
			}
		}
		String loginUrl = WISPrUtil.getElement(xml, "LoginURL");
		// This is also the outcome when the NextURL page carries no gateway XML, since getElement
		// gives null for a null message.
		if (!WISPrConstants.WISPR_MESSAGE_TYPE_INITIAL.equals(WISPrUtil.getElement(xml, "MessageType")) || loginUrl == null) {
			return new LoggerResult(WISPrConstants.WIPSR_INITIAL_ERROR, null, null);
		}

		String reply;
		try {
			// Each value is URL-encoded so form characters survive: a password "a&b c" is sent as
			// "a%26b+c".
			reply = HttpUtils.postUrl(loginUrl, "UserName=" + URLEncoder.encode(username, "UTF-8")
					+ "&Password=" + URLEncoder.encode(password, "UTF-8")
					+ "&button=Login&FNAME=0&OriginatingServer=" + URLEncoder.encode(BLOCKED_URL, "UTF-8"));
		} catch (IOException e) {
			return failure(e, WISPrConstants.WIPSR_LOGIN_NO_RESPONSE);
		}
		String answer = WISPrUtil.getWISPrXML(reply);
		String code = WISPrUtil.getElement(answer, "ResponseCode");
		// A reply with no gateway XML gives a null message, hence a null code and PARSER_ERROR.
		if (code == null) {
			return new LoggerResult(WISPrConstants.WISPR_PARSER_ERROR, null, null);
		}
		return new LoggerResult(code, WISPrUtil.getElement(answer, "ReplyMessage"), WISPrUtil.getElement(answer, "LogoffURL"));
	}

	private static LoggerResult failure(IOException e, String otherwise) {
		if (Constants.LOG_ERROR) {
			APLog.e(TAG, e.toString());
		}
		// Time-outs and unknown hosts get their own codes at either step; any other I/O error
		// takes that step's default.
		if (e instanceof SocketTimeoutException) {
			return new LoggerResult(WISPrConstants.WISPR_CONNECTION_TIMEOUT, null, null);
		}
		if (e instanceof UnknownHostException) {
			return new LoggerResult(WISPrConstants.WISPR_HOST_NOT_FOUND, null, null);
		}
		return new LoggerResult(otherwise, null, null);
	}
}
