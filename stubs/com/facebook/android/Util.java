// Stand-in for the Facebook SDK's JSON helper.
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {
	/**
	 * Returns the JSONObject of the text; an object with an "error" member throws FacebookError
	 * with its message.
	 */
	public static JSONObject parseJson(String response) throws JSONException {
		// For "false" this throws JSONException, whereas the SDK throws FacebookError.
		JSONObject json = new JSONObject(response);
		if (json.has("error")) {
			JSONObject error = json.optJSONObject("error");
			throw new FacebookError(error != null ? error.optString("message") : json.getString("error"));
		}
		return json;
	}
}
