// Plain stand-in for the ad SDK, which is not in this repo: an ad, banner or full-screen.
package com.google.ads;

public interface a_2 {
}
