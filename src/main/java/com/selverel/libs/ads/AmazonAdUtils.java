/*
 * Sets up Amazon banner ads inside a given container. The first successful setupAds call registers
 * the app key from AppKeys and sets a static flag shared by all callers. The logging and testing
 * switches work only after that.
 */
package com.selverel.libs.ads;

import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.AdTargetingOptions;
import com.selverel.libs.signal.SignalActivity;
import com.selverel.utils.AppKeys;

public class AmazonAdUtils
{
	static final String TAG = AmazonAdUtils.class.getSimpleName();
	/**
	 * Process-wide flag. It stays false if the app id is missing, so each later setupAds call
	 * retries registration.
	 */
	private static boolean initialized = false;

	public static AmazonBannerAd setupAds(SignalActivity activity, int containerId)
	{
		ViewGroup container = (ViewGroup) activity.findViewById(containerId);
		return setupAds(activity, container);
	}

	public static AmazonBannerAd setupAds(SignalActivity activity, ViewGroup container)
	{
		return setupAds(activity, container, null, null, null);
	}

	public static AmazonBannerAd setupAds(SignalActivity activity, ViewGroup container,
			AdSize adSize, String adName, AdTargetingOptions adOptions)
	{
		// Without an app id no banner is created and null is returned, so callers must handle a
		// null result.
		if (initialized == false)
		{
			String appId = AppKeys.getShared().amazonAppId;
			if (TextUtils.isEmpty(appId))
			{
				Log.w(TAG, "Amazon app id is not set or specified");
				return null;
			}

			AdRegistration.setAppKey(appId);
			initialized = true;
		}

		AmazonBannerAd bannerAd = new AmazonBannerAd(activity, adName, adSize, adOptions);

		// The banner fills the container's width and takes only the height it needs.
		ViewGroup.LayoutParams adViewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		container.addView(bannerAd.getAdView(), adViewParams);

		// load the ad after making it visible
		bannerAd.refreshAd();
		return bannerAd;
	}

	public static void enableLogging(boolean logging)
	{
		// Before initialization the request is only logged as an error and then dropped.
		if (!initialized)
		{
			Log.e(TAG, "Please initialize first by calling setupAds(...)");
		}
		else
		{
			AdRegistration.enableLogging(logging);
		}
	}

	public static void enableTesting(boolean testing)
	{
		if (!initialized)
		{
			Log.e(TAG, "Please initialize first by calling setupAds(...)");
		}
		else
		{
			AdRegistration.enableTesting(testing);
		}
	}

	/**
	 * Returns a new options object on each call, so changes made by one caller do not affect
	 * another.
	 */
	public static AdTargetingOptions getDefaultOptions()
	{
		return new AdTargetingOptions();
	}
}
