package com.facebook.android;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Part of the Facebook stand-in: a request listener that logs every failure, leaving onComplete
 * to its subclasses.
 */
public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {
	static final String TAG = "Facebook";

	public void onFacebookError(FacebookError e) {
		Log.e(TAG, "" + e.getMessage());
	}

	public void onFileNotFoundException(FileNotFoundException e) {
		Log.e(TAG, "" + e.getMessage());
	}

	public void onIOException(IOException e) {
		Log.e(TAG, "" + e.getMessage());
	}

	public void onMalformedURLException(MalformedURLException e) {
		Log.e(TAG, "" + e.getMessage());
	}
}
