/*
 * Has no assertions: it fails only if a lifecycle or renderer call throws. Its output is the
 * native log, printed line by line after launch, surface setup, three frames and a full pause,
 * stop and destroy.
 */
package com.obmeren.sch3;

import static org.mockito.Mockito.mock;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the game in its host: Robolectric runs MainActivity through its lifecycle, with a few
 * frames on a stand-in GL, and the native calls that reached the library are printed.
 * Run by the README's start command; the test suite leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {

	@Test
	public void start() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		DRenderer renderer = activity.glView.renderer;
		// A Mockito GL10 whose calls do nothing, so frames run without a real GL context.
		GL10 gl = mock(GL10.class);

		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, 800, 480);
		for (int frame = 0; frame < 3; frame++) {
			renderer.onDrawFrame(gl);
		}
		controller.pause().stop().destroy();

		System.out.println("sch3.log:");
		for (String call : MainActivityTest.nativeCalls(activity)) {
			System.out.println("  " + call);
		}
	}
}
