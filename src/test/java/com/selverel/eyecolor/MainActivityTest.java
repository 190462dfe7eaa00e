package com.selverel.eyecolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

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
}
