/*
 * Keeps all ad state in static fields that every caller shares. request builds an ad on the
 * attached activity with a Request as its callback. A received answer parks the ad in readyAd and
 * tells the listener, and show takes the parked ad once. Call init first, then setListener and
 * attach, and only then request, since init clears all three.
 */
package com.obmeren.sch3;

import android.app.Activity;

import com.google.ads.a_2;
import com.google.ads.c_2;
import com.google.ads.e_2;
import com.google.ads.i;

/**
 * Full-screen ads by name: request loads one from the ad service, show presents the one that is
 * ready. The listener hears of both.
 */
class AdManager {
	
	private static AdListener listener;
	private static Activity activity;
	private static i readyAd;
	
	/** The ad service's answers for one requested name. */
	static class Request implements c_2 {
		
		private final String name;
		
		Request(String name) {
			this.name = name;
		}
		
		@Override
		public void a(a_2 ad) {
			// A newer received ad replaces any that has not been shown yet.
			readyAd = (i) ad;
			listener.onAdLoaded(this.name, true);
		}
		
		@Override
		public void a(a_2 ad, e_2 error) {
			listener.onAdLoaded(this.name, false);
		}
		
		@Override
		public void b(a_2 ad) {
			listener.onAdShown(true);
		}
		
		@Override
		public void c(a_2 ad) {
			listener.onAdShown(false);
		}
		
		@Override
		public void d(a_2 ad) {
			listener.onLeftApplication();
		}
	}
	
	/** Starts afresh: nothing from an earlier activity stays. */
	static void init() {
		release();
	}
	
	static void setListener(AdListener adListener) {
		listener = adListener;
	}
	
	static void attach(Activity attached) {
		activity = attached;
	}
	
	/** The ad is made for the attached activity and its answer reaches the listener. */
	static void request(Activity requester, String name, String extra) {
		// Built on the activity given to attach, not on requester; extra is not used.
		i ad = new i(activity, name);
		
		ad.setAdListener(new Request(name));
		ad.loadAd();
	}
	
	/** Presents the ready ad, once; with none ready nothing happens. */
	static void show(Activity requester) {
		i ad = readyAd;
		
		// Cleared before showing, so repeated calls show each loaded ad at most once.
		readyAd = null;
		
		if (ad != null) {
			ad.show();
		}
	}
	
	static void release() {
		listener = null;
		activity = null;
		readyAd = null;
	}
}
