/*
 * Pro application class: after the base setup runs, it fills the shared AppKeys with an analytics
 * key, clears the ad and Chartboost ids, and sets the store to Google Play.
 */
package com.selverel.eyecolor.pro;

import com.selverel.utils.AppKeys;

public class Application extends com.selverel.eyecolor.Application {
	@Override
	public void onCreate() {
		super.onCreate();
		
		AppKeys.getShared().flurryId = "YOUR_FLURRY_API_KEY";
		AppKeys.getShared().admobBannerIds = null;
		AppKeys.getShared().admobInterstitialIds = null;
		
		AppKeys.getShared().chartboostId = null;
		AppKeys.getShared().chartboostSignature = null;
		AppKeys.getShared().appStore = AppKeys.AppStore.GooglePlay;
	}
}
