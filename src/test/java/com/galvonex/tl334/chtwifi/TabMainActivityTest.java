/*
 * Runs TabMainActivity under Robolectric behind the portal on the CHT network and checks which tab
 * ends up current after a plain start, a tab-change broadcast, an injection intent or a
 * walk-through step. launch builds the activity and, when the status tab is current, waits until
 * its connection test state is idle so the test starts from a settled screen. current asks the
 * local activity manager for the shown tab's activity. Injection intents carry a caller type and,
 * for type 2, an encrypted prepaid account, and arrive either at launch or later through
 * controller.newIntent. The showcase helpers find the visible ShowcaseView on a tab and hide it to
 * step the stored showcase id on.
 */
package com.galvonex.tl334.chtwifi;

import static com.galvonex.tl334.chtwifi.Device.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galvonex.tl334.chtwifi.leftbar.MenuActivity;
import com.galvonex.tl334.chtwifi.update.IUpdateHotSpotService;
import com.galvonex.tl334.chtwifi.update.UpdateHotSpotService;
import com.galvonex.tl334.chtwifi.utility.AESEncryption;
import com.galvonex.tl334.chtwifi.utility.SettingUtility;
import com.espian.showcaseview.ShowcaseView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


/** The main screen: four tabs under a title bar, the slide-out menu, account injection and the walk-through. */
@RunWith(AppTestRunner.class)
public class TabMainActivityTest {

	private ActivityController<TabMainActivity> controller;
	private TabMainActivity activity;

	@Before
	public void behindThePortal() throws Exception {
		Device.freshDatabases();
		Device.portalLogOff();
		Device.wifi(Device.CHT_SSID, -60);
		// The walk-through test overwrites this id with 1 before its own launch.
		SettingUtility.setShowcaseViewId(app(), 7);
		Device.bindable(UpdateHotSpotService.class, IUpdateHotSpotService.class);
	}

	private void launch(Intent intent) throws Exception {
		controller = Robolectric.buildActivity(TabMainActivity.class, intent).setup();
		activity = controller.get();
		// Waits on the status tab's mConnectTestState field so its connection test has settled
		// before the test body runs.
		if (current() instanceof InforActivity) {
			Device.waitForIdle(current(), "mConnectTestState");
		}
	}

	private Activity current() {
		return activity.getLocalActivityManager().getCurrentActivity();
	}

	private String title() {
		return ((TextView) activity.findViewById(R.id.tabtitle)).getText().toString();
	}

	private static Intent inject(int callerType) {
		// Tests use caller type 2 for a prepaid account, 1 for the nearest map tab and 3 for the
		// settings tab, as the checks after each intent show.
		return new Intent(Constants.ACTION_MIM_INJECT).putExtra("CALLER_TYPE", callerType);
	}

	@Test
	public void fourTabsAndABroadcastSwitchesThem() throws Exception {
		Device.chtAccount("emome", "wifiuser", "secret1");
		launch(null);
		assertEquals(4, activity.getTabHost().getTabWidget().getTabCount());
		assertTrue(current() instanceof InforActivity);

		// The broadcast goes through the application, and the looper must be drained before the
		// receiver has switched tabs.
		app().sendBroadcast(new Intent(Constants.BROADCAST_MESSAGE_TAB_NEED_CHANGED).putExtra(Constants.BROADCAST_EXTRA_TAB_INDEX, Constants.TAB_PAGE_SEARCH));
		ShadowLooper.idleMainLooper();

		assertTrue(current() instanceof SearchActivity);
		assertEquals(app().getString(R.string.search_hotspot), title());
	}

