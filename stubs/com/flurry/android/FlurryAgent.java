/* Stand-in for the Flurry Analytics FlurryAgent (outside service, not available here): sessions and events are
 * written to the Android log instead of being sent. */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "session started");
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "session ended");
	}

	public static void logEvent(String eventId) {
		Log.i(TAG, "event " + eventId);
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		Log.i(TAG, "event " + eventId + " " + parameters);
	}

	/** the old name of logEvent */
	public static void onEvent(String eventId) {
		logEvent(eventId);
	}

	public static void setGender(byte gender) {
		Log.i(TAG, "gender " + gender);
	}
}
