package com.splunk.mint;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Splunk Mint crash reporting, which is not available here. Nothing is sent: a report
 * stays on the device, written to the Android log with its heading, message and stack trace.
 */
public final class Mint {

	private Mint() {
	}

	public static void initAndStartSession(Context context, String apiKey) {
		// No reporting service: there is no session to start.
	}

	public static void logExceptionMessage(String heading, String message, Exception exception) {
		Log.e(heading, message, exception);
	}
}
