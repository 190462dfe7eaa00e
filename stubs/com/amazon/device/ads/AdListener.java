/* Stand-in for Amazon Mobile Ads 4.x AdListener (outside service, not available here): ad events, with the 4.x
 * AdLayout signatures. */
package com.amazon.device.ads;

public interface AdListener {

	void onAdLoaded(AdLayout adLayout, AdProperties adProperties);

	void onAdFailedToLoad(AdLayout adLayout, AdError error);

	void onAdExpanded(AdLayout adLayout);

	void onAdCollapsed(AdLayout adLayout);
}
