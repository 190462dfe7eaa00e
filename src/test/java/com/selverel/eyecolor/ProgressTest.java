package com.selverel.eyecolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.selverel.eyecolor.base.R;
import com.selverel.eyecolor.widgets.EyeBitmapView;
import com.selverel.math.Vector2D;

/** the progress kept when Android saves the activity's state and creates it again */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppLauncher.SCREEN)
public class ProgressTest {

	/** as AppLauncher.start, with the controller */
	static ActivityController<? extends MainActivity> start(Bundle state) {
		AppLauncher.sign();
		ActivityController<com.selverel.eyecolor.pro.MainActivity> controller = Robolectric.buildActivity(com.selverel.eyecolor.pro.MainActivity.class);
		return showUntilReady(state == null ? controller.setup() : controller.setup(state));
	}

	static <T extends MainActivity> ActivityController<T> showUntilReady(ActivityController<T> controller) {
		MainActivity activity = controller.get();
		for (long t = 0; t < 20000 && (!activity.mActivityReady || activity.mLogoView.getParent() != null); t += AppLauncher.FRAME_MS) {
			AppLauncher.frame(activity.getWindow().getDecorView());
		}
		assertTrue(activity.mActivityReady);
		return controller;
	}

	static EyeBitmapView eyes(MainActivity activity) {
		return (EyeBitmapView)activity.mEyeView.findViewById(R.id.eye_bitmap_view);
	}

	/** a brighter, more contrasted photo with moved points, ocean left, sky right and mode right */
	static ActivityController<? extends MainActivity> startWithProgress() {
		ActivityController<? extends MainActivity> controller = start(null);
		MainActivity activity = controller.get();
		for (int mode = 1; mode <= 2; mode++) {
			activity.mMainMenuContainer.getChildAt(2).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(mode);
			FinalizeTest.chooseBlue(activity, mode == 1 ? "ocean" : "sky");
		}
		activity.onBrightnessChanged(activity.mAdjustView, 0.2f);
		activity.onContrastChanged(activity.mAdjustView, 1.5f);
		activity.mCurrentModel.shiftAllPoints(7, -3);
		return controller;
	}

	@Test
	public void aRecreatedActivityGetsItsProgressBack() {
		ActivityController<? extends MainActivity> controller = startWithProgress();
		MainActivity before = controller.get();
		Bitmap photo = before.mCurrentModel.getBitmap().copy(Bitmap.Config.ARGB_8888, false);
		Vector2D[] left = before.mCurrentModel.getEyePoints(true);

		MainActivity after = showUntilReady(controller.recreate()).get();
		assertNotSame(before, after);
		assertTrue(after.mCurrentModel.getBitmap().sameAs(photo));
		assertEquals(0.2f, after.mCurrentModel.getBrightness(), 0f);
		assertEquals(1.5f, after.mCurrentModel.getContrast(), 0f);
		assertEquals(left[0].x, after.mCurrentModel.getEyePoints(true)[0].x, 0f);
		assertEquals(left[3].y, after.mCurrentModel.getEyePoints(true)[3].y, 0f);
		assertEquals(EyeBitmapView.Mode.RIGHT, eyes(after).getMode());
		assertEquals("asset://EyeStyles/Blue/ocean.png", eyes(after).getEye(true).bmpPath);
		assertEquals("asset://EyeStyles/Blue/sky.png", eyes(after).getEye(false).bmpPath);
	}

	@Test
	public void progressOlderThanADayIsNotRestored() {
		ActivityController<? extends MainActivity> controller = startWithProgress();
		Bundle state = new Bundle();
		controller.pause().saveInstanceState(state).stop().destroy();
		assertTrue(state.getBoolean(MainActivity.INSTANCE_STATE_PROGRESS_SAVED));
		state.putLong(MainActivity.INSTANCE_STATE_PROGRESS_TIMESTAMP, System.currentTimeMillis() - 86400000L - 1000);

		MainActivity activity = start(state).get();
		assertEquals(0f, activity.mCurrentModel.getBrightness(), 0f);
		assertEquals(150f, activity.mCurrentModel.getEyePoints(true)[0].x, 0.01f);
		assertEquals(EyeBitmapView.Mode.BOTH, eyes(activity).getMode());
		assertNull(eyes(activity).getEye(true).bmpPath);
	}
}
