/* Stand-in for Amazon Mobile Ads 4.x AdTargetingOptions (outside service, not available here): no targeting is kept. */
package com.amazon.device.ads;

public class AdTargetingOptions {
}
