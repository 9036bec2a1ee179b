/*
 * Reports full-screen ad loads, showings and dismissals from AdManager's Request callbacks.
 */
package com.obmeren.sch3;

/**
 * What AdManager tells about the full-screen ads it was asked for.
 */
interface AdListener {
	
	/** The ad for the name is ready to show, or failed to load. */
	void onAdLoaded(String name, boolean ready);
	
	/** True when the ad's screen was presented, false when it was dismissed. */
	void onAdShown(boolean shown);
	
	/**
	 * The user left the app through the ad.
	 */
	void onLeftApplication();
}
