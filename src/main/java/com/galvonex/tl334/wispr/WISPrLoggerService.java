/*
 * Runs one hot spot login per LOG intent on IntentService's worker thread. logIn() gets a result
 * from WISPrWebLogger, retrying the gateway's internal error, and reports the code for feedback.
 * On success it stores the session and starts keep-connect; on failure it stores a readable
 * message and stops keep-connect. textOf() turns a failing code and reply message into a string
 * resource through two pairs of parallel tables, whose entries must stay in the same order.
 */
package com.galvonex.tl334.wispr;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galvonex.tl334.chtwifi.Constants;
import com.galvonex.tl334.chtwifi.R;
import com.galvonex.tl334.chtwifi.update.ServiceUtility;
import com.galvonex.tl334.chtwifi.utility.APLog;
import com.galvonex.tl334.chtwifi.utility.APUtility;
import com.galvonex.tl334.wispr.logger.LoggerResult;
import com.galvonex.tl334.wispr.logger.WISPrWebLogger;
import com.galvonex.tl334.wispr.logger.WebLogger;
import com.galvonex.tl334.wispr.util.FONUtil;
import com.galvonex.tl334.wispr.util.WISPrConstants;

/**
 * Action LOG logs in to the hot spot with the account in the intent's wispr_pref_* extras, stores
 * the outcome under the wispr_pref_* keys, notifies, reports it for feedback, and always ends by
 * broadcasting BROADCAST_MESSAGE_WIFI_STATE_CHANGED.
 */
public class WISPrLoggerService extends IntentService {
	private static final String TAG = WISPrLoggerService.class.getName();

	/** Gateway ResponseCodes and the app's own codes, index for index with ERROR_TEXTS. */
	private static final String[] ERROR_CODES = {
			WISPrConstants.WISPR_RESPONSE_CODE_LOGIN_FAILED, WISPrConstants.WISPR_RESPONSE_CODE_RADIUS_ERROR,
			WISPrConstants.WISPR_RESPONSE_CODE_NETWORK_ADMIN_ERROR, WISPrConstants.WISPR_RESPONSE_CODE_LOGING_ABORTED,
			WISPrConstants.WISPR_RESPONSE_CODE_AUTH_PENDING, WISPrConstants.WISPR_RESPONSE_CODE_AP_INTERNAL_ERROR,
			WISPrConstants.WISPR_CONNECTION_TIMEOUT, WISPrConstants.WISPR_HOST_NOT_FOUND,
			WISPrConstants.WISPR_FORMAT_ERROR, WISPrConstants.WIPSR_LOGIN_NO_RESPONSE,
			WISPrConstants.WIPSR_INITIAL_ERROR, WISPrConstants.WISPR_PARSER_ERROR };
	private static final int[] ERROR_TEXTS = {
			R.string.wispr_notif_error_100, R.string.wispr_notif_error_102,
			R.string.wispr_notif_error_105, R.string.wispr_notif_error_151,
			R.string.wispr_notif_error_201, R.string.wispr_notif_error_255,
			R.string.wispr_notif_error_801_802_803_851, R.string.wispr_notif_error_801_802_803_851,
			R.string.wispr_notif_error_801_802_803_851, R.string.wispr_notif_error_801_802_803_851,
			R.string.wispr_notif_error_804, R.string.wispr_notif_error_901 };

