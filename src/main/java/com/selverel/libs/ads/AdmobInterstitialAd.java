/*
 * Wraps a single AdMob interstitial so it is loaded up front, reloaded after each close and shown
 * at most once per minute. The constructor sets the ad unit, request and display name, attaches
 * the listener, registers for the activity's signals and starts the first load. Callers then use
 * showInterstitial, which either shows a ready ad or triggers a load.
 */
package com.selverel.libs.ads;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.selverel.libs.signal.SignalActivity;
import com.selverel.libs.signal.SignalManager;

public class AdmobInterstitialAd implements SignalManager.SignalListener
{
	static final String TAG = AdmobInterstitialAd.class.getSimpleName();
	private InterstitialAd mAdObject;
	private AdRequest mAdRequest;
	private String mAdName;
	/**
	 * Uptime in milliseconds of the last show; -1 means the ad has never been shown.
	 */
	private long mLastShowTime;
	private long mMinWaitTime;
	private boolean mShowLog;

	public AdmobInterstitialAd(SignalActivity activity, String adId)
	{
		this(activity, adId, "unspecified", null);
	}

	public AdmobInterstitialAd(SignalActivity activity, String adId, String adName)
	{
		this(activity, adId, adName, null);
	}

	public AdmobInterstitialAd(SignalActivity activity, String adUnitId, String adName,
			AdRequest request)
	{
		mAdObject = new InterstitialAd(activity);
		mAdObject.setAdUnitId(adUnitId);
		// A null request falls back to the shared default request. An empty name becomes
		// unspecified, which appears only in log lines.
		mAdRequest = (request == null) ? AdmobUtils.getDefaultRequest() : request;
		mAdName = TextUtils.isEmpty(adName) ? "unspecified" : adName;
		mLastShowTime = -1;
		mMinWaitTime = 60000; // 60s
		mShowLog = false;

		setupAdListener();
		activity.getSignals().registerAll(this);

		loadInterstitial();
	}

	private void setupAdListener()
	{
		AdListener listener = new AdListener()
		{
			@Override
			public void onAdLoaded()
			{
				if (mShowLog)
					Log.d(TAG, "Admob Interstitial loaded (" + mAdName + ")");
			}

			@Override
			public void onAdFailedToLoad(int error)
			{
				if (mShowLog)
					Log.d(TAG, "Admob Interstitial failed to load "
							+ AdmobUtils.getErrorReason(error) + " (" + mAdName + ")");
			}

			@Override
			public void onAdOpened()
			{
				if (mShowLog)
					Log.d(TAG, "Admob Interstitial opened (" + mAdName + ")");
			}

			@Override
			public void onAdClosed()
			{
				if (mShowLog)
					Log.d(TAG, "Admob Interstitial closed (" + mAdName + ")");

				// Preload the next interstitial.
				loadInterstitial();
			}

			@Override
			public void onAdLeftApplication()
			{
				if (mShowLog)
					Log.d(TAG, "Admob Interstitial caused to leave app (" + mAdName + ")");
			}
		};
		mAdObject.setAdListener(listener);
	}

	/**
	 * Returns true only when an ad was actually shown. A loaded ad is held back unless more than
	 * 60000 ms have passed since the last show. On the first call diff is now + 1, so at an uptime
	 * of 30000 diff is 30001 and nothing is shown. If no ad is loaded, a load is requested and
	 * false is returned.
	 */
	public boolean showInterstitial()
	{
		boolean shown = false;

		if (mAdObject.isLoaded())
		{
			long now = SystemClock.uptimeMillis();
			long diff = now - mLastShowTime;

			if (diff > mMinWaitTime)
			{
				mAdObject.show();
				mLastShowTime = now;
				shown = true;
			}
		}
		else
		{
			if (mShowLog)
				Log.d(TAG, "Admob Interstitial hasn't been loaded");
			loadInterstitial();
		}

		return shown;
	}

	/**
	 * Does nothing if an ad is already loaded, so the calls from showInterstitial and onAdClosed
	 * never replace a ready ad.
	 */
	public void loadInterstitial()
	{
		if (mAdObject.isLoaded())
		{
			if (mShowLog)
				Log.d(TAG, "Admob Interstitial already loaded");
		}
		else
			mAdObject.loadAd(mAdRequest);
	}

	public void setAdName(String adName)
	{
		mAdName = adName;
	}

	public void enableLog()
	{
		mShowLog = true;
	}

	/**
	 * The body is empty, so signals delivered through the registration in the constructor are
	 * ignored.
	 */
	@Override
	public void onSignal(Object signaler, Comparable<?> signal, Object[] details)
	{
	}
}
