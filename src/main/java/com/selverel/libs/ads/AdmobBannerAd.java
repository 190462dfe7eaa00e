package com.selverel.libs.ads;

import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.selverel.libs.signal.SignalActivity;
import com.selverel.libs.signal.SignalManager;

/**
 * An Admob banner. It loads only on refreshAd(), and follows the activity's pause, resume and destroy.
 */
public class AdmobBannerAd implements SignalManager.SignalListener
{
	static final String TAG = AdmobBannerAd.class.getSimpleName();
	private AdView mAdView;
	private AdRequest mAdRequest;
	private String mAdName;

	public AdmobBannerAd(SignalActivity activity, String adUnitId, String adName, AdSize adSize,
			AdRequest request)
	{
		mAdView = new AdView(activity);
		mAdView.setAdUnitId(adUnitId);
		mAdView.setAdSize((adSize == null) ? AdSize.SMART_BANNER : adSize);
		mAdRequest = (request == null) ? AdmobUtils.getDefaultRequest() : request;
		mAdName = TextUtils.isEmpty(adName) ? "unspecified" : adName;

		setupAdListener();
		activity.getSignals().registerAll(this);
	}

	private void setupAdListener()
	{
		mAdView.setAdListener(new AdListener()
		{
			@Override
			public void onAdLoaded()
			{
				Log.d(TAG, "Admob Banner loaded (" + mAdName + ")");
			}

			@Override
			public void onAdFailedToLoad(int error)
			{
				Log.d(TAG, "Admob Banner failed to load " + AdmobUtils.getErrorReason(error)
						+ " (" + mAdName + ")");
			}
		});
	}

	public AdView getAdView()
	{
		return mAdView;
	}

	public void refreshAd()
	{
		mAdView.loadAd(mAdRequest);
	}

	@Override
	public void onSignal(Object signaler, Comparable<?> signal, Object[] details)
	{
		if (signal.equals("onPause"))
		{
			mAdView.pause();
		}
		else if (signal.equals("onResume"))
		{
			mAdView.resume();
		}
		else if (signal.equals("onDestroy-pre"))
		{
			mAdView.destroy();
		}
	}
}
