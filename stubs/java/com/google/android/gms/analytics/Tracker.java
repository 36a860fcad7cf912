package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Google Analytics tracker: keeps the fields that are set and logs each hit with
 * them.
 */
public class Tracker {
	private final Map<String, String> aFields = new HashMap<String, String>();

	Tracker(String sTrackingId) {
		aFields.put("&tid", sTrackingId);
	}

	public void set(String sKey, String sValue) {
		aFields.put(sKey, sValue);
	}

	public void setAppName(String sName) {
		set("&an", sName);
	}

	public void setScreenName(String sName) {
		set("&cd", sName);
	}

	public void send(Map<String, String> aHit) {
		Map<String, String> aAll = new HashMap<String, String>(aFields);
		aAll.putAll(aHit);
		android.util.Log.i(GoogleAnalytics.TAG, "hit " + aAll);
	}
}
