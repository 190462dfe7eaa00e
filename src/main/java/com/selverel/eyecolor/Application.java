package com.selverel.eyecolor;

import org.acra.annotation.ReportsCrashes;

import com.selverel.utils.AppKeys;

/**
 * The free app: crash reports and the app's keys; the pro app overrides the keys
 */
@ReportsCrashes(formKey = "")
public class Application extends android.app.Application {
	@Override
	public void onCreate() {
		super.onCreate();
		
		AppKeys.setApplication(this);
		AppKeys.initACRA(this);
		
		AppKeys.getShared().flurryId = "YOUR_FLURRY_API_KEY_FREE";
		// banners of the main and the finalize screen
		AppKeys.getShared().admobBannerIds = new String[] {"YOUR_ADMOB_BANNER_ID_MAIN", "YOUR_ADMOB_BANNER_ID_FINALIZE"};
		AppKeys.getShared().admobInterstitialIds = new String[] {"YOUR_ADMOB_INTERSTITIAL_ID"};
		
		AppKeys.getShared().chartboostId = "YOUR_CHARTBOOST_APP_ID";
		AppKeys.getShared().chartboostSignature = "YOUR_CHARTBOOST_APP_SIGNATURE";
		AppKeys.getShared().appStore = AppKeys.AppStore.GooglePlay;
	}
}
