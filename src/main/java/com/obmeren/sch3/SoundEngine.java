/*
 * Plays sounds through one prepared MediaPlayer each, kept by ID in sounds; a Sound's completion
 * callback restarts its player while repeatsLeft lasts. Every call except load needs an ID that
 * load returned and unload has not removed.
 */
package com.obmeren.sch3;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;

import java.io.IOException;
import java.util.HashMap;

/**
 * Fallback player for long sounds: one MediaPlayer per sound, on the asset's file descriptor.
 * IDs start at 100000 so that MainActivity can tell them from SoundPool IDs.
 */
class SoundEngine {
	
	/** A loaded sound; repeats is the setLoops count, repeatsLeft what the current play has left. */
	static class Sound implements MediaPlayer.OnCompletionListener {
		
		final MediaPlayer player = new MediaPlayer();
		
		int repeats = 0;
		int repeatsLeft = 0;
		
		@Override
		public void onCompletion(MediaPlayer mp) {
			// With repeats 2 the sound plays three times: the first end drops repeatsLeft to 1 and
			// restarts, the second drops it to 0 and restarts, and the third stops.
			if (this.repeatsLeft > 0) {
				this.repeatsLeft--;
				mp.start();
			}
		}
	}
	
	final HashMap<Integer, Sound> sounds = new HashMap<Integer, Sound>();
	
	private int nextID = 100000;
	
	/**
	 * Returns the new sound's ID, or 0 when the asset can't be opened.
	 */
	public int load(String name, AssetManager assets) {
		Sound sound = new Sound();
		
		try (AssetFileDescriptor afd = assets.openFd(name)) {
			sound.player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			sound.player.prepare();
		} 
		catch (IOException e) {
			// Released so the failed player holds nothing; 0 cannot be a real ID, as IDs start at
			// 100000.
			sound.player.release();
			return 0;
		}
		
		sound.player.setOnCompletionListener(sound);
		this.sounds.put(this.nextID, sound);
		
		return this.nextID++;
	}
	
	/**
	 * Plays from the start. Pan runs from -1 (left only) to 1 (right only).
	 */
	public int play(int soundID, float volume, float pan) {
		Sound sound = this.sounds.get(soundID);
		
		// With pan 0.5 the left gets volume times 0.5 and the right volume times 1; at pan 0 both
		// sides get the full volume.
		sound.player.setVolume(volume * Math.min(1.0f, 1.0f - pan), volume * Math.min(1.0f, 1.0f + pan));
		sound.repeatsLeft = sound.repeats;
		sound.player.seekTo(0);
		sound.player.start();
		
		return soundID;
	}
	
	public void stop(int soundID) {
		MediaPlayer player = this.sounds.get(soundID).player;
		
		if (player.isPlaying()) {
			// Pausing rather than MediaPlayer.stop keeps the player prepared, so play can seekTo
			// and start it again.
			player.pause();
		}
	}
	
	public void unload(int soundID) {
		this.sounds.remove(soundID).player.release();
	}
	
	public void setVolume(int soundID, float volume) {
		this.sounds.get(soundID).player.setVolume(volume, volume);
	}
	
	/**
	 * 0 plays once, -1 loops forever, n plays n more times.
	 */
	public void setLoops(int soundID, int loops) {
		Sound sound = this.sounds.get(soundID);
		
		sound.player.setLooping(loops < 0);
		// Looping covers -1 and gives no completion callbacks, so repeats stays 0 for it.
		sound.repeats = Math.max(loops, 0);
	}
	
	/**
	 * The length in milliseconds.
	 */
	public int getLength(int soundID) {
		return this.sounds.get(soundID).player.getDuration();
	}
	
	public void pauseAll() {
		for (Integer soundID : this.sounds.keySet()) {
			stop(soundID);
		}
	}
}
