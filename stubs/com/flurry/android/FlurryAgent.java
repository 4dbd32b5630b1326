// Stand-in for the Flurry analytics SDK: each call is written to the log under the tag
// "FlurryAgent" with its arguments, and nothing is sent anywhere.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	public static void setUseHttps(boolean useHttps) {
		Log.i(TAG, "setUseHttps(" + useHttps + ")");
	}

	public static void onStartSession(Context context, String apiKey) {
		// The apiKey goes unused, and only the context reaches the log.
		Log.i(TAG, "onStartSession(" + context + ")");
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "onEndSession(" + context + ")");
	}

	public static void setUserId(String userId) {
		Log.i(TAG, "setUserId(" + userId + ")");
	}

	public static void setAge(int age) {
		Log.i(TAG, "setAge(" + age + ")");
	}

	public static void setGender(byte gender) {
		Log.i(TAG, "setGender(" + gender + ")");
	}

	public static void logEvent(String eventName, boolean timed) {
		Log.i(TAG, "logEvent(" + eventName + ", " + timed + ")");
	}

	public static void endTimedEvent(String eventName) {
		Log.i(TAG, "endTimedEvent(" + eventName + ")");
	}

	public static void onPageView() {
		Log.i(TAG, "onPageView()");
	}

	public static void onError(String errorId, String message, String errorClass) {
		Log.i(TAG, "onError(" + errorId + ", " + message + ", " + errorClass + ")");
	}
}
