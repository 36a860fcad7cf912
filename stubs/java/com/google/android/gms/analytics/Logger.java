package com.google.android.gms.analytics;

/**
 * Stand-in for the Google Analytics logger: keeps the level it is given.
 */
public class Logger {
	private int nLevel;

	public void setLogLevel(int nLevel) {
		this.nLevel = nLevel;
	}

	public static class LogLevel {
		public static final int VERBOSE = 0;
	}
}
