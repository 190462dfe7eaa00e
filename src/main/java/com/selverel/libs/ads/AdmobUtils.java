/*
 * Static helpers that build AdMob banner and interstitial objects for a SignalActivity from
 * configured ad unit ids, plus request and error-code helpers. The short overloads read the first
 * id from AppKeys.getShared(), resolve a container view by id if needed, and funnel into the
 * five-argument createBannerAd. setupBannerAd wraps that and then calls refreshAd. A missing or
 * empty id yields null rather than an exception, so callers must null-check the result. The public
 * static disableTesting flag is shared state, read whenever a default request is built.
 */
package com.selverel.libs.ads;

import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.selverel.libs.signal.SignalActivity;
import com.selverel.utils.AppKeys;

public class AdmobUtils
{
	static final String TAG = AdmobUtils.class.getSimpleName();
	/**
	 * Defaults to false, so test devices are added to default requests until a caller sets this
	 * before building them.
	 */
	public static boolean disableTesting = false;

	/**
	 * Uses only the first configured banner id: with ids {a, b} it picks a and logs a warning. A
	 * null or empty array leaves adId null, which the final overload turns into a null result.
	 */
	public static AdmobBannerAd createBannerAd(SignalActivity activity, int containerId)
	{
		String adId = null;
		String[] adIds = AppKeys.getShared().admobBannerIds;
		if (adIds != null && adIds.length > 0)
		{
			adId = adIds[0];
			if (adIds.length > 1)
				Log.w(TAG, "You have specified more than one admob banner ids");
		}
		return createBannerAd(activity, containerId, adId);
	}

	public static AdmobBannerAd createBannerAd(SignalActivity activity, ViewGroup container)
	{
		String adId = null;
		String[] adIds = AppKeys.getShared().admobBannerIds;
		if (adIds != null && adIds.length > 0)
		{
			adId = adIds[0];
			if (adIds.length > 1)
				Log.w(TAG, "You have specified more than one admob banner ids");
		}
		return createBannerAd(activity, container, adId);
	}

	public static AdmobBannerAd createBannerAd(SignalActivity activity, int containerId, String adId)
	{
		// The view found here must be a non-null ViewGroup, because the ad view is added to it
		// whenever adId is non-empty.
		ViewGroup container = (ViewGroup) activity.findViewById(containerId);
		return createBannerAd(activity, container, adId);
	}

	public static AdmobBannerAd createBannerAd(SignalActivity activity, ViewGroup container, String adId)
	{
		return createBannerAd(activity, container, adId, null, null);
	}

	public static AdmobBannerAd createBannerAd(SignalActivity activity, ViewGroup container,
			String adId, AdSize adSize, AdRequest request)
	{
		AdmobBannerAd bannerAd = null;
		// TextUtils.isEmpty covers both null and zero-length ids, so both return null without
		// touching the container.
		if ( TextUtils.isEmpty(adId))
		{
			Log.w(TAG, "Cannot create admob ad because ad unit id is not provided");
		}
		else
		{
			bannerAd = new AdmobBannerAd(activity, adId, "", adSize, request);
			// The ad view is attached here but no ad is requested; setupBannerAd is the variant
			// that also calls refreshAd.
			container.addView(bannerAd.getAdView());
		}
		return bannerAd;
	}

	public static AdmobBannerAd setupBannerAd(SignalActivity activity, int containerId)
	{
		String adId = null;
		String[] adIds = AppKeys.getShared().admobBannerIds;
		if (adIds != null && adIds.length > 0)
		{
			adId = adIds[0];
			if (adIds.length > 1)
				Log.w(TAG, "You have specified more than one admob banner ids");
		}
		return setupBannerAd(activity, containerId, adId);
	}

