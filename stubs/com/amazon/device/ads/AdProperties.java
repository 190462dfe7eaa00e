/* Stand-in for Amazon Mobile Ads 4.x AdProperties (outside service, not available here): the properties of a
 * loaded ad; no ad is ever loaded. */
package com.amazon.device.ads;

public class AdProperties {

	private AdProperties() {
	}
}
