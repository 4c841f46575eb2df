package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Facebook's old Android SDK and its sign-in, which can't be had here. It holds the
 * session (access token and expiry) and plays Facebook's part in this process: authorize signs a
 * new account in at once, and the requests that AsyncFacebookRunner makes are answered from the
 * accounts it keeps, each with the statuses posted to it.
 */
public class Facebook {

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	static final long SESSION_LENGTH = 60L * 24 * 60 * 60 * 1000;

	/** The signed-in accounts by access token: their names and the statuses they posted. */
	static final Map<String, String> names = Collections.synchronizedMap(new HashMap<String, String>());
	static final Map<String, List<String>> statuses = Collections.synchronizedMap(new HashMap<String, List<String>>());
	static int signIns;

	private String accessToken;
	private long accessExpires;

	public Facebook() {
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	public boolean isSessionValid() {
		return accessToken != null && names.containsKey(accessToken)
				&& (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	/** Signs a new account in at once and completes the listener with the session. */
	public void authorize(Activity activity, String applicationId, String[] permissions, DialogListener listener) {
		String token;
		synchronized (names) {
			signIns++;
			token = UUID.randomUUID().toString();
			names.put(token, "Facebook User " + signIns);
			statuses.put(token, new ArrayList<String>());
		}
		accessToken = token;
		accessExpires = System.currentTimeMillis() + SESSION_LENGTH;
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", "" + SESSION_LENGTH / 1000);
		listener.onComplete(values);
	}

	/** Ends the session. */
	String logout() {
		accessToken = null;
		accessExpires = 0;
		return "true";
	}

	/**
	 * Answers "me" with the account's name; the old REST method status.set with "true", or the
	 * error_code 100 JSON when that status was posted already.
	 */
	String request(String graphPath, Bundle parameters, String httpMethod) {
		try {
			if (!isSessionValid()) {
				return error(190, "Invalid OAuth access token.");
			}
			if ("me".equals(graphPath)) {
				return new JSONObject().put("id", accessToken).put("name", names.get(accessToken)).toString();
			}
			if (graphPath == null && "POST".equals(httpMethod) && "status.set".equals(parameters.getString("method"))) {
				String status = parameters.getString("status");
				if (status == null || status.length() == 0) {
					return error(100, "Invalid parameter: status");
				}
				List<String> posted = statuses.get(accessToken);
				synchronized (posted) {
					if (posted.contains(status)) {
						return error(100, "Status is a duplicate.");
					}
					posted.add(status);
				}
				return "true";
			}
			return error(3, "Unknown method");
		} catch (JSONException e) {
			return error(1, e.getMessage());
		}
	}

	static String error(int code, String message) {
		try {
			return new JSONObject().put("error_code", "" + code).put("error_msg", message).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
