/* Stand-in for the Chartboost 3.x Chartboost (outside service, not available here): there is never an ad;
 * caching or showing an interstitial reports a failed load to the delegate, posted to the main thread, and
 * back presses are never taken. */
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Chartboost {
	private static final String DEFAULT_LOCATION = "Default";

	private static Chartboost sharedChartboost;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private ChartboostDelegate delegate;

	private Chartboost() {
	}

	public static Chartboost sharedChartboost() {
		if (sharedChartboost == null) {
			sharedChartboost = new Chartboost();
		}
		return sharedChartboost;
	}

	/** no server is reached, so the app id and signature are not kept */
	public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate) {
		this.delegate = delegate;
	}

	public void setImpressionsUseActivities(boolean impressionsUseActivities) {
	}

	public void startSession() {
	}

	public void onStart(Activity activity) {
	}

	public void onStop(Activity activity) {
	}

	public void onDestroy(Activity activity) {
	}

	public boolean onBackPressed() {
		return false;
	}

	public void cacheInterstitial() {
		cacheInterstitial(DEFAULT_LOCATION);
	}

	public void cacheInterstitial(String location) {
		failToLoadInterstitial(location);
	}

	public void showInterstitial() {
		showInterstitial(DEFAULT_LOCATION);
	}

	public void showInterstitial(String location) {
		failToLoadInterstitial(location);
	}

	private void failToLoadInterstitial(final String location) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (delegate != null) {
					delegate.didFailToLoadInterstitial(location);
				}
			}
		});
	}
}
