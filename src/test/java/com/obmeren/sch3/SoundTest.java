/*
 * Checks the fallback sound path through MainActivity's static sound calls, reading the engine's
 * MediaPlayers directly and moving time forward on the main looper's clock.
 */
package com.obmeren.sch3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {

	private static MediaPlayer player(int soundID) {
		return MainActivity.fallbackSoundEngine.sounds.get(soundID).player;
	}

	private static void playFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Before
	public void launch() {
		// Every source reports 1000 ms, so one play lasts a second of looper time and completes
		// when idleFor passes that point.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
		Robolectric.buildActivity(MainActivity.class).setup();
	}

	@Test
	public void bossSoundsPlayOnTheFallbackEngine() {
		int first = MainActivity.loadSound("boss.ogg");
		int second = MainActivity.loadSound("boss.ogg");
		// IDs at or above 100000 show the sound went to the fallback engine; loading one asset
		// twice gives two different IDs.
		assertTrue(first >= 100000 && second >= 100000);
		assertNotEquals(first, second);
		assertEquals(1000, MainActivity.getSoundLength(first));

		assertNotEquals(0, MainActivity.playSound(first, 0.5f, 0));
		MainActivity.playSound(second, 1, 0);
		assertTrue(player(first).isPlaying());
		MainActivity.stopSound(first);
		assertFalse(player(first).isPlaying());

		// Pausing audio is expected to stop what is playing, and pauseAudio to stop a sound
		// restarted after that.
		MainActivity.setAudioPaused(true);
		assertFalse(player(second).isPlaying());
		MainActivity.playSound(second, 1, 0);
		MainActivity.pauseAudio();
		assertFalse(player(second).isPlaying());

		MediaPlayer released = player(second);
		MainActivity.unloadSound(second);
		// Unloading releases the player, which leaves it in the END state.
		assertEquals(State.END, shadowOf(released).getState());
	}

	@Test
	public void loopsRepeatTheGivenNumberOfTimesOrForever() {
		int once = MainActivity.loadSound("boss.ogg");
		int thrice = MainActivity.loadSound("boss.ogg");
		int forever = MainActivity.loadSound("boss.ogg");

		MainActivity.setSoundLoops(thrice, 2);
		MainActivity.setSoundLoops(forever, -1);
		MainActivity.playSound(once, 1, 0);
		MainActivity.playSound(thrice, 1, 0);
		MainActivity.playSound(forever, 1, 0);

		// Timeline: once ends at 1000; thrice, with 2 repeats, restarts at 1000 and 2000 and ends
		// at 3000, so it plays at 1500 and 2500 but not at 3500; forever loops.
		playFor(1500);
		assertFalse(player(once).isPlaying());
		assertTrue(player(thrice).isPlaying());
		playFor(1000);
		assertTrue(player(thrice).isPlaying());
		playFor(1000);
		assertFalse(player(thrice).isPlaying());
		assertTrue(player(forever).isPlaying());
	}

	@Test
	public void namesThatCannotPlayOnTheFallbackEngineGiveNoSound() {
		assertEquals(0, MainActivity.loadSound("boss_tone.ogg"));
		assertEquals(0, MainActivity.loadSound("boss_step.ogg"));
		assertEquals(0, MainActivity.loadSound("boss_missing.ogg"));
		// An ID that no load returned is expected to give -1 as its length.
		assertEquals(-1, MainActivity.getSoundLength(1));
	}
}
