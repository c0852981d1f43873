/*
 * Immutable result handed from a WebLogger's login to WISPrLoggerService. The constructor stores
 * its arguments unchecked, so nulls come back out of the getters unchanged.
 */
package com.galvonex.tl334.wispr.logger;

/**
 * What a login ended with: the gateway's ResponseCode (or one of the app's own codes in
 * WISPrConstants), its ReplyMessage and its LogoffURL; the last two may be null.
 */
public class LoggerResult {
	private final String mCode;
	private final String mReplyMessage;
	private final String mLogOffUrl;

	public LoggerResult(String code, String replyMessage, String logOffUrl) {
		mCode = code;
		mReplyMessage = replyMessage;
		mLogOffUrl = logOffUrl;
	}

	public String getCode() {
		return mCode;
	}

	public String getReplyMessage() {
		return mReplyMessage;
	}

	public String getLogOffUrl() {
		return mLogOffUrl;
	}
}
