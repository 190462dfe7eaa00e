/*
 * Bridges Amazon banner ads into AdMob custom-event mediation. AdMob calls requestBannerAd with
 * the Amazon app key as its server parameter. The class registers that key, builds or reuses one
 * AdLayout and loads an ad with itself as the listener. Amazon's callbacks then forward to the
 * stored AdMob listener: a load hands over the layout, a failure reports no ad, expanding maps to
 * a click plus present-screen, and collapsing maps to dismiss. destroy releases both, and the
 * listener null checks keep late callbacks from reaching AdMob.
 */
package com.selverel.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.selverel.libs.ads.AmazonAdUtils;

/**
 * Amazon AdView for use with Admob Mediation
 */
public class CustomAmazonAds implements CustomEventBanner, AdListener {

	// LOGGING
	static final  String TAG = CustomAmazonAds.class.getSimpleName();
	
	// TESTING CONFIGS -- set these in your Application.onCreate()
	public static boolean enableTest = false;
	/**
	 * Both flags are read on every requestBannerAd, so a change applies from the next request.
	 */
	public static boolean enableLog = false;
	
	// Admob data
	CustomEventBannerListener mListener;

	// Amazon Ad data
	AdLayout mAdLayout;

	@Override
	public void requestBannerAd(CustomEventBannerListener listener, Activity activity, String label, String serverParameter, 
			AdSize adSize, MediationAdRequest request, Object customEventExtra) {

		// A null or empty key fails before mListener is stored, so this listener gets no Amazon
		// callbacks.
		if (TextUtils.isEmpty(serverParameter)) {
			Log.d(TAG, "On Admob mediation page, be sure to set Amazon Application ID as Parameter");
			listener.onFailedToReceiveAd();
			return;
		}

		mListener = listener;

		// Amazon Ad prep
		AdRegistration.setAppKey(serverParameter);
		AdRegistration.enableLogging(enableLog);
		AdRegistration.enableTesting(enableTest);
		
		// The layout is kept across requests on this instance, and only the listener is rebound.
		if (mAdLayout == null) {
			mAdLayout = new AdLayout(activity);
			mAdLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			mAdLayout.setTimeout(10000); // 10 seconds
		}
		mAdLayout.setListener(this);

		// Generate ad request
		mAdLayout.loadAd(AmazonAdUtils.getDefaultOptions());
	}

	@Override
	public void onAdCollapsed(AdLayout adView) {
		Log.d(TAG, "Custom Amazon Ad onAdCollapsed");
		if (mListener != null) {
			mListener.onDismissScreen();
		}
	}

	@Override
	public void onAdExpanded(AdLayout adView) {
		Log.d(TAG, "Custom Amazon Ad onAdExpanded");
		if (mListener != null) {
			mListener.onClick();
			mListener.onPresentScreen();
		}
	}

	@Override
	public void onAdFailedToLoad(AdLayout adView, AdError error) {
		Log.d(TAG, "Custom Amazon Ad onAdFailedToLoad " + error.getCode() + ": " + error.getMessage());
		if (mListener != null) {
			mListener.onFailedToReceiveAd();
		}
	}

	@Override
	public void onAdLoaded(AdLayout adView, AdProperties property) {
		Log.d(TAG, "Custom Amazon Ad onAdLoaded");
		if (mListener != null) {
			mListener.onReceivedAd(mAdLayout);
		}
	}

	@Override
	public void destroy() {
		Log.d(TAG, "Ad destroy from Admob");
		if (mAdLayout != null) {
			mAdLayout.destroy();
			// Clearing the field lets the next request build a fresh layout through the null
			// check.
			mAdLayout = null;
		}
		
		if (mListener != null) {
			mListener = null;
		}
	}
}
