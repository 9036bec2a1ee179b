/*
 * Drives the renderer callbacks by hand against a mocked GL10 and checks their effects through the
 * native log, the splash view and the texture upload calls. The first test swaps
 * MainActivity.handler for one that writes each message into the same log, so the order of splash
 * messages and native calls can be compared.
 */
package com.obmeren.sch3;

import static com.obmeren.sch3.MainActivityTest.nativeCalls;
import static org.junit.Assert.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.opengl.GLUtils;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DRendererTest {

	private final GL10 gl = mock(GL10.class);

	@Test
	public void frameLoopClearsThenRunsPendingWorkBetweenSplashMessages() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		DRenderer renderer = activity.glView.renderer;
		File log = new File(activity.getFilesDir(), "sch3.log");
		// Kept so the finally block can put the static handler back; without that, later tests
		// would post into the logging one.
		Handler handler = MainActivity.handler;
		// The messages go into the native log, so that their order beside the calls shows.
		MainActivity.handler = new Handler(Looper.getMainLooper()) {
			@Override
			public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
				try {
					// Appends to the log that the native side writes at launch, so the file
					// already exists for APPEND.
					Files.write(log.toPath(), ("message " + msg.what + "\n").getBytes(), StandardOpenOption.APPEND);
				}
				catch (Exception e) {
					throw new RuntimeException(e);
				}
				// Reports the message as queued without delivering it, so the splash view is not
				// touched in this test.
				return true;
			}
		};

		try {
			renderer.onSurfaceCreated(gl, null);
			renderer.onSurfaceChanged(gl, 800, 480);
			renderer.onDrawFrame(gl);
			verify(gl).glClear(GL10.GL_COLOR_BUFFER_BIT);
			renderer.onDrawFrame(gl);
			renderer.onDrawFrame(gl);
		}
		finally {
			MainActivity.handler = handler;
		}

		// Expected: the size from onSurfaceChanged, then a, b and c, each between a splash show 3
		// and a hide 4, then two e calls.
		assertEquals(Arrays.asList("DRenderer.d(800, 480)", "message 3", "DRenderer.a()", "message 4",
				"message 3", "DRenderer.b()", "message 4", "message 3", "DRenderer.c()", "message 4",
				"DRenderer.e()", "DRenderer.e()"), nativeCalls(activity).subList(1, 13));
	}

	@Test
	public void splashMessagesShowAndHideTheSplash() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		DRenderer renderer = activity.glView.renderer;

		renderer.onSurfaceCreated(gl, null);
		renderer.onDrawFrame(gl);
		renderer.onDrawFrame(gl);
		// Delivers the splash messages that the frames posted; after two frames the splash is
		// expected to be hidden.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, activity.splashView.getVisibility());

		MainActivity.handler.sendEmptyMessage(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, activity.splashView.getVisibility());
	}

	@Test
	public void loadTextureUploadsTheAssetHalvedOnSmallViews() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		DRenderer renderer = activity.glView.renderer;
		// Writes 7 into the id array, so every generated texture is expected to be 7.
		doAnswer(call -> ((int[]) call.getArgument(1))[0] = 7).when(gl).glGenTextures(eq(1), any(int[].class), eq(0));
		renderer.onSurfaceChanged(gl, 800, 480);

		// texImage2D is recorded here, not run, so the uploaded bitmaps can be captured.
		try (MockedStatic<GLUtils> glUtils = Mockito.mockStatic(GLUtils.class)) {
			DRenderer.enableHalfSize();
			assertEquals(7, DRenderer.loadTexture("tile.png"));
			// A missing asset gives 0 and uploads nothing, which is why two uploads and two binds
			// are expected.
			assertEquals(0, DRenderer.loadTexture("missing.png"));
			renderer.onSurfaceChanged(gl, 480, 320);
			DRenderer.enableHalfSize();
			assertEquals(7, DRenderer.loadTexture("tile.png"));

			ArgumentCaptor<Bitmap> bitmaps = ArgumentCaptor.forClass(Bitmap.class);
			glUtils.verify(() -> GLUtils.texImage2D(eq(GL10.GL_TEXTURE_2D), eq(0), bitmaps.capture(), eq(0)), times(2));
			assertEquals(8, bitmaps.getAllValues().get(0).getWidth());
			assertEquals(2, bitmaps.getAllValues().get(1).getHeight());
		}
		verify(gl, times(2)).glBindTexture(GL10.GL_TEXTURE_2D, 7);
	}
}