	@Test
	public void aFirstStartWithNoAccountLandsOnTheSettingsTabWithTheAccountDialogOpen() throws Exception {
		launch(null);
		// With no account, the switch to settings and the account dialog come from posted work, so
		// the looper is drained before checking.
		ShadowLooper.idleMainLooper();

		assertTrue(current() instanceof SettingActivity);
		assertEquals(app().getString(R.string.settings), title());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app().getString(R.string.settings_wispr_cht), shadowOf(dialog).getTitle().toString());
	}

	@Test
	public void theHomeButtonSlidesTheMenuOutWhoseRowsOpenPagesOrTheWalkThrough() throws Exception {
		Device.chtAccount("emome", "wifiuser", "secret1");
		// A login time 150000 ms ago is 2.5 minutes, and the menu title reads 2 minutes, so the
		// shown usage drops the part minute.
		PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putLong(app().getString(R.string.wispr_pref_logintime), System.currentTimeMillis() - 150000).commit();
		launch(null);

		activity.findViewById(R.id.tabhome).performClick();
		ShadowLooper.idleMainLooper();
		// The home button starts MenuActivity through the application, so the intent is read from
		// the application's shadow and the menu is built from it by hand.
		Intent open = shadowOf(app()).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), open.getComponent().getClassName());
		ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class, open).setup();
		// One second of looper time lets the slide-out run so the cover has moved right.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertTrue(menu.get().findViewById(R.id.slidedout_cover).getTranslationX() > 0);
		assertEquals("已使用2分鐘", ((TextView) menu.get().findViewById(R.id.title_summary)).getText().toString());
		ListView rows = (ListView) menu.get().findViewById(R.id.list);

		// Row 0 opens the prepaid card purchase URL; row 2 returns an intent with caller type 3,
		// resets the showcase id to 1, and finishes the menu once a further second of looper time
		// has passed.
		shadowOf(rows).performItemClick(0);
		assertEquals(Constants.URL_BUY_PREPAID_CARD, shadowOf(menu.get()).getNextStartedActivity().getDataString());
		shadowOf(rows).performItemClick(2);
		Intent walkThrough = shadowOf(menu.get()).getNextStartedActivity();
		assertEquals(3, walkThrough.getIntExtra("CALLER_TYPE", 0));
		assertEquals(1, SettingUtility.getShowcaseViewId(app()));
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertTrue(menu.get().isFinishing());

		// Delivering that intent to the running main screen shows the settings tab, where the
		// walk-through begins.
		controller.newIntent(walkThrough);
		assertTrue(current() instanceof SettingActivity);
	}

	@Test
	public void anInjectedPrepaidAccountIsStoredAndKeptByTheAccountDialog() throws Exception {
		// Account and password are encrypted with AESEncryption; the main screen decodes them,
		// stores the type prepaid, marks the account injected and opens the account dialog filled
		// with the number.
		launch(inject(2).putExtra(Constants.KEY_PREPAID_ACCOUNT_KEY, AESEncryption.encrypt(app(), "0912345678"))
				.putExtra(Constants.KEY_PREPAID_PASSWORD_KEY, AESEncryption.encrypt(app(), "prepaid-pw")));

		assertTrue(current() instanceof SettingActivity);
		assertEquals("prepaid", Device.pref(R.string.wispr_pref_usertpye));
		assertTrue(SettingUtility.isPrepaidInjected(app()));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("0912345678", ((TextView) dialog.findViewById(R.id.account_edit)).getText().toString());
		((TextView) dialog.findViewById(R.id.password_edit)).setText("typed");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		assertEquals("prepaid-pw", SettingUtility.getWISPrPassword(app(), Constants.INDEX_CHT_WIFI_HINET));
		assertTrue(!SettingUtility.isPrepaidInjected(app()));
	}

	@Test
	public void aBadInjectionLeavesTheStoredAccountAndOtherCallersPickTheirTab() throws Exception {
		Device.chtAccount("hinet", "wifiuser", "secret1");
		// An account value that is not encrypted is rejected, leaving the stored hinet account as
		// it was.
		launch(inject(2).putExtra(Constants.KEY_PREPAID_ACCOUNT_KEY, "not encrypted"));
		assertEquals("wifiuser", SettingUtility.getWISPrUsername(app(), Constants.INDEX_CHT_WIFI_HINET));
		assertEquals("hinet", Device.pref(R.string.wispr_pref_usertpye));

		controller.newIntent(inject(1));
		assertTrue(current() instanceof NearestMapActivity);
		controller.newIntent(inject(3));
		assertTrue(current() instanceof SettingActivity);
	}

	private ShowcaseView showcase(Activity tab) {
		ViewGroup decor = (ViewGroup) tab.getWindow().getDecorView();
		// Searches the decor view's children from last to first, so the most recently added
		// visible ShowcaseView is returned; null when none is visible.
		for (int i = decor.getChildCount() - 1; i >= 0; i--) {
			if (decor.getChildAt(i) instanceof ShowcaseView && decor.getChildAt(i).getVisibility() == View.VISIBLE) {
				return (ShowcaseView) decor.getChildAt(i);
			}
		}
		return null;
	}

	private void hideShowcase(int expectedNextId) {
		// Hiding moves the stored showcase id on in posted work, so the looper is drained before
		// the id is compared.
		showcase(current()).hide();
		ShadowLooper.idleMainLooper();
		assertEquals(expectedNextId, SettingUtility.getShowcaseViewId(app()));
	}

	@Test
	public void theWalkThroughGoesFromSettingsToNearestToStatus() throws Exception {
		Device.chtAccount("emome", "wifiuser", "secret1");
		// Settings shows ids 1 and 2, the nearest map id 3 and status ids 4 and 5; hiding the step
		// at 5 stores 6 and leaves no visible showcase.
		SettingUtility.setShowcaseViewId(app(), 1);
		launch(inject(3));
		assertTrue(current() instanceof SettingActivity);

		hideShowcase(2);
		hideShowcase(3);
		assertTrue(current() instanceof NearestMapActivity);
		hideShowcase(4);
		assertTrue(current() instanceof InforActivity);
		hideShowcase(5);
		hideShowcase(6);
		assertNull(showcase(current()));
	}
}
