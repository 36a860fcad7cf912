package com.ixmeno.ads.lib;

import com.ixmeno.ads.common.IIxmenoIntAdsListener;
import com.ixmeno.lib.adv.AdvancedAd;

/**
 * Stand-in for the ad SDK's interstitial: with no ad network a load fails, so it is never loaded
 * and never shown.
 */
public class IxmenoIntAd {
	private final IIxmenoIntAdsListener oListener;

	public IxmenoIntAd(IIxmenoIntAdsListener oListener) {
		this.oListener = oListener;
	}

	public void load() {
		oListener.onAdFailedToLoad();
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}

	public AdvancedAd.AdConnState getNMode() {
		return AdvancedAd.AdConnState.ONLINE;
	}
}
