package com.facebook.android;

/**
 * Part of the Facebook stand-in: the sign-in dialog's failure.
 */
public class DialogError extends Exception {

	public DialogError(String message) {
		super(message);
	}
}
