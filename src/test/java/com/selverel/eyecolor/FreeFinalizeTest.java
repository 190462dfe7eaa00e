package com.selverel.eyecolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

/** Finalize in the free build (the base Application's keys): its banner, and the interstitial, none of which has an ad */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppLauncher.SCREEN, application = com.selverel.eyecolor.Application.class)
public class FreeFinalizeTest {

	static ArrayList<String> logs(String tag) {
		ArrayList<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	static void assertBanner(ViewGroup container) {
		assertEquals(View.VISIBLE, container.getVisibility());
		assertTrue(container.getChildAt(0) instanceof AdView);
	}

	@Test
	public void finalizeShowsItsBannerAndFallsBackToChartboostWithoutAnAd() {
		MainActivity activity = AppLauncher.start(MainActivity.class);

		// both banners were asked for an ad as the splash faded out
		assertEquals("[Admob Banner failed to load No fill (unspecified), Admob Banner failed to load No fill (unspecified)]", logs("AdmobBannerAd").toString());
		assertBanner(activity.mAdmobContainerMain);
		assertEquals(View.GONE, activity.mAdmobContainerFinalize.getVisibility());

		ShadowLog.clear();
		activity.mMainMenuContainer.getChildAt(3).performClick(); // Finalize
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainActivity.State.FINALIZE, activity.mCurState);
		assertEquals("[Back, Save, Share, Compare]", AppLauncher.texts(activity.mFinalizeMenuContainer).toString());
		assertBanner(activity.mAdmobContainerFinalize);
		assertEquals(View.GONE, activity.mAdmobContainerMain.getVisibility());
		// the interstitial has no ad, so Chartboost is asked at its location, and has none either
		assertTrue(logs("ChartBoostUtils").contains("Failed to Load Interstitial for location: Finalize Clicked"));
		assertNull(shadowOf(activity).getNextStartedActivity());

		activity.onBackPressed();
		assertEquals(MainActivity.State.MAIN, activity.mCurState);
		assertBanner(activity.mAdmobContainerMain);
		assertEquals(View.GONE, activity.mAdmobContainerFinalize.getVisibility());
	}
}
