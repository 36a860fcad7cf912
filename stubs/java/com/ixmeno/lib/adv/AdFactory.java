package com.ixmeno.lib.adv;

import android.content.Context;

/**
 * Stand-in for the ad SDK's factory: one instance.
 */
public class AdFactory {
	private static AdFactory oInstance;

	public static synchronized AdFactory getInstance(Context oContext) {
		if (oInstance == null) oInstance = new AdFactory();
		return oInstance;
	}
}
