/*
 * Drives SettingActivity under Robolectric through its account dialogs and preference rows, and
 * checks what each step writes to shared preferences and shows in preference summaries. Each test
 * seeds storage through Device and calls launch. It then either takes the dialog that opens by
 * itself or opens one with open, and commits it through fill. fill clicks the positive button and
 * drains the main looper, so stored values and summaries are updated before the assertions read
 * them. The @Before step runs ahead of every launch so that the stored showcase id and the
 * bindable update service are in place when the activity starts.
 */
package com.galvonex.tl334.chtwifi;

import static com.galvonex.tl334.chtwifi.Device.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.app.AlertDialog;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galvonex.tl334.chtwifi.update.IUpdateHotSpotService;
import com.galvonex.tl334.chtwifi.update.UpdateHotSpotService;
import com.galvonex.tl334.chtwifi.utility.SettingUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The settings screen's accounts and preferences. */
@RunWith(AppTestRunner.class)
public class SettingsAccountsTest {

	/**
	 * Set only by launch, and every helper below reads it, so launch must come before open or
	 * fill.
	 */
	private SettingActivity activity;

	@Before
	public void skipWalkThrough() {
		// Stores showcase id 7 and registers UpdateHotSpotService with Device.bindable before any
		// test launches the activity, which reads these while it starts.
		SettingUtility.setShowcaseViewId(app(), 7);
		Device.bindable(UpdateHotSpotService.class, IUpdateHotSpotService.class);
	}

	private void launch() {
		// setup() takes the activity through create, start and resume, so a dialog shown while
		// starting is already known to ShadowDialog when launch returns.
		activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	private AlertDialog open(String key) {
		// Calls the click handler directly instead of tapping a row, then returns the most recent
		// dialog; if the click shows no dialog, the cast gets whatever was shown before.
		activity.onPreferenceClick(activity.findPreference(key));
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private void fill(AlertDialog dialog, String name, String password) {
		((TextView) dialog.findViewById(R.id.account_edit)).setText(name);
		((TextView) dialog.findViewById(R.id.password_edit)).setText(password);
		// Typed text is saved only when the positive button is clicked; the looper is then drained
		// so work posted by the click has run before the caller asserts.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void withNoAccountTheChtDialogOpensAndStoresTheAccountEncryptedWithItsTypeInTheSummary() {
		launch();
		// With no account stored, starting the screen opens the CHT account dialog by itself, so
		// the latest dialog is that one and nothing needs clicking.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app().getString(R.string.settings_wispr_cht), org.robolectric.Shadows.shadowOf(dialog).getTitle().toString());
		((RadioButton) dialog.findViewById(R.id.hn_type)).setChecked(true);

		fill(dialog, "wifiuser", "secret1");

		assertEquals("hinet", Device.pref(R.string.wispr_pref_usertpye));
		// The stored password must differ from the typed one yet come back as secret1 from
		// getWISPrPassword, which shows it is kept encoded; the checked radio button becomes the
		// stored type string hinet.
		assertNotEquals("secret1", Device.pref(R.string.wispr_pref_cht_password));
		assertEquals("secret1", SettingUtility.getWISPrPassword(app(), Constants.INDEX_CHT_WIFI_HINET));
		// The summary is the user name, a space, then the type label in parentheses, for example
		// wifiuser followed by the hinet label in parentheses.
		assertEquals("wifiuser (" + app().getString(R.string.settings_wispr_account_type_hinet) + ")",
				activity.findPreference("wispr_account_cht_preference").getSummary().toString());
	}

	@Test
	public void theAccountTypeLabelsTakeTheDialogThemesTextColour() {
		launch();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The primary text colour is read from the dialog's own themed context rather than the
		// activity's, so the labels are compared with what that dialog theme makes readable.
		int readable = dialog.getContext().obtainStyledAttributes(new int[] {android.R.attr.textColorPrimary}).getColorStateList(0).getDefaultColor();
		for (int label : new int[] {R.id.emome_type, R.id.hn_type, R.id.prepaid_type, R.id.cht_member_type}) {
			assertEquals(readable, ((RadioButton) dialog.findViewById(label)).getCurrentTextColor());
		}
	}

	@Test
	public void theSummaryNamesEachAccountType() {
		int[] buttons = {R.id.emome_type, R.id.hn_type, R.id.prepaid_type, R.id.cht_member_type};
		int[] labels = {R.string.settings_wispr_account_type_emome, R.string.settings_wispr_account_type_hinet,
				R.string.settings_wispr_account_type_prepaid, R.string.settings_wispr_account_type_cht};
		// A stored account keeps the dialog from opening on launch, so each loop pass opens it
		// explicitly with open.
		Device.chtAccount("emome", "wifiuser", "secret1");
		launch();
		// Walks buttons and labels in step: pass 2, for example, checks the prepaid button, saves
		// name2 and expects name2 with the prepaid label in parentheses.
		for (int i = 0; i < buttons.length; i++) {
			AlertDialog dialog = open("wispr_account_cht_preference");
			((RadioButton) dialog.findViewById(buttons[i])).setChecked(true);
			fill(dialog, "name" + i, "pw");
			assertEquals("name" + i + " (" + app().getString(labels[i]) + ")",
					activity.findPreference("wispr_account_cht_preference").getSummary().toString());
		}
	}

	@Test
	public void theITaiwanAndTpeFreeDialogsStoreTheirOwnAccounts() {
		Device.chtAccount("emome", "wifiuser", "secret1");
		launch();

		// Each dialog is committed before the next opens, since open only returns the latest
		// dialog.
		fill(open("wispr_account_itaiwan_preference"), "itw-user", "pw1");
		fill(open("wispr_account_tpefree_preference"), "tpe-user", "pw2");

		assertEquals("itw-user", SettingUtility.getWISPrUsername(app(), Constants.INDEX_ITAIWAN));
		assertEquals("pw2", SettingUtility.getWISPrPassword(app(), Constants.INDEX_TPE_FREE));
		assertEquals("tpe-user", activity.findPreference("wispr_account_tpefree_preference").getSummary().toString());
	}

	@Test
	public void qualityAutoLoginAndVersionFollowStorage() {
		Device.chtAccount("emome", "wifiuser", "secret1");
		// commit writes synchronously, so the false value is stored before launch reads it for the
		// auto-login check box.
		PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putBoolean(app().getString(R.string.wispr_pref_active), false).commit();
		launch();

		assertFalse(((CheckBoxPreference) activity.findPreference(app().getString(R.string.wispr_pref_active))).isChecked());
		ListPreference quality = (ListPreference) activity.findPreference("quality_perference");
		// No quality value is stored, so the summary shows its default label; calling the listener
		// directly with good must move the summary to that entry's label.
		assertEquals("普通", quality.getSummary().toString());
		quality.getOnPreferenceChangeListener().onPreferenceChange(quality, "good");
		assertEquals("良好", quality.getSummary().toString());
		assertEquals("1.0", activity.findPreference("software_version_preference").getTitle().toString());

		((CheckBoxPreference) activity.findPreference(app().getString(R.string.wispr_pref_saving_active))).setChecked(false);
		// Unticking the saving check box writes through to storage, which isSavingOn then reads
		// back as false.
		assertFalse(SettingUtility.isSavingOn(app()));
	}
}
