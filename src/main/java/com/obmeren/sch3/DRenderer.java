/*
 * Drives a GL render loop that hands most of its work to native code. The first frame after the
 * surface appears, or after a reload or unload request, only clears the screen. The next frame
 * runs any pending load, reload and unload steps, then the native per-frame call. Textures are
 * decoded from assets through a per-renderer bitmap cache and uploaded on whatever GL context the
 * latest callback stored in the shared static gl. Because loadTexture reaches the renderer through
 * MainActivity.instance, it needs the activity and its view to exist and must run on the GL
 * thread.
 */
package com.obmeren.sch3;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class DRenderer implements GLSurfaceView.Renderer {
	
	/**
	 * Overwritten by every renderer callback, so static helpers such as loadTexture use the
	 * context of the thread that is currently rendering.
	 */
	private static GL10 gl;
	
	private static int viewWidth, viewHeight;
	
	/**
	 * Set by enableHalfSize and never cleared here; it only takes effect when both view dimensions
	 * are at most 480.
	 */
	private static boolean halfSizeTextures = false;
	
	private HashMap<String, Bitmap> bitmapCache;
	
	private boolean frameCleared = false;
	private boolean surfaceCreated = false;
	
	/**
	 * Starts true so the native load step runs once, on the first frame after the initial clear.
	 */
	private boolean loadPending = true;
	private boolean reloadPending = false;
	private boolean unloadPending = false;

	public DRenderer() {
	}

	/**
	 * Returns a new GL texture name for the asset, or 0 if the asset can't be opened or decoded. A
	 * cache hit skips decoding, but each call still generates and uploads a fresh texture.
	 */
	public static int loadTexture(String fileName) {
    	int textureID = 0;
    	
    	DRenderer renderer = MainActivity.instance.glView.renderer;
    	
	    if (renderer.bitmapCache == null) {
	    	renderer.bitmapCache = new HashMap<String, Bitmap>();
		}

    	Bitmap bitmap = renderer.bitmapCache.get(fileName);
    	
	    if (bitmap == null) {
	    	AssetManager am = MainActivity.instance.getAssets();
	    	
	    	int i = 0;
    	
	    	// on out-of-memory, drop the cached bitmaps and retry
	    	while (i++ < 10) {
	    		try (InputStream in = am.open(fileName)) {
					bitmap = BitmapFactory.decodeStream(in);
					break;
				} 
	    		catch (OutOfMemoryError e) {
					if (renderer.bitmapCache.size() > 0) {
						renderer.bitmapCache.clear();
					}
					
					try {
						Thread.sleep(100);
					} 
					catch (InterruptedException e2) {
					}
				} 
	    		catch (IOException e1) {
					// A missing or unreadable asset is not retried; bitmap stays null, nothing is
					// cached and the method returns 0.
					break;
				}
	    	}
	    	
	    	// For example, a 256 by 256 bitmap on a 480 by 320 view with half size enabled becomes
	    	// 128 by 128, and that scaled copy is the one cached.
	    	if (bitmap != null && viewWidth <= 480 && viewHeight <= 480 && DRenderer.halfSizeTextures) {
		    	Matrix matrix = new Matrix();
		    	
		    	matrix.postScale(0.5f, 0.5f);

		    	bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		    }
	    	
	    	if (bitmap != null) {
		    	renderer.bitmapCache.put(fileName, bitmap);
	    	}
    	}

    	if (bitmap != null) {
    		int[] textures = new int[1];
    		
    		gl.glGenTextures(1, textures, 0);
	    	textureID = textures[0];
			
	    	gl.glBindTexture(GL10.GL_TEXTURE_2D, textureID);
			
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);

			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
    	}
    	
    	return textureID;
    }
	
	private static native void a();
	private static native void b();
	private static native void c();
	
	private static void resize(int width, int height) {
		d(width, height);
	}
	
	private native static void d(int width, int height);

	private void clearFrame(GL10 gl) {
		// Clears to a fixed opaque colour; marking the frame cleared lets the next onDrawFrame go
		// on to the native steps.
		gl.glClearColor(0.058823529411765f, 0.435294117647059f, 0.533333333333333f, 1.0f);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		
		frameCleared = true;
	}

	private native static void e();
	
	/**
	 * Clearing the cache makes later loads decode again and apply the scale; textures already
	 * uploaded keep their size.
	 */
	public static void enableHalfSize() {
		halfSizeTextures = true;

		if (MainActivity.instance.glView.renderer.bitmapCache != null) {
			MainActivity.instance.glView.renderer.bitmapCache.clear();
		}
	}
	
	private static void runLoadNative() {
		a();
	}
	
	private static void runReloadNative() {
		b();
	}
	
	private static void runUnloadNative() {
		c();
	}
	
	private static void runFrameNative() {
		e();
	}
	
	/**
	 * Drops cached bitmaps and resets both flags, so onDrawFrame draws nothing until
	 * onSurfaceCreated runs again.
	 */
	public void release() {
		if (bitmapCache != null) {
			bitmapCache.clear();
		}
		bitmapCache = null;
		
		frameCleared = false;
		surfaceCreated = false;
	}
    
    /**
     * Resetting frameCleared makes the next frame a plain clear, so the reload step runs on the
     * frame after it.
     */
    public void requestReload() {
    	reloadPending = true;
    	frameCleared = false;
    }
    
    public void requestUnload() {
    	unloadPending = true;
    	frameCleared = false;
    }
    
    @Override
	public void onDrawFrame(GL10 _gl) {
		gl = _gl;
		
		if (surfaceCreated) {
			if (!frameCleared) {
				clearFrame(gl);
			} 
			else {
				if (loadPending) {
			    	MainActivity.handler.sendEmptyMessage(3);
					runLoadNative();
					loadPending = false;
		    		MainActivity.handler.sendEmptyMessage(4);
				}
				
		    	if (reloadPending) {
			    	MainActivity.handler.sendEmptyMessage(3);
					runReloadNative();
		    		reloadPending = false;
		    		MainActivity.handler.sendEmptyMessage(4);
		    	}
		    	
		    	if (unloadPending) {
					MainActivity.handler.sendEmptyMessage(3);
					runUnloadNative();
		    		unloadPending = false;
		    		MainActivity.handler.sendEmptyMessage(4);
		    	}
		    	
		    	runFrameNative();
			}
		}
	}

	@Override
	public void onSurfaceChanged(GL10 _gl, int width, int height) {
		gl = _gl;
		
		// The size is stored before the native resize so that loadTexture's half-size check sees
		// the current dimensions.
		viewWidth = width;
		viewHeight = height;
		
		resize(width, height);
	}

	@Override
	public void onSurfaceCreated(GL10 _gl, EGLConfig config) {
		gl = _gl;

		surfaceCreated = true;
	}
}
