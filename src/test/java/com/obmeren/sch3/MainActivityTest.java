/*
 * Launches MainActivity under Robolectric and checks window setup, lifecycle, assets, touch, tilt,
 * navigation and screen params, mostly through the native calls it logs. nativeCalls is shared
 * with the other test classes; in these tests index 0 is the launch call, so checks on later calls
 * start at 1.
 */
package com.obmeren.sch3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** The native calls so far, one "Class.method(arguments)" each, from the stand-in's log. */
	static List<String> nativeCalls(Activity activity) throws Exception {
		return Files.readAllLines(new File(activity.getFilesDir(), "sch3.log").toPath());
	}

	@Test
	public void launchSetsUpWindowViewsAndNative() throws Exception {
		// Set before launch, so that the assertNull below shows launch clears it.
		MainActivity.fallbackSoundEngine = new SoundEngine();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertSame(activity, MainActivity.instance);
		assertNull(MainActivity.fallbackSoundEngine);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// Launch is expected to make exactly one native call, with the files directory path.
		assertEquals(Arrays.asList("MainActivity.b(" + activity.getFilesDir() + ")"), nativeCalls(activity));
		assertSame(activity.glView.getParent(), activity.splashView.getParent());
		assertEquals(View.VISIBLE, activity.splashView.getVisibility());
		assertNotNull(activity.splashView.getDrawable());
	}

	@Test
	public void lifecycleReachesNativeInOrder() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();

		controller.pause().stop().destroy();
		// Called after destroy; the log is expected to end at d(), so this adds no call.
		MainActivity.setActive(true);

		assertEquals(Arrays.asList("MainActivity.b(" + activity.getFilesDir() + ")", "MainActivity.f()",
				"MainActivity.e()", "MainActivity.d()"), nativeCalls(activity));
		// Destroy is expected to clear the static instance.
		assertNull(MainActivity.instance);
	}

	@Test
	public void readAssetGivesUtf8TextOrEmpty() {
		Robolectric.buildActivity(MainActivity.class).setup();

		// The multi-byte characters show the asset is decoded as UTF-8; a missing asset gives an
		// empty string, not null.
		assertEquals("Größe 3\n", MainActivity.readAsset("level.txt"));
		assertEquals("", MainActivity.readAsset("missing.txt"));
	}

	@Test
	public void touchesReachNativeWithTheirCodes() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP,
				MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_OUTSIDE };

		for (int action : actions) {
			// Every action is expected to be consumed.
			assertTrue(activity.glView.onTouchEvent(MotionEvent.obtain(0, 0, action, 12, 34, 0)));
		}

		// Android numbers DOWN 0, UP 1, MOVE 2, CANCEL 3 and OUTSIDE 4; the native codes expected
		// are DOWN 0, MOVE 1, UP and CANCEL both 2, and OUTSIDE 3.
		assertEquals(Arrays.asList("MainGLView.a(0, 1, 12, 34)", "MainGLView.a(1, 1, 12, 34)",
				"MainGLView.a(2, 1, 12, 34)", "MainGLView.a(2, 1, 12, 34)", "MainGLView.a(3, 1, 12, 34)"),
				nativeCalls(activity).subList(1, 6));
	}

	@Test
	public void tiltFollowsTheAxisOfTheDisplayRotation() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// For each rotation only the axis it picks gives a full +1 g.
		float[][] readings = { { 9.8f, 0, 0 }, { 0, -9.8f, 0 }, { -9.8f, 0, 0 }, { 0, 9.8f, 0 } };
		float tilt = 0;

		// ROTATION_0 to ROTATION_270 are 0 to 3, so rotation also indexes readings and the log.
		for (int rotation = Surface.ROTATION_0; rotation <= Surface.ROTATION_270; rotation++) {
			shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(rotation);
			activity.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, readings[rotation]).build());
			// Each reading counts as 1, so the expected value is smoothed as tilt times 0.92 plus
			// 0.08: 0.08, 0.1536, 0.221312, 0.28360704.
			tilt = tilt * 0.92f + 0.08f;

			String call = nativeCalls(activity).get(1 + rotation);
			assertTrue(call, call.startsWith("MainActivity.c("));
			// Offset 15 skips the 15 characters of MainActivity.c( and the last character drops
			// the closing parenthesis.
			assertEquals(tilt, Float.parseFloat(call.substring(15, call.length() - 1)), 1e-5f);
		}
	}

	@Test
	public void backCloseAndWebsite() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		activity.onBackPressed();
		assertEquals("MainActivity.g()", nativeCalls(activity).get(1));

		MainActivity.openWebsite();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://www.gamestudio.example", intent.getDataString());

		MainActivity.closeActivity();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void screenParamsPackTheDensityScaledBanner() {
		// Set before launch, since the expected packed value depends on the screen density.
		RuntimeEnvironment.setQualifiers("hdpi");
		Robolectric.buildActivity(MainActivity.class).setup();

		assertEquals(15728715, MainActivity.getScreenParams());
	}
}
