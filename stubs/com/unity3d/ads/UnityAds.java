/*
 * Stand-in for the Unity Ads SDK, which no registry here serves and whose ad network is not
 * reachable: it keeps only the calls the game makes. No video ever becomes ready by itself; only a
 * test's own call to setReady makes one ready, and show uses it up.
 */
package com.unity3d.ads;

import android.app.Activity;

public final class UnityAds {

	private static boolean initialized;
	private static boolean ready;

	private UnityAds() {
	}

	public static void initialize(Activity activity, String gameId, Object listener) {
		initialized = true;
	}

	public static boolean isInitialized() {
		return initialized;
	}

	public static boolean isReady() {
		return ready;
	}

	/** For tests only: a video has loaded (true) or none has (false). */
	public static void setReady(boolean isReady) {
		ready = isReady;
	}

	public static void show(Activity activity) {
		ready = false;
	}
}
