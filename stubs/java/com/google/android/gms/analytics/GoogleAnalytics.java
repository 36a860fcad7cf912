package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for Google Analytics (not served here): one instance; hits and calls are logged
 * through android.util.Log under the tag GoogleAnalytics, nothing is sent.
 */
public class GoogleAnalytics {
	static final String TAG = "GoogleAnalytics";
	private static GoogleAnalytics oInstance;
	private final Logger oLogger = new Logger();

	public static synchronized GoogleAnalytics getInstance(Context oContext) {
		if (oInstance == null) oInstance = new GoogleAnalytics();
		return oInstance;
	}

	public void setLocalDispatchPeriod(int nSeconds) {
		android.util.Log.i(TAG, "dispatch period " + nSeconds);
	}

	public Logger getLogger() {
		return oLogger;
	}

	public Tracker newTracker(String sTrackingId) {
		return new Tracker(sTrackingId);
	}

	public void dispatchLocalHits() {
		android.util.Log.i(TAG, "dispatch local hits");
	}

	public void reportActivityStart(Activity oActivity) {
		android.util.Log.i(TAG, "activity start " + oActivity.getClass().getName());
	}

	public void reportActivityStop(Activity oActivity) {
		android.util.Log.i(TAG, "activity stop " + oActivity.getClass().getName());
	}
}
