/*
 * Checks that account fields are stored encrypted in the default preferences, that SettingUtility
 * decrypts them back, and that null input and text that is not ciphertext give null.
 */
package com.galvonex.tl334.chtwifi.utility;

import com.galvonex.tl334.chtwifi.AppTestRunner;
import static com.galvonex.tl334.chtwifi.Device.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.preference.PreferenceManager;

import com.galvonex.tl334.chtwifi.Constants;
import com.galvonex.tl334.chtwifi.Device;
import com.galvonex.tl334.chtwifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class AESEncryptionTest {

	@Test
	public void storedAccountsAreEncryptedAndReadBackThroughSettingUtility() {
		Device.account(R.string.wispr_pref_itaiwan_cht_username, R.string.wispr_pref_itaiwan_cht_password, "帳號user", "pw");

		// The stored value must not contain the plain text, while SettingUtility returns it whole,
		// non-ASCII characters included.
		assertFalse(Device.pref(R.string.wispr_pref_itaiwan_cht_username).contains("user"));
		assertEquals("帳號user", SettingUtility.getWISPrUsername(app(), Constants.INDEX_ITAIWAN));
		assertEquals("pw", SettingUtility.getWISPrPassword(app(), Constants.INDEX_ITAIWAN));
	}

	@Test
	public void nullAndTextThatDoesNotDecryptGiveNull() {
		assertNull(AESEncryption.encrypt(app(), null));
		assertNull(AESEncryption.decrypt(app(), null));
		PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putString(app().getString(R.string.wispr_pref_cht_username), "plain-text").commit();
		assertNull(SettingUtility.getWISPrUsername(app(), Constants.INDEX_CHT_WIFI_HINET));
	}
}
