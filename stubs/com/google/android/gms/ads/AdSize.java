/* Stand-in for Google Play services ads (old API, before v20) AdSize (outside service, not available here). */
package com.google.android.gms.ads;

public final class AdSize {
	/** full screen width, height fitting the screen */
	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {
	}
}
