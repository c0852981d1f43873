/*
 * Checks that the launch activity forwards to TabMainActivity only when ForwardActivity's test
 * switch answers paid, and otherwise stays open without starting anything.
 */
package com.galvonex.tl334.chtwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import net.emome.hamiapps.sdk.ForwardActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

@RunWith(AppTestRunner.class)
public class MainActivityTest {

	@After
	public void unpaid() {
		// The paid flag lives on ForwardActivity and survives between tests, so it is reset after
		// each one to keep a paid answer from leaking forward.
		ForwardActivity.setPaidForTest(false);
	}

	@Test
	public void launchStaysAtTheRefusalWhileTheStoreAnswersUnpaid() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
		// Unpaid, nothing is started and the activity is not finishing, so it stays on screen.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void launchForwardsToTheTabsOnceTheStoreSaysPaid() {
		ForwardActivity.setPaidForTest(true);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(TabMainActivity.class.getName(), next.getComponent().getClassName());
	}
}
