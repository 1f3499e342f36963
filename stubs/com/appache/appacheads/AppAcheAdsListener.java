/*
 * Stand-in for the AppAche ads SDK's listener, which no registry here serves.
 */
package com.appache.appacheads;

public interface AppAcheAdsListener {
	void onAdLoaded();

	void onAdClosed();

	void onFailed();
}
