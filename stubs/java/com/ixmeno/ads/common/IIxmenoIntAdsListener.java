package com.ixmeno.ads.common;

/**
 * Stand-in for the ad SDK's interstitial listener.
 */
public interface IIxmenoIntAdsListener {
	void onAdOpened();
	void onAdLoaded();
	void onAdFailedToLoad();
	void onAdClosed();
	void onAdClicked();
}
