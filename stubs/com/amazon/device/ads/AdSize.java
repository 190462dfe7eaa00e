/* Stand-in for Amazon Mobile Ads 4.x AdSize (outside service, not available here). */
package com.amazon.device.ads;

public class AdSize {
	public static final AdSize SIZE_AUTO = new AdSize();

	private AdSize() {
	}
}
