/*
 * Sends debug messages, with or without a throwable, to Android's Log under the single tag TAG,
 * which tests read back through ShadowLog.
 */
package com.valdadex.plugin.utils;

import android.util.Log;

/**
 * Debug logging under one tag.
 */
public class Tracker {
	public static final String TAG = "valdadex";

	public static void debug(String msg) {
		// Log refuses a null message, and callers may pass a null getMessage().
		Log.d(TAG, String.valueOf(msg));
	}

	public static void debug(String msg, Throwable tr) {
		Log.d(TAG, String.valueOf(msg), tr);
	}
}
