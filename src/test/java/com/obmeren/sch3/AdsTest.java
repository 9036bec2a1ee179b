/*
 * Checks the banner and full-screen ad paths in Robolectric, by view visibility and by the native
 * calls that MainActivityTest.nativeCalls reads from the log; each expected sublist starts at 1 to
 * skip the launch call.
 */
package com.obmeren.sch3;

import static com.obmeren.sch3.MainActivityTest.nativeCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	private static void runMessages() {
		// Runs the messages posted to the main looper, so MessageHandler's visibility changes land
		// before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bannerLoadsAndShowsWhileActive() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.GONE, activity.adView.getVisibility());

		MainActivity.setActive(true);
		runMessages();
		assertTrue(MainActivity.isVisible());
		assertEquals(View.VISIBLE, activity.adView.getVisibility());

		activity.a(null, null);
		runMessages();
		assertEquals(View.GONE, activity.adView.getVisibility());

		activity.a(null);
		MainActivity.setActive(false);
		runMessages();
		assertFalse(MainActivity.isVisible());
		assertEquals(View.GONE, activity.adView.getVisibility());
	}

	@Test
	public void openScreenTellsNativeWhetherTheAdIsReady() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		MainActivity.openScreen("Main");
		MainActivity.openScreen("android.test.purchased");
		// Its failure method sends onAdLoaded(name, false), which the log is expected to show as 0
		// for sch3.shop.
		new AdManager.Request("sch3.shop").a(null, null);

		assertEquals(Arrays.asList("MainActivity.j(sch3.main, 1)", "MainActivity.j(android.test.purchased, 1)",
				"MainActivity.j(sch3.shop, 0)"), nativeCalls(activity).subList(1, 4));
	}

	@Test
	public void showAdPausesTheGameAndLeavingRestoresOnResume() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();

		// No ad is ready yet, so this show is expected to add nothing to the log.
		MainActivity.showAd();
		MainActivity.openScreen("Main");
		// Shows the ad that openScreen loaded, which is expected to log the pause, the unpause and
		// the reload; the third call finds readyAd cleared and adds nothing.
		MainActivity.showAd();
		MainActivity.showAd();
		// Leaving through the ad sets reloadOnResume, so the resume is expected to log one more
		// call after the pause.
		new AdManager.Request("sch3.main").d(null);
		controller.pause().resume();

		assertEquals(Arrays.asList("MainActivity.j(sch3.main, 1)", "MainActivity.h(1)", "MainActivity.h(0)",
				"MainActivity.k()", "MainActivity.f()", "MainActivity.i()"), nativeCalls(activity).subList(1, 7));
	}
}
