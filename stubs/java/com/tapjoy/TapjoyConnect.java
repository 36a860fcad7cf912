package com.tapjoy;

import android.content.Context;

/**
 * Stand-in for the Tapjoy SDK (a service not rebuilt here): logs the calls.
 */
public class TapjoyConnect {
	private static final String TAG = "TapjoyConnect";

	public static void requestTapjoyConnect(Context oContext, String sAppId, String sSecretKey) {
		android.util.Log.i(TAG, "connect " + sAppId);
	}

	public static void enableLogging(boolean bEnable) {
		android.util.Log.i(TAG, "logging " + bEnable);
	}
}
