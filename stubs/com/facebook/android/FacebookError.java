// Stand-in for the Facebook SDK's error of a request or dialog. It is not an Exception, so that a
// caller may catch Exception before it.
package com.facebook.android;

/**
 * Extends Error, whereas the SDK's FacebookError is a RuntimeException.
 */
public class FacebookError extends Error {
	public FacebookError(String message) {
		super(message);
	}
}
