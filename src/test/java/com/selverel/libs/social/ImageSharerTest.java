package com.selverel.libs.social;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.selverel.eyecolor.NewPhotoTest;
import com.selverel.utils.AppKeys;

/** sharing when the screen has no picture to give */
@RunWith(RobolectricTestRunner.class)
public class ImageSharerTest {
	Activity mActivity;

	@Before
	public void start() {
		AppKeys.setContext(RuntimeEnvironment.getApplication());
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void emailWithoutAPictureSendsNothing() {
		// a mail app is installed
		NewPhotoTest.hostApp(new Intent(Intent.ACTION_SEND).setType("plain/text"));

		new ImageSharer("Test", mActivity, new ImageSharer.Delegate() {
			@Override
			public Bitmap getShareBitmap(ImageSharer sharer) {
				return null;
			}

			@Override
			public ArrayList<Bitmap> getShareBitmaps(ImageSharer sharer) {
				return null;
			}
		}).email("Subject", "Body");
		assertNull(shadowOf(mActivity).getNextStartedActivity());
	}

	@Test
	public void betaFacebookWithoutAPicturePostsNothing() {
		com.selverel.libs.social.beta.ImageSharer sharer = new com.selverel.libs.social.beta.ImageSharer("Test", mActivity,
				new com.selverel.libs.social.beta.ImageSharer.Delegate() {
					@Override
					public boolean shouldDoGoal(com.selverel.libs.social.beta.ImageSharer sharer, List<java.io.File> images) {
						return true;
					}

					@Override
					public List<Bitmap> getShareBitmaps(com.selverel.libs.social.beta.ImageSharer sharer) {
						return new ArrayList<Bitmap>();
					}
				});
		sharer.facebook("Hello");
		assertNull(sharer.getGoal());
	}
}
