package com.facebook.android;

import android.util.Log;

/**
 * Part of the Facebook stand-in: logs the outcome of each sign-in.
 */
public class SessionEvents {

	public static void onLoginSuccess() {
		Log.i("Facebook", "signed in");
	}

	public static void onLoginError(String error) {
		Log.e("Facebook", "sign-in failed: " + error);
	}
}
