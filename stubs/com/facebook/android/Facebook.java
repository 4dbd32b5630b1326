// Stand-in for the Facebook SDK (a sign-in and social service, not rebuilt). Its requests and the
// web dialogs that it stands for go over HTTP to the Graph address in the system property
// facebook.graph (ending in "/"), so the answers come from whatever serves there.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONObject;

public class Facebook {
	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError error);

		void onError(DialogError error);

		void onCancel();
	}

	private final String mAppId;
	private String mAccessToken;
	private long mAccessExpires;

	public Facebook(String appId) {
		mAppId = appId;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(String accessToken) {
		mAccessToken = accessToken;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	public void setAccessExpires(long accessExpires) {
		mAccessExpires = accessExpires;
	}

	/** A token, with an expiry of 0 (none) or in the future. */
	public boolean isSessionValid() {
		return mAccessToken != null
				&& (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	/**
	 * Clears only the local session, whereas the SDK also asks the server to expire it.
	 */
	public void logout(Context context) {
		mAccessToken = null;
		mAccessExpires = 0;
	}

	public String request(String graphPath) throws IOException {
		return request(graphPath, new Bundle(), "GET");
	}

	/** The parameter "method" names an old REST method. */
	public String request(Bundle parameters) throws IOException {
		// Without a "method" this asks method/null, whereas the SDK throws
		// IllegalArgumentException.
		parameters.putString("format", "json");
		return request("method/" + parameters.getString("method"), parameters, "GET");
	}

	/** Returns the body of the answer, an error's too. */
	public String request(String graphPath, Bundle parameters, String httpMethod) throws IOException {
		// The token goes along even when expired, whereas the SDK adds it only while
		// isSessionValid holds.
		if (mAccessToken != null) parameters.putString("access_token", mAccessToken);
		StringBuilder query = new StringBuilder();
		for (String key : parameters.keySet()) {
			query.append(query.length() > 0 ? "&" : "").append(URLEncoder.encode(key, "UTF-8"))
					.append('=').append(URLEncoder.encode(parameters.getString(key), "UTF-8"));
		}
		String url = System.getProperty("facebook.graph", "https://graph.facebook.com/") + graphPath;
		boolean get = httpMethod.equals("GET");
		HttpURLConnection connection = (HttpURLConnection) new URL(get ? url + "?" + query : url)
				.openConnection();
		connection.setRequestMethod(httpMethod);
		if (!get) {
			connection.setDoOutput(true);
			connection.getOutputStream().write(query.toString().getBytes("UTF-8"));
		}
		InputStream body = connection.getResponseCode() < 400 ? connection.getInputStream()
				: connection.getErrorStream();
		try {
			return new String(body.readAllBytes(), "UTF-8");
		} finally {
			body.close();
		}
	}

	/** Signs in through the oauth dialog; the session is taken from its answer. */
	public void authorize(Activity activity, String[] permissions, int activityCode,
			DialogListener listener) {
		// The activity and activityCode go unused and no sign-in screen opens, unlike the SDK,
		// which starts one.
		Bundle parameters = new Bundle();
		parameters.putString("client_id", mAppId);
		parameters.putString("scope", TextUtils.join(",", permissions));
		dialog("oauth", parameters, listener);
	}

	/** The dialog runs whole in authorize, so no activity result is left for it. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		Log.i("Facebook", "authorizeCallback(" + requestCode + ", " + resultCode + ")");
	}

	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		// The context goes unused, whereas the SDK shows the dialog in a window on it.
		parameters.putString("app_id", mAppId);
		dialog(action, parameters, listener);
	}

	/**
	 * Asks dialog/<action> on a thread of its own, then hands the listener the answer's members
	 * on the main thread.
	 */
	private void dialog(final String action, final Bundle parameters, final DialogListener listener) {
		new Thread() {
			public void run() {
				Object outcome;
				try {
					JSONObject answer = Util.parseJson(request("dialog/" + action, parameters, "GET"));
					Bundle values = new Bundle();
					for (Iterator<String> keys = answer.keys(); keys.hasNext();) {
						String key = keys.next();
						values.putString(key, answer.getString(key));
					}
					if (action.equals("oauth")) {
						long expiresIn = Long.parseLong(values.getString("expires_in", "0"));
						setAccessToken(values.getString("access_token"));
						setAccessExpires(expiresIn == 0 ? 0 : System.currentTimeMillis() + expiresIn * 1000);
					}
					outcome = values;
				} catch (FacebookError e) {
					outcome = e;
				} catch (Exception e) {
					outcome = new DialogError(e.toString());
				}
				final Object result = outcome;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						if (result instanceof Bundle) listener.onComplete((Bundle) result);
						else if (result instanceof FacebookError) listener.onFacebookError((FacebookError) result);
						else listener.onError((DialogError) result);
					}
				});
			}
		}.start();
	}
}
