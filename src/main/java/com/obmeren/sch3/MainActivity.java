/*
 * Hosts the game in a full-screen layout holding the GL view, a splash image and a banner ad. It
 * forwards lifecycle events, back presses, accelerometer tilt and the files directory to native
 * code. Static methods share the activity through the static instance, which onCreate sets and
 * onDestroy clears, so most of them need a live activity. Sounds are split between a SoundPool and
 * a fallback SoundEngine by ID range. Ad-load callbacks and setActive decide which visibility
 * message reaches the handler, while onStart and onResume queue reload and unload steps on the
 * renderer.
 */
package com.obmeren.sch3;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.ads.a_2;
import com.google.ads.c_2;
import com.google.ads.e_2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MainActivity extends Activity implements SensorEventListener, c_2 {
	
	private static boolean initialized = false;
	
	/**
	 * Set in onCreate and cleared in onDestroy; most static helpers dereference it without a null
	 * check, setActive and updateVisibility being the exceptions.
	 */
	static MainActivity instance;
	
	/**
	 * Holds two density-scaled values packed into one int by onCreate; see getScreenParams.
	 */
	private int screenParams = 0;
	
	protected static Handler handler = new MessageHandler();
	
	protected MainGLView glView;
	
	private RelativeLayout rootLayout;
	ImageView splashView;
	
	com.google.ads.h adView;
	
	private boolean adLoaded = false;
	private boolean visible = false;
	
	/**
	 * When set, the next onResume clears it and calls restoreNative once.
	 */
	boolean reloadOnResume = false;
	
	private SensorManager sensorManager;
	private Sensor accelerometer;
	/**
	 * Low-pass filtered tilt in units of gravity, updated on every accelerometer event.
	 */
	private float tilt;
	
	private AdListener adListener;

	static SoundPool soundPool = null; 
	static SoundEngine fallbackSoundEngine = null;

	static {
			System.loadLibrary("stlport_shared");
			System.loadLibrary("sch3");
	}
	
	/**
	 * IDs below 100000 go to the SoundPool and the rest to the fallback engine, the same rule that
	 * stop, unload and setVolume use. ID 0 means no sound and returns 0. The matching engine must
	 * already exist, which a successful loadSound guarantees.
	 */
	public static int playSound(int soundID, float volume, float pan) {
		int returnValue = 0;

		if (soundID != 0) {
			if (soundID < 100000) {
				returnValue = soundPool.play(soundID, volume, volume, 0, 0, pan);
			} 
			else {
				returnValue = fallbackSoundEngine.play(soundID, volume, pan);
			}
		}
		
		return returnValue;
	}
	
	/**
	 * Names without "boss" load into the SoundPool, which is created on first use with 16 streams.
	 * Names with "boss" go to the fallback engine unless they also contain "tone" or "step", in
	 * which case nothing loads and 0 is returned. For example "boss_theme.ogg" uses the fallback
	 * engine and "boss_step.ogg" gives 0. An asset that can't be opened also gives 0.
	 */
	public static int loadSound(String s) {
		int soundID = 0;
		
		if (s.lastIndexOf("boss") < 0) {
			if (soundPool == null) {
				soundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);
			}
			
			try (AssetFileDescriptor afd = MainActivity.instance.getAssets().openFd(s)) {
				soundID = soundPool.load(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength(), 1);
			} 
			catch (IOException e) {
			}
		} 
		else {
			if (s.lastIndexOf("tone") < 0 && s.lastIndexOf("step") < 0) {
				if (fallbackSoundEngine == null) {
					fallbackSoundEngine = new SoundEngine();
				}
				
				soundID = fallbackSoundEngine.load(s, MainActivity.instance.getAssets());
			}
		} 
		
		return soundID;
	}
	
	public static void closeActivity() {
		MainActivity.instance.finish();
	}
	
	private static void pushTilt(float tilt) {
		c(tilt);
	}

	public static void unloadSound(int soundID) {
		if (soundID != 0) {
			if (soundID < 100000) {
				soundPool.unload(soundID);
			} 
			else {
				fallbackSoundEngine.unload(soundID);
			}
		}
	}
	
	public static void setSoundVolume(int soundID, float volume) {
		if (soundID != 0) {
			if (soundID < 100000) {
				soundPool.setVolume(soundID, volume, volume);
			} 
			else {
				fallbackSoundEngine.setVolume(soundID, volume);
			}
		}
	}
	
	/**
	 * Only fallback-engine IDs take a loop count; SoundPool IDs are ignored here.
	 */
	public static void setSoundLoops(int soundID, int loops) {
		if (soundID != 0 && soundID >= 100000) {
			fallbackSoundEngine.setLoops(soundID, loops);
		}
	}
	
	/**
	 * Stores the visibility and, if the activity is now visible with no ad loaded, sends message
	 * 2; updateVisibility then posts 1 or 0.
	 */
	public static void setActive(boolean active) {
		if (instance != null) {
			instance.visible = active;
		
			if (instance.visible && !instance.adLoaded) {
				handler.sendEmptyMessage(2);
			}
		}
		
		updateVisibility();
	}
	
	private static native void c(float tilt);
	
	public static void openWebsite() {
    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.gamestudio.example"));
    	instance.startActivity(intent);
    }
	
	public static void stopSound(int soundID) {
		if (soundID != 0) {
			if (soundID < 100000) {
				soundPool.stop(soundID);
			} 
			else {
				fallbackSoundEngine.stop(soundID);
			}
		}
	}

	static void sendStringFlag(String s, boolean b) { j(s, b); } 
	
	private native static void j(String s, boolean b);
	private native static void b(String dir);
	
	/**
	 * Pausing affects both engines, but resuming only calls autoResume on the SoundPool, so the
	 * fallback engine stays paused.
	 */
	public static void setAudioPaused(boolean b) {
		if (b) {
			if (soundPool != null) {
				soundPool.autoPause();
			}
			
			if (fallbackSoundEngine != null) {
				fallbackSoundEngine.pauseAll();
			}
		} 
		else {
			if (soundPool != null) {
				soundPool.autoResume();
			}
		}
	}
	
	/**
	 * Returns -1 for 0 and for SoundPool IDs; only fallback-engine IDs report a length.
	 */
	public static int getSoundLength(int soundID) {
		int returnValue = -1;

		if (soundID != 0) {
			if (soundID < 100000) {
			} 
			else {
				returnValue = fallbackSoundEngine.getLength(soundID);
			}
		}
		
		return returnValue;
	}
	
	/**
	 * Lowercases the name and adds a prefix unless it starts with "android.test"; for example
	 * "Options" becomes "sch3.options".
	 */
	public static void openScreen(String s) {
		if (!s.startsWith("android.test")) {
			s = "sch3." + s.toLowerCase();
		}
		
		AdManager.request(instance, s, null);
	}
	
	public static boolean isVisible() {
		return instance.visible;
	}
	
	/**
	 * Reads the whole asset in 512-byte chunks and decodes it as UTF-8; any IOException, including
	 * a missing asset, gives an empty string.
	 */
	public static String readAsset(String name)
	{
		AssetManager assetManager = instance.getAssets();
		String result;

		try (InputStream inStream = assetManager.open(name)) {
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();

			byte[] buf = new byte[512];
			int used;
			
			while ((used = inStream.read(buf)) > 0) {
				outStream.write(buf, 0, used);
			}

			result = new String(outStream.toByteArray(), "UTF8");
		} 
		catch (IOException e) {
			result = "";
		}

		return result;
	}
	
	private native static void d();
	
	static void setPaused(boolean b) { h(b); }
	
	private native static void e();
	
	private static void initFilesDir(String dir) { b(dir); }
	
	private native static void f();
	
	private native static void g();
	
	/**
	 * The upper bits hold 320 scaled by density and the low 15 bits hold 50 scaled by density; for
	 * example, density 2 gives (640 << 15) + 100 = 20971620.
	 */
	public static int getScreenParams() {
		return instance.screenParams;
	}
	
	private native static void h(boolean b);
	
	private native static void i();
	
	public static void pauseAudio() {
		if (soundPool != null) {
			soundPool.autoPause();
		}
		
		if (fallbackSoundEngine != null) {
			fallbackSoundEngine.pauseAll();
		}
	}
	
	private native static void k();
	
	public static void showAd() {
		AdManager.show(instance);
	}
	
	/**
	 * Drops both engine references so the next loadSound creates fresh ones; onCreate calls this
	 * before any view is built.
	 */
	static void clearSoundEngines() {

        soundPool = null;
        fallbackSoundEngine = null;

	}
	
	/**
	 * Same effect as clearSoundEngines, called from onDestroy.
	 */
	static void resetSoundEngines() {

        soundPool = null;
        fallbackSoundEngine = null;

	}
	
	private static void destroyNative() {
		d();
	}
	
	private static void stopNative() {
		e();
	}
	
	private static void pauseNative() {
		f();
	}
	
	private static void backPressedNative() {
		g();
	}
	
	/**
	 * Sends 1 only when the activity is visible and an ad has loaded, otherwise 0; does nothing
	 * before onCreate or after onDestroy.
	 */
	private static void updateVisibility() {
		if (handler != null && instance != null) {
			handler.sendEmptyMessage(instance.visible && instance.adLoaded ? 1 : 0);
		}
	}
	
	static void restoreNative() {
		i();
	}
	
	static void reloadNative() {
		k();
	}

	// AdMob
	
	private void initAds() {
		AdManager.init();

		this.adListener = new MainAdListener(this);
		
		AdManager.setListener(this.adListener);
		AdManager.attach(this);
	}
	
	@Override
	public void a(a_2 ad) {
	    this.adLoaded = true;
	    updateVisibility();
	}

	@Override
	public void a(a_2 ad, e_2 error) {
	    this.adLoaded = false;
	    updateVisibility();
	}

	@Override
	public void b(a_2 ad) {
	}

	@Override
	public void c(a_2 ad) {
	}

	@Override
	public void d(a_2 ad) {
	}
	
	/**
	 * Creates the centred splash image on the first call only; later calls, from onCreate, onStart
	 * and onResume, just make it visible again.
	 */
	public void showSplash() {
		if (this.splashView == null) {
			this.splashView = new ImageView(this);
			this.splashView.setImageResource(R.drawable.splashscreen);

			RelativeLayout.LayoutParams layoutParams = 
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		    
			this.rootLayout.addView(this.splashView, layoutParams);
		}
		
		instance.splashView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Relies on showSplash having run first, since splashView is created there.
	 */
	public void hideSplash() {
		instance.splashView.setVisibility(View.GONE);
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
	@Override
	public void onBackPressed() {
		backPressedNative();
	}
	
	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		instance = this;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		
		initialized = true;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		initFilesDir(getFilesDir().toString());
		
		clearSoundEngines();

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		this.rootLayout = new RelativeLayout(this);
		
        this.glView = new MainGLView(this);
        this.rootLayout.addView(this.glView);
        
        setContentView(this.rootLayout);
        
        DisplayMetrics metrics = new DisplayMetrics();
        
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        
       // The shift leaves 15 low bits free for the second value, which stays separate as long as
       // 50 times density is below 32768.
       this.screenParams = ((int)(320 * metrics.density)) << 15;
       this.screenParams += (int)(50 * metrics.density);
       
       this.sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
       this.accelerometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
       this.tilt = 0;
       
       initAds();
        
       showSplash();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		destroyNative();
		
		this.glView.renderer.release();
		
		resetSoundEngines();
		
		AdManager.release();
		
		instance = null;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		this.glView.onPause();
		
		this.sensorManager.unregisterListener(this);
		
		pauseNative();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
        showSplash();
		
		this.glView.onResume();
		
		this.sensorManager.registerListener(this, this.accelerometer, SensorManager.SENSOR_DELAY_GAME);
		
		this.glView.renderer.requestUnload();
		
		if (this.reloadOnResume) {
			this.reloadOnResume = false;
			restoreNative();
		}

		this.rootLayout.removeView(adView);
		
		adView = new com.google.ads.h(this, com.google.ads.g.b, "YOUR_AD_UNIT_ID"); 

		adView.setAdListener(this);
				
		RelativeLayout.LayoutParams layoutParams = 
			new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 
					RelativeLayout.LayoutParams.WRAP_CONTENT);

		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		this.rootLayout.addView(adView, layoutParams);
		
		this.adLoaded = false;
		
		setActive(this.visible);
	}
	
	@Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float alpha = 0.08f;
        
            // Isolate the force of gravity with the low-pass filter
            
            float z = 0.0f;
            
        	switch (this.getWindowManager().getDefaultDisplay().getRotation()) {
        		case Surface.ROTATION_0:
        			z = event.values[0];
        			break;

        		case Surface.ROTATION_90:
        			z = -event.values[1];
        			break;

        		case Surface.ROTATION_180:
        			z = -event.values[0];
        			break;

        		case Surface.ROTATION_270:
        			z = event.values[1];
        			break;
        	}

        	z /= 9.8f;
        	
            this.tilt = this.tilt * (1.0f - alpha) + z * alpha;

            pushTilt(this.tilt);
        }
    }
	
	@Override
	protected void onStart() {
		super.onStart();

        showSplash();
		
		this.glView.renderer.requestReload();
	}
	
	@Override
	protected void onStop() {
		super.onStop();

		stopNative();
	}
}
