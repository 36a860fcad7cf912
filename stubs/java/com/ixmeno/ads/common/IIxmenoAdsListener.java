package com.ixmeno.ads.common;

/**
 * Stand-in for the ad SDK's banner listener.
 */
public interface IIxmenoAdsListener {
	void onAdLoaded();
	void onAdFailedToLoad();
	void onAdClicked();
}