	/** ReplyMessage codes, index for index with REPLY_TEXTS. */
	private static final String[] REPLY_CODES = {
			WISPrConstants.WISPR_REPLY_MESSAGE_101, WISPrConstants.WISPR_REPLY_MESSAGE_102,
			WISPrConstants.WISPR_REPLY_MESSAGE_103_1, WISPrConstants.WISPR_REPLY_MESSAGE_103_2,
			WISPrConstants.WISPR_REPLY_MESSAGE_104_1, WISPrConstants.WISPR_REPLY_MESSAGE_104_2,
			WISPrConstants.WISPR_REPLY_MESSAGE_104_3, WISPrConstants.WISPR_REPLY_MESSAGE_104_4,
			WISPrConstants.WISPR_REPLY_MESSAGE_105, WISPrConstants.WISPR_REPLY_MESSAGE_201,
			WISPrConstants.WISPR_REPLY_MESSAGE_202, WISPrConstants.WISPR_REPLY_MESSAGE_203,
			WISPrConstants.WISPR_REPLY_MESSAGE_204, WISPrConstants.WISPR_REPLY_MESSAGE_211,
			WISPrConstants.WISPR_REPLY_MESSAGE_212, WISPrConstants.WISPR_REPLY_MESSAGE_221,
			WISPrConstants.WISPR_REPLY_MESSAGE_301, WISPrConstants.WISPR_REPLY_MESSAGE_311,
			WISPrConstants.WISPR_REPLY_MESSAGE_401, WISPrConstants.WISPR_REPLY_MESSAGE_402,
			WISPrConstants.WISPR_REPLY_MESSAGE_403, WISPrConstants.WISPR_REPLY_MESSAGE_501,
			WISPrConstants.WISPR_REPLY_MESSAGE_502, WISPrConstants.WISPR_REPLY_MESSAGE_503,
			WISPrConstants.WISPR_REPLY_MESSAGE_504, WISPrConstants.WISPR_REPLY_MESSAGE_505_1,
			WISPrConstants.WISPR_REPLY_MESSAGE_505_2 };
	private static final int[] REPLY_TEXTS = {
			R.string.wispr_notif_reply_101, R.string.wispr_notif_reply_102,
			R.string.wispr_notif_reply_103, R.string.wispr_notif_reply_103,
			R.string.wispr_notif_reply_104, R.string.wispr_notif_reply_104,
			R.string.wispr_notif_reply_104, R.string.wispr_notif_reply_104,
			R.string.wispr_notif_reply_105, R.string.wispr_notif_reply_201,
			R.string.wispr_notif_reply_202, R.string.wispr_notif_reply_203,
			R.string.wispr_notif_reply_204, R.string.wispr_notif_reply_211,
			R.string.wispr_notif_reply_212, R.string.wispr_notif_reply_221,
			R.string.wispr_notif_reply_301, R.string.wispr_notif_reply_311,
			R.string.wispr_notif_reply_401, R.string.wispr_notif_reply_402,
			R.string.wispr_notif_reply_403, R.string.wispr_notif_reply_501,
			R.string.wispr_notif_reply_502, R.string.wispr_notif_reply_503,
			R.string.wispr_notif_reply_504, R.string.wispr_notif_reply_505,
			R.string.wispr_notif_reply_505 };

