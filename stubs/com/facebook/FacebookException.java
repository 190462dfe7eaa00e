/* Stand-in for the Facebook Android SDK 3.x FacebookException (outside service, not available here). */
package com.facebook;

public class FacebookException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public FacebookException(String message, Throwable throwable) {
		super(message, throwable);
	}
}
