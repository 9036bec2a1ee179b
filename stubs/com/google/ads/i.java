// Plain stand-in for the ad SDK, which is not in this repo: the full-screen ad of one ad name.
// Its load is always received; showing it presents and then dismisses it at once.
package com.google.ads;

import android.app.Activity;

public class i implements a_2 {
	private c_2 listener;

	public i(Activity activity, String adUnitId) {
	}

	public void setAdListener(c_2 listener) {
		this.listener = listener;
	}

	public void loadAd() {
		listener.a(this);
	}

	/**
	 * Dismisses at once, unlike the SDK, where the user closes it.
	 */
	public void show() {
		listener.b(this);
		listener.c(this);
	}
}
