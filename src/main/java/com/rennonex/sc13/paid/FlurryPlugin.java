/*
 * Exposes Flurry analytics calls to Unity through string arguments. Each public method logs its
 * call under TAG and forwards it to a FlurryAgent static method, parsing numbers and mapping
 * gender text where needed. Sessions are tied to AndroidPlugin.CurrentActivity.
 */
package com.rennonex.sc13.paid;

import android.util.Log;

import com.flurry.android.FlurryAgent;

public class FlurryPlugin extends Plugin {
	private static final String TAG = "FlurryPlugin";

	@Override 
	public String GetUnityObjectName() {
		return "FlurryPluginManager";
	}
	
	public void useHttps(String yesno) {
		Log.i(TAG, "useHttps(" + yesno + ")");

		// Any integer other than 0 turns HTTPS on, so "2" gives true. A non-numeric string throws
		// NumberFormatException before any setting changes.
		if (Integer.parseInt(yesno) == 0)
			FlurryAgent.setUseHttps(false);
		else 
			FlurryAgent.setUseHttps(true);
	}
	
	public void onStartSession(String key) {
		// the app key is not written to the log
		Log.i(TAG, "onStartSession()");
		FlurryAgent.onStartSession(AndroidPlugin.CurrentActivity, key);
	}
	
	public void onEndSession() {
		Log.i(TAG, "onEndSession()");
		FlurryAgent.onEndSession(AndroidPlugin.CurrentActivity);
	}
	
	public void setUserId(String userId) {
		Log.i(TAG, "setUserId(" + userId + ")");
		FlurryAgent.setUserId(userId);
	}
	
	public void setAge(String age) {
		Log.i(TAG, "setAge(" + age + ")");
		// Non-numeric input such as "abc" throws NumberFormatException, and the age is not set.
		FlurryAgent.setAge(Integer.parseInt(age));
	}
	
	public void setGender(String gender) {
		Log.i(TAG, "setGender(" + gender + ")");
		// Matching ignores case, so "Male" gives 1 and "FEMALE" gives 0. Any other text makes no
		// call and leaves the gender as it was.
		if (gender.equalsIgnoreCase("male"))
			FlurryAgent.setGender((byte) 1);
		else if (gender.equalsIgnoreCase("female"))
			FlurryAgent.setGender((byte) 0);
	}
		
	public void logEvent(String eventName) {
		Log.i(TAG, "logEvent(" + eventName + ")");
		FlurryAgent.logEvent(eventName, false);
	}
	
	public void logTimedEvent(String eventName) {
		Log.i(TAG, "logTimedEvent(" + eventName + ")");
		FlurryAgent.logEvent(eventName, true);
	}
	
	public void endTimedEvent(String eventName) {
		Log.i(TAG, "endTimedEvent(" + eventName + ")");
		FlurryAgent.endTimedEvent(eventName);
	}
	
	public void onPageView() {
		Log.i(TAG, "onPageView()");
		FlurryAgent.onPageView();
	}
	
	public void onError(String errorId, String message, String errorClass) {
		Log.i(TAG, "onError(" + errorId + ", " + message + ", " + errorClass + ")");
		FlurryAgent.onError(errorId, message, errorClass);
	}
	
}
