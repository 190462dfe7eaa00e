package com.selverel.eyecolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selverel.eyecolor.base.R;

/** The free build (the base Application's keys): premium eyes are locked and offer the pro app */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppLauncher.SCREEN, application = com.selverel.eyecolor.Application.class)
public class PremiumLockTest {
	static final String PRO_STORE_PAGE = "market://details?id=com.selverel.eyecolor.pro";
	static final int BROWN = 3; // the premium category of Products.plist
	static final int GOLD = 0xffffc61a; // Layout/goldenstar.png

	/** shows frames for ms */
	static void play(MainActivity activity, long ms) {
		for (long t = 0; t < ms; t += AppLauncher.FRAME_MS) {
			AppLauncher.frame(activity.getWindow().getDecorView());
		}
	}

	/** taps an eye category of the strip; returns the eye buttons that slide in */
	static ViewGroup openCategory(MainActivity activity, int index) {
		ViewGroup category = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.container_main)).getChildAt(index);
		((ViewGroup) category.getChildAt(1)).getChildAt(0).performClick();
		play(activity, 2000);
		ViewGroup options = (ViewGroup) activity.findViewById(R.id.container_secondary);
		for (int i = 1; i < options.getChildCount(); i++) {
			if (options.getChildAt(i).isShown()) {
				return (ViewGroup) ((ViewGroup) options.getChildAt(i)).getChildAt(0);
			}
		}
		throw new AssertionError("no eyes shown");
	}

	static void tap(View eye) {
		((ViewGroup) eye).getChildAt(0).performClick();
	}

	/** the colour the screen shows in the middle of a view */
	static int middle(MainActivity activity, View view) {
		Bitmap screen = AppLauncher.frame(activity.getWindow().getDecorView());
		int[] at = new int[2];
		view.getLocationInWindow(at);
		return screen.getPixel(at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
	}

	static boolean hasStar(MainActivity activity, View eye) {
		return middle(activity, eye) == GOLD;
	}

	static boolean noEyeChosen(MainActivity activity) {
		View[] selected = activity.mEyeView.getSelectedEyes();
		return selected.length == 1 && selected[0] instanceof TextView;
	}

	@Test
	public void premiumEyesShowAStarAndOfferTheProAppInTheStore() {
		MainActivity activity = AppLauncher.start(MainActivity.class);
		ViewGroup eyes = openCategory(activity, BROWN);

		assertEquals(2, eyes.getChildCount());
		assertTrue(hasStar(activity, eyes.getChildAt(0)) && hasStar(activity, eyes.getChildAt(1)));
		tap(eyes.getChildAt(0));
		assertEquals(View.VISIBLE, activity.mPremiumPopup.getVisibility());
		assertTrue(noEyeChosen(activity));
		assertEquals("[Get the Pro version to unlock all the premium styles., Get Pro, Not now]", AppLauncher.texts(activity.mPremiumPopup).toString());

		((ViewGroup) activity.mPremiumPopup.getChildAt(0)).getChildAt(1).performClick(); // Get Pro
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(PRO_STORE_PAGE, store.getDataString());
		assertEquals(View.GONE, activity.mPremiumPopup.getVisibility());
	}

	@Test
	public void freeEyesHaveNoStarAndAreChosen() {
		MainActivity activity = AppLauncher.start(MainActivity.class);
		ViewGroup eyes = openCategory(activity, 1); // BLUE

		assertFalse(hasStar(activity, eyes.getChildAt(0)));
		tap(eyes.getChildAt(0));
		assertEquals(View.GONE, activity.mPremiumPopup.getVisibility());
		assertFalse(noEyeChosen(activity));
	}

	@Test
	public void theStarButtonOpensThePopupAndBackClosesIt() {
		MainActivity activity = AppLauncher.start(MainActivity.class);
		View star = activity.findViewById(R.id.btn_premium);

		assertEquals(Color.WHITE, middle(activity, star)); // Layout/whitestar.png
		star.performClick();
		assertTrue(activity.mPremiumPopup.isShown());
		activity.onBackPressed();
		assertEquals(View.GONE, activity.mPremiumPopup.getVisibility());
		assertNull(ShadowAlertDialog.getLatestAlertDialog()); // Back went to the popup only, no exit question
	}

	@Test
	public void theDrawersUpgradeItemOpensTheProStorePage() {
		MainActivity activity = AppLauncher.start(MainActivity.class);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		play(activity, 1000);
		ViewGroup items = (ViewGroup) activity.findViewById(R.id.mp_main_list_container);

		assertTrue(activity.mModiPageDrawer.isDrawerOpen());
		assertEquals("[Upgrade]", AppLauncher.texts(items.getChildAt(0)).toString());
		items.getChildAt(0).performClick();
		assertEquals(PRO_STORE_PAGE, shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	@Config(application = com.selverel.eyecolor.pro.Application.class)
	public void theProAppHasNoLockStarPopupOrUpgrade() {
		MainActivity activity = AppLauncher.start(com.selverel.eyecolor.pro.MainActivity.class);
		ViewGroup eyes = openCategory(activity, BROWN);

		assertFalse(hasStar(activity, eyes.getChildAt(0)));
		tap(eyes.getChildAt(0));
		assertFalse(noEyeChosen(activity));
		assertEquals(View.GONE, activity.findViewById(R.id.btn_premium).getVisibility());
		assertNull(activity.findViewById(R.id.premium_popup));
		assertEquals("[Like us]", AppLauncher.texts(((ViewGroup) activity.findViewById(R.id.mp_main_list_container)).getChildAt(0)).toString());
	}
}
