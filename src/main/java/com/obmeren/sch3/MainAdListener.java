/*
 * Forwards ad events to MainActivity: load results go to sendStringFlag by ad name, a shown ad
 * pauses the game, a dismissed one unpauses it and calls reloadNative, and leaving sets
 * reloadOnResume on the held activity.
 */
package com.obmeren.sch3;

/**
 * Hands full-screen ad events to the native side: the game pauses while an ad is up and reloads
 * after it, and a user who left the app through the ad gets restoreNative on the next resume.
 */
class MainAdListener implements AdListener {
	
	private final MainActivity activity;
	
	public MainAdListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onAdLoaded(String name, boolean ready) {
		MainActivity.sendStringFlag(name, ready);
	}
	
	@Override
	public void onAdShown(boolean shown) {
		MainActivity.setPaused(shown);
		
		if (!shown) {
			MainActivity.reloadNative();
		}
	}
	
	@Override
	public void onLeftApplication() {
		this.activity.reloadOnResume = true;
	}
}
