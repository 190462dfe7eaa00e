package com.selverel.libs.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.graphics.Bitmap;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapViewTest {

	@Test
	public void rotatesAndScalesDownItsBitmap() throws Exception {
		BitmapView view = new BitmapView(Robolectric.setupActivity(Activity.class));
		view.setBitmap(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));
		assertTrue(view.rotateFace());
		assertEquals(20, view.getBitmap().getWidth());
		assertEquals(40, view.getBitmap().getHeight());
		view.scaleDown(2);
		assertEquals(10, view.getBitmap().getWidth());
		assertEquals(20, view.getBitmap().getHeight());
	}

	@Test
	public void doesNotFreezeBeforeLayout() {
		BitmapView view = new BitmapView(Robolectric.setupActivity(Activity.class));
		view.setBitmap(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));
		view.freezeDisplay();
		assertFalse(view.isFrozen());
	}
}
