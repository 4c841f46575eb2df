package com.facebook.android;

/**
 * Part of the Facebook stand-in: an error that Facebook answered.
 */
public class FacebookError extends RuntimeException {

	public FacebookError(String message) {
		super(message);
	}
}
