/*
 * Wraps the Facebook SDK's Facebook object. init restores a saved token and expiry, and each
 * request method first passes through CheckAuthorization. When the session is not valid, the
 * method name and its argument are stored in mFollowUpMethod and mFollowUpArgs, and an authorize
 * dialog opens on the UI thread. AuthorizeListener then saves the new token to AndroidPlugin.Prefs
 * and replays the stored call on an AsyncTask. Results go out through UnitySendMessage as
 * "<method>;<data>" or "general;<status>" strings. Before init, mFacebook is null: the request
 * methods send "general;error", login does nothing, and logout just sends "logout".
 */
package com.rennonex.sc13.paid;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookPlugin extends Plugin
{
	/**
	 * Requested by both login and startAuthorize.
	 */
	private static final String Permissions[] = new String[] { "email", "publish_stream" };

	private Facebook mFacebook;
	/**
	 * Name of the call to replay once authorization completes; null means none is pending.
	 */
	private String mFollowUpMethod;
	private String mFollowUpArgs;
	
	@Override
	public String GetUnityObjectName() {
		return "FbPluginManager";
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes each activity result to the SDK's authorizeCallback; skipped before init.
		if(mFacebook != null) mFacebook.authorizeCallback(requestCode, resultCode, data);
	}
	
	public void init(String appId) {
		Log.d("FacebookPlugin", "init: Facebook app id: " + appId);

		mFacebook = new Facebook(appId);
		
		String accessToken = AndroidPlugin.Prefs.getString("access_token", null);
		if (accessToken != null) {
			Log.d("FacebookPlugin", "init: setting access token");

			mFacebook.setAccessToken(accessToken);
		}
		
		// 0 is the default when no expiry was saved, so nothing is set in that case.
		long accessExpires = AndroidPlugin.Prefs.getLong("access_expires", 0);
		if (accessExpires != 0) {
			Log.d("FacebookPlugin", "init: setting access expires");
			
			mFacebook.setAccessExpires(accessExpires);
		}		
	}
	
	/**
	 * message is a JSON object that must hold all six keys read below. A missing key throws
	 * JSONException, which becomes "general;error". An empty or null message is only logged.
	 */
	public void post(String message) {
		if (message != null && message.length() > 0) {
			// On false, nothing more happens here; after a successful authorization the same
			// message is replayed through executeFollowUpMethod.
			if (CheckAuthorization("post", message)) {
				try {
					JSONObject jsonObj = Util.parseJson(message);

					Bundle parameters = new Bundle();

					parameters.putString("message", jsonObj.getString("message"));
					parameters.putString("name", jsonObj.getString("name"));
					parameters.putString("link", jsonObj.getString("link"));
					parameters.putString("caption", jsonObj.getString("caption"));
					parameters.putString("description", jsonObj.getString("description"));
					parameters.putString("picture", jsonObj.getString("picture"));
					
					// A synchronous network call on the calling thread.
					String result = mFacebook.request("me/feed", parameters, "POST");
					
					// A null, empty or "false" response counts as failure.
					if (result == null || result.equals("") || result.equals("false")) {
						Log.e("FacebookPlugin", "post: error - blank response");
						UnitySendMessage("general;facebook-error");
					} else {
						UnitySendMessage("post");
					}
				} catch (Exception e) {
					Log.e("FacebookPlugin", "post: " + e.toString());
					UnitySendMessage("general;error");
				} catch (FacebookError e) {
					Log.e("FacebookPlugin", "post: " + e.toString());
					UnitySendMessage("general;facebook-error");
				}
			}
		} else {
			Log.d("FacebookPlugin", "post: empty message");
		}
	}
	
	public void recommendApp(String message) {
		if (message != null && message.length() > 0) {
			if (CheckAuthorization("recommendApp", message)) {
				try {
					JSONObject jsonObj = Util.parseJson(message);

					Bundle parameters = new Bundle();

					parameters.putString("message", jsonObj.getString("message"));
					parameters.putString("name", jsonObj.getString("name"));
					parameters.putString("link", jsonObj.getString("link"));
					parameters.putString("caption", jsonObj.getString("caption"));
					parameters.putString("description", jsonObj.getString("description"));
					parameters.putString("picture", jsonObj.getString("picture"));
					
					// Same as post, except the target feed is the "fbid" value from the JSON.
					String result = mFacebook.request(jsonObj.getString("fbid") + "/feed", parameters, "POST");
					
					if (result == null || result.equals("") || result.equals("false")) {
						Log.e("FacebookPlugin", "recommendApp: error - blank response");
						UnitySendMessage("general;facebook-error");
					} else {
						UnitySendMessage("recommendApp");
					}
				} catch (Exception e) {
					Log.e("FacebookPlugin", "recommendApp: " + e.toString());
					UnitySendMessage("general;error");
				} catch (FacebookError e) {
					Log.e("FacebookPlugin", "recommendApp: " + e.toString());
					UnitySendMessage("general;facebook-error");
				}
			}
		} else {
			Log.d("FacebookPlugin", "recommendApp: empty message");
		}
	}
	
	public void inviteFriends(String message) {
		if (message != null && message.length() > 0) {
			if (CheckAuthorization("inviteFriends", message)) {
				// The dialog is built on the UI thread, and its outcome arrives later in
				// AppRequestsListener.
				AndroidPlugin.CurrentActivity.runOnUiThread(new Runnable() {
					public void run() {
						try {
							JSONObject jsonObj = Util.parseJson(message);

							Bundle parameters = new Bundle();

							parameters.putString("message", jsonObj.getString("message"));
							parameters.putString("title", jsonObj.getString("title"));
							
							mFacebook.dialog(AndroidPlugin.CurrentActivity, "apprequests",
									parameters, new AppRequestsListener());

						} catch (Exception e) {
							Log.e("FacebookPlugin", "inviteFriends: " + e.toString());
							UnitySendMessage("general;error");
						} catch (FacebookError e) {
							Log.e("FacebookPlugin", "inviteFriends: " + e.toString());
							UnitySendMessage("general;facebook-error");
						}										
					}
				});
			}
		} else {
			Log.d("FacebookPlugin", "inviteFriends: empty message");
		}
	}
	
	/**
	 * Sends the friend list flattened as "id;name" pairs.
	 */
	public void getFriends() {
		if (CheckAuthorization("getFriends")) {
			try {
				String result = mFacebook.request("me/friends");
				JSONObject jsonObj = Util.parseJson(result);
				
				String message = "";
				
				JSONArray friendsArray = jsonObj.getJSONArray("data");
				
				// For example, two friends {1, A} and {2, B} give "getFriends;1;A;2;B", and no
				// friends give "getFriends;".
				for (int i = 0; i < friendsArray.length(); i++) {
					message += friendsArray.getJSONObject(i).getString("id") + ";"
							+ friendsArray.getJSONObject(i).getString("name")
							+ (i < friendsArray.length() -1 ? ";" : "");
				}
				
				UnitySendMessage("getFriends;" + message);
			} catch (Exception e) {
				Log.e("FacebookPlugin", "getFriends: " + e.toString());
				UnitySendMessage("general;error");
			} catch (FacebookError e) {
				Log.e("FacebookPlugin", "getFriends: " + e.toString());
				UnitySendMessage("general;facebook-error");
			}
		}
	}
	
	public void getAppFriends() {
		if (CheckAuthorization("getAppFriends")) {
			try {
				Bundle parameters = new Bundle();
				parameters.putString("method", "friends.getAppUsers");
				String result = mFacebook.request(parameters);
				
				// Treats the response as a bracketed comma list: "[1,2,3]" becomes "[1;2;3]", then
				// "1;2;3". A null or too-short response throws and ends as "general;error".
				result = result.replaceAll(",", ";");
				result = result.substring(1, result.length() - 1);
				
				UnitySendMessage("getAppFriends;" + result);
			} catch (Exception e) {
				Log.e("FacebookPlugin", "getAppFriends: " + e.toString());
				UnitySendMessage("general;error");
			}
		}
	}
	
	public void getUserInfo() {
		if (CheckAuthorization("getUserInfo")) {
			try {
				String result = mFacebook.request("me");

				JSONObject jsonObj = Util.parseJson(result);

				// A missing "email" field throws JSONException and is reported as "general;error"
				// instead.
				UnitySendMessage("getUserInfo;" + jsonObj.getString("id") + ";"
						+ jsonObj.getString("name") + ";"
						+ jsonObj.getString("email"));
			} catch (Exception e) {
				Log.e("FacebookPlugin", "getUserInfo: " + e.toString());
				UnitySendMessage("general;error");
			} catch (FacebookError e) {
				Log.e("FacebookPlugin", "getUserInfo: " + e.toString());
				UnitySendMessage("general;facebook-error");
			}
		}
	}
	
	/**
	 * Every branch ends in "logout" unless the SDK logout throws.
	 */
	public void logout() {
		if (mFacebook == null) {
			UnitySendMessage("logout");
		} else if (mFacebook.isSessionValid()) {
			try {
				mFacebook.logout(AndroidPlugin.CurrentActivity);
				Log.d("FacebookPlugin", "logout");
				UnitySendMessage("logout");
			} catch (Exception e) {
				Log.e("FacebookPlugin", "logout-error: " + e.toString());
				UnitySendMessage("general;error");
			}
		} else {
			UnitySendMessage("logout");
		}
	}
	
	public void login() {
		if (mFacebook == null)
			return;

		// login toggles: with a valid session it logs out instead and sends "logout".
		if (mFacebook.isSessionValid()) {
			logout();
		} else {
			AndroidPlugin.CurrentActivity.runOnUiThread(new Runnable() {
				public void run() {
					try {
						// onComplete sends "login" only when no follow-up call is pending; a
						// pending one is replayed instead.
						mFacebook.authorize(AndroidPlugin.CurrentActivity, Permissions, -1,
								new AuthorizeListener("login"));
					} catch (Exception e) {
						Log.e("FacebookPlugin", "login error: " + e.toString());
						UnitySendMessage("general;error");
					}
				}
			});
		}
	}
	
	private boolean CheckAuthorization(String method) {
		// Methods without an argument store "" as their follow-up argument.
		return CheckAuthorization(method, "");
	}
	
	/**
	 * Returns true only with a valid session. Otherwise it returns false after sending an error
	 * (no init) or starting authorization with the call stored for replay, so callers must do
	 * nothing else.
	 */
	private boolean CheckAuthorization(String method, String args) {
		boolean result = false;
		
		if (mFacebook == null) {
			Log.e("FacebookPlugin", method + ": fb-object is null");
			UnitySendMessage("general;error");
		} else if (mFacebook.isSessionValid()) {
			Log.d("FacebookPlugin", method + ": session is valid");
			result = true;
		} else {
			Log.d("FacebookPlugin", method + ": session is not valid");
			startAuthorize(method, args);
		}
		
		return result;
	}
	
	private void startAuthorize(String followUpMethod, String followUpArgs) {
		mFollowUpMethod = followUpMethod;
		mFollowUpArgs = followUpArgs;
		
		// From CheckAuthorization the session was just found invalid, so the dialog branch is the
		// usual one. The else branch runs the stored call directly and clears it.
		if (!mFacebook.isSessionValid()) {

			Log.d("FacebookPlugin", "startAuthorize");

			AndroidPlugin.CurrentActivity.runOnUiThread(new Runnable() {
				public void run() {
					mFacebook.authorize(AndroidPlugin.CurrentActivity, Permissions, -1,
							new AuthorizeListener("general;authorizeComplete"));
				}
			});			
		} else {
			Log.d("FacebookPlugin", "startAuthorize: session is valid");

			if(mFollowUpMethod == null) {
				UnitySendMessage("general;authorizeComplete");
			} else {
				executeFollowUpMethod(mFollowUpMethod, mFollowUpArgs);
	
				mFollowUpArgs = null;
				mFollowUpMethod = null;
			}
		}
	}
	
	/**
	 * Replays the stored call off the UI thread, since the request methods make synchronous
	 * network calls. It expects exactly {method, args}.
	 */
	private class ExecuteFollowUpMethodTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			if(params.length == 2) {
				executeFollowUpMethod(params[0], params[1]);
			} else {
				Log.d("FacebookPlugin", "invalid count of params passed to ExecuteFollowUpMethodTask");
				UnitySendMessage("general;error");
			}
			
			return null;
		}
	}
	
	private void executeFollowUpMethod(String method, String args)
	{
		// An unknown name does nothing, and the args are ignored by the methods that take none.
		if (method == "post") post(args);
		else if (method == "recommendApp") recommendApp(args);
		else if (method == "inviteFriends") inviteFriends(args);
		else if (method == "getFriends") getFriends();
		else if (method == "getAppFriends") getAppFriends();
		else if (method == "getUserInfo") getUserInfo();
	}
	
	private class AuthorizeListener implements Facebook.DialogListener {
		
		private String mUnityAuthSuccessMessage;
		
		public AuthorizeListener(String unitySuccessMessage) {
			mUnityAuthSuccessMessage = unitySuccessMessage;
		}
		
		public void onComplete(Bundle values) {
			// Saving the token and expiry lets init restore the session on a later launch.
			SharedPreferences.Editor editor = AndroidPlugin.Prefs.edit();
			editor.putString("access_token", mFacebook.getAccessToken());
			editor.putLong("access_expires", mFacebook.getAccessExpires());
			editor.commit();

			Log.d("FacebookPlugin", "facebook.authorize.onComplete");			

			if(mFollowUpMethod == null) {
				UnitySendMessage(mUnityAuthSuccessMessage);
			} else {		
				ExecuteFollowUpMethodTask task = new ExecuteFollowUpMethodTask();
				task.execute(new String[] { mFollowUpMethod, mFollowUpArgs });
				// The task already holds its own copies in the array, so clearing here is harmless
				// and stops a second replay.
				mFollowUpMethod = mFollowUpArgs = null;
			}
		}

		public void onFacebookError(FacebookError error) {
			Log.d("FacebookPlugin", "facebook.authorize.onFacebookError: " + error);
			UnitySendMessage("general;facebook-error");
		}

		public void onError(DialogError error) {
			Log.d("FacebookPlugin", "facebook.authorize.onError: " + error);
			UnitySendMessage("general;error");
		}

		/**
		 * Errors and cancels report a status but leave any stored follow-up call in place.
		 */
		public void onCancel() {
			Log.d("FacebookPlugin", "facebook.authorize.onCancel");
			UnitySendMessage("general;cancel");
		}
	}
	
	public class AppRequestsListener implements Facebook.DialogListener {
		public void onComplete(Bundle values) {
			Set<String> keys = values.keySet();

			// Success needs a "request" value in the result bundle; anything else is reported as
			// "general;cancel".
			if (keys.size() > 0 && values.get("request") != null) {
				Log.d("FacebookPlugin", "inviteFriends complete");
				UnitySendMessage("inviteFriends");
			} else {
				Log.d("FacebookPlugin", "inviteFriends canceled");
				UnitySendMessage("general;cancel");
			}
		}

		public void onFacebookError(FacebookError error) {
			Log.d("FacebookPlugin", "apprequest facebook error: " + error);
			UnitySendMessage("general;facebook-error");
		}

		public void onCancel() {
			Log.d("FacebookPlugin", "apprequest cancel");
			UnitySendMessage("general;cancel");
		}

		public void onError(DialogError error) {
			Log.d("FacebookPlugin", "apprequest error: " + error);
			UnitySendMessage("general;error");
		}
	}
}
