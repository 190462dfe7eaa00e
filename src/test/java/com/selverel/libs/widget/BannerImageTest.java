package com.selverel.libs.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

@RunWith(RobolectricTestRunner.class)
public class BannerImageTest {

	@Test
	public void animatesADrawableStartedBeforeItIsShown() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		AnimationDrawable animation = new AnimationDrawable();
		for (int i = 0; i < 2; i++)
			animation.addFrame(new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888)), 100);
		BannerImage image = new BannerImage(activity);
		image.setImageDrawable(animation);
		animation.start();

		activity.setContentView(image);
		shadowOf(Looper.getMainLooper()).idleFor(150, TimeUnit.MILLISECONDS);
		assertEquals(animation.getFrame(1), animation.getCurrent());
	}
}
