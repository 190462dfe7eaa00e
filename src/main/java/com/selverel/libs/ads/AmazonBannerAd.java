/*
 * Wraps an Amazon AdLayout banner with throttled reloads and cleanup tied to a SignalActivity.
 * Each successful load posts mRefreshTask on the view to call refreshAd again 30 seconds later.
 * refreshAd loads only when more than mMinRefreshWaitTime has passed since the last load. The
 * instance registers for all of the activity's signals and, on "onDestroy-pre", cancels the
 * pending refresh and destroys the view.
 */
package com.selverel.libs.ads;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.AdTargetingOptions;
import com.selverel.libs.signal.SignalActivity;
import com.selverel.libs.signal.SignalManager;

public class AmazonBannerAd implements SignalManager.SignalListener
{
	static final String TAG = AmazonBannerAd.class.getSimpleName();
	private AdLayout mAdView;
	private AdTargetingOptions mAdOptions;
	private String mAdName;
	/**
	 * Throttle window in uptime milliseconds; 10000 by default and changeable through
	 * setMinRefreshWaitTime.
	 */
	private long mMinRefreshWaitTime;
	private long mLastRefreshTime;
	private boolean mShowLog;
	private Runnable mRefreshTask = new Runnable()
	{
		@Override
		public void run()
		{
			refreshAd();
		}
	};

	public AmazonBannerAd(SignalActivity activity, String adName, AdSize adSize,
			AdTargetingOptions adOptions)
	{
		adSize = (adSize == null) ? AdSize.SIZE_AUTO : adSize;
		mAdView = new AdLayout(activity, adSize);
		mAdView.setTimeout(10000);

		mAdOptions = (adOptions == null) ? AmazonAdUtils.getDefaultOptions() : adOptions;
		mAdName = TextUtils.isEmpty(adName) ? "unspecified" : adName;

		mMinRefreshWaitTime = 10000; // In milliseconds
		// A value of -1 makes the first diff equal uptime plus one, so the first refreshAd loads
		// once the device has been up longer than the wait time.
		mLastRefreshTime = -1;

		setupAdListener();
		activity.getSignals().registerAll(AmazonBannerAd.this);
	}

	private void setupAdListener()
	{
		AdListener listener = new AdListener()
		{

			// Each load schedules the next, giving a 30 second cycle; a failed load posts nothing,
			// so the cycle stops until refreshAd is called again.
			@Override
			public void onAdLoaded(AdLayout adLayout, AdProperties adProperties)
			{
				if (mShowLog)
					Log.d(TAG, "Amazon Banner Ad loaded (" + mAdName + ")");

				// Schedule refresh in 30s, on the UI thread
				mAdView.postDelayed(mRefreshTask, 30000);
			}

			@Override
			public void onAdFailedToLoad(AdLayout adLayout, AdError error)
			{
				if (mShowLog)
					Log.d(TAG,
							"Amazon Banner Ad failed to load " + error.getCode() + ": "
									+ error.getMessage() + " (" + mAdName + ")");
			}

			@Override
			public void onAdExpanded(AdLayout adLayout)
			{
				if (mShowLog)
					Log.d(TAG, "Amazon Banner Ad expanded (" + mAdName + ")");
			}

			@Override
			public void onAdCollapsed(AdLayout adLayout)
			{
				if (mShowLog)
					Log.d(TAG, "Amazon Banner Ad collapsed (" + mAdName + ")");
			}

		};
		mAdView.setListener(listener);
	}

	public AdLayout getAdView()
	{
		return mAdView;
	}

	public void setMinRefreshWaitTime(long minRefreshWaitTime)
	{
		mMinRefreshWaitTime = minRefreshWaitTime;
	}

	public void refreshAd()
	{
		// uptimeMillis only moves forward, so the throttle cannot be skewed by wall-clock changes.
		// For example, a last load at 50000 and a call at 58000 give a diff of 8000, which is not
		// above 10000, so nothing loads.
		long now = SystemClock.uptimeMillis();
		long diff = now - mLastRefreshTime;

		if (diff > mMinRefreshWaitTime)
		{
			mAdView.loadAd(mAdOptions);
			mLastRefreshTime = now;
		}
	}

	public void enableLog()
	{
		mShowLog = true;
	}

	@Override
	public void onSignal(Object signaler, Comparable<?> signal, Object[] details)
	{
		if (signal.equals("onDestroy-pre"))
		{
			// Removing the callback first keeps a queued refresh from calling loadAd on a
			// destroyed view.
			mAdView.removeCallbacks(mRefreshTask);
			mAdView.destroy();
		}
	}
}
