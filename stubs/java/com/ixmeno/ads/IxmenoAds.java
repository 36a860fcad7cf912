package com.ixmeno.ads;

import android.app.Activity;

import com.ixmeno.ads.common.IIxmenoAdsListener;
import com.ixmeno.ads.common.IIxmenoIntAdsListener;
import com.ixmeno.ads.lib.IxmenoAdLayout;
import com.ixmeno.ads.lib.IxmenoIntAd;

/**
 * Stand-in for the ad SDK (an ad service is not rebuilt here): init completes at once, there is no
 * ad network, so banners and interstitials fail to load, and no placement is enabled.
 */
public class IxmenoAds {

	public interface InitCompleteListener {
		void onComplete();
	}

	public static void init(Activity oActivity, InitCompleteListener oListener) {
		oListener.onComplete();
	}

	public static IxmenoAdLayout getBanner(Activity oActivity, IIxmenoAdsListener oListener) {
		IxmenoAdLayout oBanner = new IxmenoAdLayout(oActivity);
		oListener.onAdFailedToLoad();
		return oBanner;
	}

	public static IxmenoIntAd getInterstitial(Activity oActivity, IIxmenoIntAdsListener oListener, boolean bForced) {
		return new IxmenoIntAd(oListener);
	}

	public static boolean getIsOnlineIntEnabled_AtStart() { return false; }
	public static boolean getIsOfflineIntEnabled_AtStart() { return false; }
	public static boolean getIsOnlineIntEnabled_AtTrans() { return false; }
	public static boolean getIsOfflineIntEnabled_AtTrans() { return false; }
	public static boolean getIsOnlineIntEnabled_AtFinish() { return false; }
	public static boolean getIsOfflineIntEnabled_AtFinish() { return false; }

	public static void onDestroy() {
	}
}
