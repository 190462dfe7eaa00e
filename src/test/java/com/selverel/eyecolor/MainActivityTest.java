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

import android.app.AlertDialog;
import android.os.Looper;

import com.selverel.math.Vector2D;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppLauncher.SCREEN)
public class MainActivityTest {

	@Test
	public void startsToTheMainScreenWithModel0AndItsEyePoints() {
		MainActivity activity = AppLauncher.start(com.selverel.eyecolor.pro.MainActivity.class);

		assertTrue(activity.mActivityReady);
		assertNull(activity.mLogoView.getParent());
		assertEquals(480, activity.mCurrentModel.getBitmap().getWidth());
		assertEquals(640, activity.mCurrentModel.getBitmap().getHeight());
		// as Models.plist gives them for model0
		Vector2D[] left = activity.mCurrentModel.getEyePoints(true);
		assertEquals(150f, left[0].x, 0.01f);
		assertEquals(262f, left[1].y, 0.01f);
		assertEquals(290f, activity.mCurrentModel.getEyeCenter(false).x, 0.01f);
		assertEquals(16f, activity.mCurrentModel.getEyeRadius(false), 0.01f);
		assertEquals("[New Photo, Adjust, Mode, Finalize, Clear, Compare]", AppLauncher.texts(activity.mMainMenuContainer).toString());
	}

	@Test
	public void backOnTheMainScreenAsksBeforeLeaving() {
		MainActivity activity = AppLauncher.start(com.selverel.eyecolor.pro.MainActivity.class);

		activity.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to exit?", shadowOf(ask).getMessage());
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
