/* Stand-in for Amazon Mobile Ads 4.x AdRegistration (outside service, not available here): no ad server is
 * reached, so the app key, logging and testing settings change nothing. */
package com.amazon.device.ads;

public class AdRegistration {

	public static void setAppKey(String appKey) {
	}

	public static void enableLogging(boolean enable) {
	}

	public static void enableTesting(boolean enable) {
	}
}
