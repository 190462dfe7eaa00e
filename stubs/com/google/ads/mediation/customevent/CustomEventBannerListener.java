/* Stand-in for the legacy AdMob SDK 6.x mediation CustomEventBannerListener (outside service, not available
 * here): what a custom banner reports back to AdMob mediation. */
package com.google.ads.mediation.customevent;

import android.view.View;

public interface CustomEventBannerListener {

	void onReceivedAd(View view);

	void onFailedToReceiveAd();

	void onClick();

	void onPresentScreen();

	void onDismissScreen();
}
