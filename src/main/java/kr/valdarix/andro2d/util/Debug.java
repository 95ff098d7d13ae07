/*
 * Sends the engine's error messages to Android's log under one tag.
 */
package kr.valdarix.andro2d.util;

import android.util.Log;

/**
 * The engine's log.
 */
public final class Debug {
	private static final String TAG = "Andro2D";

	private Debug() {
	}

	public static void e(String message) {
		// String.valueOf turns a null message into the text "null".
		Log.e(TAG, String.valueOf(message));
	}
}
