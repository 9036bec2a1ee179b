// Plain stand-in for the ad SDK, which is not in this repo: the error code of a failed load.
package com.google.ads;

public enum e_2 {
}