	public static AdmobBannerAd setupBannerAd(SignalActivity activity, ViewGroup container)
	{
		String adId = null;
		String[] adIds = AppKeys.getShared().admobBannerIds;
		if (adIds != null && adIds.length > 0)
		{
			adId = adIds[0];
			if (adIds.length > 1)
				Log.w(TAG, "You have specified more than one admob banner ids");
		}
		return setupBannerAd(activity, container, adId);
	}

	public static AdmobBannerAd setupBannerAd(SignalActivity activity, int containerId, String adId)
	{
		ViewGroup container = (ViewGroup) activity.findViewById(containerId);
		return setupBannerAd(activity, container, adId);
	}

	public static AdmobBannerAd setupBannerAd(SignalActivity activity, ViewGroup container,
			String adId)
	{
		return setupBannerAd(activity, container, adId, null, null);
	}

	public static AdmobBannerAd setupBannerAd(SignalActivity activity, ViewGroup container,
			String adId, AdSize adSize, AdRequest request)
	{
		AdmobBannerAd bannerAd = createBannerAd(activity, container, adId, adSize, request);
		// The banner is null only when no id was available, so the refresh is skipped in that
		// case.
		if (bannerAd != null)
			bannerAd.refreshAd();
		return bannerAd;
	}

	/**
	 * Same first-id selection as the banner overloads, but reads admobInterstitialIds.
	 */
	public static AdmobInterstitialAd setupInterstitia(SignalActivity activity)
	{
		String adId = null;
		String[] adIds = AppKeys.getShared().admobInterstitialIds;
		if (adIds != null && adIds.length > 0)
		{
			adId = adIds[0];
			if (adIds.length > 1)
				Log.w(TAG, "You have specified more than one admob interstitial ids");
		}
		return setupInterstitia(activity, adId);
	}

	public static AdmobInterstitialAd setupInterstitia(SignalActivity activity, String adId)
	{
		AdmobInterstitialAd interstitialAd = null;
		if ( TextUtils.isEmpty(adId))
		{
			Log.w(TAG, "Cannot create admob ad because ad unit id is not provided");
		}
		else
		{
			interstitialAd = new AdmobInterstitialAd(activity, adId);
		}
		return interstitialAd;
	}

	/**
	 * Builds a request that carries the known test devices unless disableTesting is set.
	 */
	public static AdRequest getDefaultRequest()
	{
		AdRequest.Builder requestBuilder = new AdRequest.Builder();
		addTestDevices(requestBuilder);
		return requestBuilder.build();
	}

	public static void addTestDevices(AdRequest.Builder requestBuilder)
	{
		if (!disableTesting)
		{
			// Known test devices
			requestBuilder.addTestDevice("8A63DC6437621149BF8805E777A1E9B9");
			requestBuilder.addTestDevice("E6597B122B51975163C9F4741C3263E7");
			requestBuilder.addTestDevice("C0E028DD9FE1C58A60CED80E190EF63E");
			requestBuilder.addTestDevice("B0E11D3CAB6E9A5E43D79F67B55C3F44");
			requestBuilder.addTestDevice("F94C3F7BF5B64DEE7440100D01A491C2");
			requestBuilder.addTestDevice("FB8EDE7E07FA5349971C664353FA33D1");
			requestBuilder.addTestDevice("BDF92CEEC61967E3D1032E4C7C40140A");
		}
	}

	/**
	 * Maps the four listed AdRequest error codes to short labels; any other value yields
	 * "unknown".
	 */
	public static String getErrorReason(int error)
	{
		String errorReason;
		switch (error)
		{
		case AdRequest.ERROR_CODE_INTERNAL_ERROR:
			errorReason = "Internal error";
			break;
		case AdRequest.ERROR_CODE_INVALID_REQUEST:
			errorReason = "Invalid request";
			break;
		case AdRequest.ERROR_CODE_NETWORK_ERROR:
			errorReason = "Network Error";
			break;
		case AdRequest.ERROR_CODE_NO_FILL:
			errorReason = "No fill";
			break;
		default:
			errorReason = "unknown";
			break;
		}
		return errorReason;
	}
}
