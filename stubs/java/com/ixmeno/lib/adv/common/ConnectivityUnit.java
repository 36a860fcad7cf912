package com.ixmeno.lib.adv.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Stand-in for the ad SDK's connectivity check: true when the active network is connected.
 */
public class ConnectivityUnit {

	public static boolean hasConnected(Context oContext) {
		ConnectivityManager oCm = (ConnectivityManager) oContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo oNet = oCm.getActiveNetworkInfo();
		return oNet != null && oNet.isConnected();
	}
}
