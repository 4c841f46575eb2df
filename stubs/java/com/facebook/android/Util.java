package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the Facebook stand-in: reads Facebook's JSON answers.
 */
public final class Util {

	private Util() {
	}

	/** The answer as JSON; FacebookError when it is an error. */
	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		JSONObject json = new JSONObject(response);
		if (json.has("error_code")) {
			throw new FacebookError(json.optString("error_msg", "error " + json.getString("error_code")));
		}
		return json;
	}
}