	public WISPrLoggerService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The account and SSID are read under the same preference key strings, used here as extra
		// names, and FONUtil cleans the SSID before it is used.
		if (intent != null && "LOG".equals(intent.getAction())) {
			logIn(intent.getStringExtra(getString(R.string.wispr_pref_cht_username)),
					intent.getStringExtra(getString(R.string.wispr_pref_cht_password)),
					FONUtil.cleanSSID(intent.getStringExtra(getString(R.string.wispr_pref_ssid))));
		}
		// Sent for every intent, LOG or not, so listeners refresh even when nothing was attempted.
		sendBroadcast(new Intent(Constants.BROADCAST_MESSAGE_WIFI_STATE_CHANGED));
	}

	private void logIn(String username, String password, String ssid) {
		WebLogger logger = new WISPrWebLogger();
		// When FONUtil already sees a connection, no login is tried and the result is
		// ALREADY_CONNECTED.
		LoggerResult result = FONUtil.haveConnection()
				? new LoggerResult(WISPrConstants.ALREADY_CONNECTED, null, null)
				: logger.login(username, password, true);
		// The gateway's internal error is tried again, AP_ERROR_RETRY_NUM times, before it counts.
		for (int retry = APUtility.getAppErrorRetry(this);
				WISPrConstants.WISPR_RESPONSE_CODE_AP_INTERNAL_ERROR.equals(result.getCode()) && retry > 0; ) {
			// The remaining count is stored through APUtility before each retry. E.g. with a
			// stored count of 3 and a gateway that keeps answering internal error, login runs four
			// times and writes 2, 1 and 0. The last internal error is then handled as a failure
			// below.
			APUtility.setAppErrorRetry(this, --retry);
			result = logger.login(username, password, true);
		}
		// Reset after every login, whatever the outcome, so the next login starts with the full
		// count.
		APUtility.setAppErrorRetry(this, Constants.AP_ERROR_RETRY_NUM);

		String code = result.getCode();
		if (Constants.LOG_DEBUG) APLog.d(TAG, "login result=" + code);
		// Reported before the already-connected return, so that code is reported too, while
		// preferences and notifications stay untouched for it.
		ServiceUtility.startFeedback(this, code);
		if (WISPrConstants.ALREADY_CONNECTED.equals(code)) {
			return;
		}

		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		if (WISPrConstants.WISPR_RESPONSE_CODE_LOGIN_SUCCEEDED.equals(code)) {
			String logOffUrl = result.getLogOffUrl();
			if (logOffUrl == null) {
				// Without a gateway LogoffURL, the network decides: a CHT SSID gets the CHT
				// log-off URL and any other SSID gets the GOV one.
				logOffUrl = FONUtil.isCHTNetwork(ssid) ? WebLogger.CHT_LOGOFF_URL : WebLogger.GOV_LOGOFF_URL;
			}
			editor.putLong(getString(R.string.wispr_pref_logintime), System.currentTimeMillis());
			editor.putString(getString(R.string.wispr_pref_logOffUrl), logOffUrl);
			// Stored as empty rather than null when the gateway sent no ReplyMessage.
			editor.putString(getString(R.string.wispr_pref_reply_message),
					result.getReplyMessage() == null ? "" : result.getReplyMessage());
			editor.commit();
			APUtility.showOngoingNotify(this, R.drawable.wispr, R.string.wispr_notif_title_ok,
					R.string.wispr_notif_text_ok, ssid);
			ServiceUtility.startKeepConnect(this, false);
		} else {
			int text = textOf(code, result.getReplyMessage());
			// On failure, the stored reply message is the resolved text shown in the notification,
			// not the gateway's raw message.
			editor.putString(getString(R.string.wispr_pref_reply_message), getString(text));
			editor.commit();
			APUtility.showNotify(this, R.drawable.wispr_error, R.string.wispr_notif_title_ko, text, ssid);
			ServiceUtility.stopKeepConnect(this);
		}
	}

	/** The reply message's own text when its leading code is known, else the text of the code. */
	private static int textOf(String code, String replyMessage) {
		if (replyMessage != null) {
			// Keeps only the leading digits; (?s) lets the dot cross line breaks, so multi-line
			// messages reduce too. E.g. "  204 Limit reached" trims to "204 Limit reached" and
			// yields "204". A message that starts with a letter yields an empty capture.
			String replyCode = replyMessage.trim().replaceFirst("(?s)^(\\d*).*$", "$1");
			for (int i = 0; i < REPLY_CODES.length; i++) {
				if (REPLY_CODES[i].equals(replyCode)) {
					return REPLY_TEXTS[i];
				}
			}
		}
		// A reply code that is not in REPLY_CODES falls through to here, so the ResponseCode
		// decides. Codes in neither table get the generic text.
		for (int i = 0; i < ERROR_CODES.length; i++) {
			if (ERROR_CODES[i].equals(code)) {
				return ERROR_TEXTS[i];
			}
		}
		return R.string.wispr_notif_error_other;
	}
}
