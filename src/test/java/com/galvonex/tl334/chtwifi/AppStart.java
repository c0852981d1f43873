/*
 * Drives the app end to end in one Robolectric test. Device fakes the Wi-Fi, location, stored
 * account and bindable service, the widget login runs WISPrLoggerService synchronously, and the
 * tab screen is then switched by broadcast. After each step the test waits for the screen's state
 * fields to clear, and save() draws the window into a PNG.
 */
package com.galvonex.tl334.chtwifi;

import static com.galvonex.tl334.chtwifi.Device.app;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.galvonex.tl334.chtwifi.update.IUpdateHotSpotService;
import com.galvonex.tl334.chtwifi.update.UpdateHotSpotService;
import com.galvonex.tl334.chtwifi.utility.SettingUtility;
import com.galvonex.tl334.wispr.WISPrLoggerService;

import net.emome.hamiapps.sdk.ForwardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): launches the app on Robolectric as a device would and saves
 * what it shows under target/screens/. With the store unpaid that is the licence refusal; then,
 * as a try behind the check, the store is marked paid, the device joins the CHT network near
 * Taipei 101 and logs in from the widget, and each of the four tabs is saved.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		// Taken before setPaidForTest, so this first picture is the unpaid start.
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		save(main, "main");

		ForwardActivity.setPaidForTest(true);
		// Logging off first means the login below has to pass the captive page.
		Device.portalLogOff();
		Device.wifi(Device.CHT_SSID, -60);
		Device.location(25.0340, 121.5645);
		Device.chtAccount("emome", "wifiuser", "secret1");
		SettingUtility.setShowcaseViewId(app(), 7);
		Device.bindable(UpdateHotSpotService.class, IUpdateHotSpotService.class);
		new WidgetClick().onReceive(app(), new Intent(Constants.WIDGET_LOGIN));
		// Fails unless the widget click started WISPrLoggerService, then runs that start's intent
		// on this thread.
		Device.runNextService(WISPrLoggerService.class);

		Robolectric.buildActivity(MainActivity.class).setup();
		// The next activity started, after this second MainActivity launch, supplies the intent
		// that TabMainActivity is built from.
		TabMainActivity tabs = Robolectric.buildActivity(TabMainActivity.class, shadowOf(app()).getNextStartedActivity()).setup().get();
		// Field names are read by reflection, so they must match the current tab activity's fields
		// exactly.
		Device.waitForIdle(tabs.getLocalActivityManager().getCurrentActivity(), "mConnectTestState");
		save(tabs, "status");

		tab(tabs, Constants.TAB_PAGE_NEAREST);
		Device.waitForIdle(tabs.getLocalActivityManager().getCurrentActivity(), "mSearchHotSpotMapState", "mSearchHotSpotListState");
		save(tabs, "nearest");

		Activity search = tab(tabs, Constants.TAB_PAGE_SEARCH);
		Device.waitForIdle(search, "mGetPostCodeState");
		((EditText) search.findViewById(R.id.serach_postcode_edittext)).setText("110");
		search.findViewById(R.id.serach_action_button).performClick();
		Device.waitForIdle(search, "mSearchHotSpotState");
		save(tabs, "search");

		tab(tabs, Constants.TAB_PAGE_SETTINGS);
		save(tabs, "settings");
	}

	private static Activity tab(TabMainActivity tabs, int index) {
		// The broadcast reaches receivers only once the main looper idles, hence the idle before
		// reading the current activity.
		app().sendBroadcast(new Intent(Constants.BROADCAST_MESSAGE_TAB_NEED_CHANGED).putExtra(Constants.BROADCAST_EXTRA_TAB_INDEX, index));
		ShadowLooper.idleMainLooper();
		return tabs.getLocalActivityManager().getCurrentActivity();
	}

	private static void save(Activity activity, String name) throws Exception {
		ShadowLooper.idleMainLooper();
		View root = activity.getWindow().getDecorView();
		// The qualifiers fix the screen at 360×640 dp at xhdpi, twice that in pixels, and
		// GraphicsMode NATIVE makes draw() produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and PNG ignores the quality value of 100.
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
