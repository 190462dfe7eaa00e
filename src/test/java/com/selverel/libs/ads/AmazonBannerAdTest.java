package com.selverel.libs.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import android.os.Looper;

import com.amazon.device.ads.AdListener;
import com.selverel.libs.signal.SignalActivity;

@RunWith(RobolectricTestRunner.class)
public class AmazonBannerAdTest {

	@Test
	public void aLoadedAdIsReloadedThirtySecondsLaterOnTheMainThread() {
		SignalActivity activity = Robolectric.buildActivity(SignalActivity.class).setup().get();
		AmazonBannerAd ad = new AmazonBannerAd(activity, "test", null, null);
		ad.enableLog();
		activity.setContentView(ad.getAdView());
		// the SDK reports a loaded ad; the stand-in's reload then finds none
		AdListener listener = ReflectionHelpers.getField(ad.getAdView(), "listener");
		listener.onAdLoaded(ad.getAdView(), null);
		shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(AmazonBannerAd.TAG);
		assertEquals("Amazon Banner Ad failed to load NO_FILL: No ad to show (test)", logs.get(logs.size() - 1).msg);
	}
}
