// Plain stand-in for the ad SDK, which is not in this repo: an ad size in dp.
package com.google.ads;

public final class g {
	/** The 320x50 banner. */
	public static final g b = new g(320, 50);

	final int width, height;

	g(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
