// Plain stand-in for the ad SDK, which is not in this repo: the listener of an ad.
package com.google.ads;

public interface c_2 {
	/** The ad was received. */
	void a(a_2 ad);

	/** The ad failed to load. */
	void a(a_2 ad, e_2 error);

	/** The ad's screen was presented. */
	void b(a_2 ad);

	/** The ad's screen was dismissed. */
	void c(a_2 ad);

	/** The user left the app through the ad. */
	void d(a_2 ad);
}
