package com.selverel.libs.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.facebook.Session;
import com.selverel.utils.AppKeys;

/** the Facebook helpers the app's screens don't reach; the stand-in SDK answers */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FacebookHelperTest {
	Activity mActivity;

	/** signed in, with the permission for the user's own photos */
	@Before
	public void signIn() {
		AppKeys.setContext(RuntimeEnvironment.getApplication());
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		Session.openActiveSession(mActivity, true, new Session.OpenRequest(mActivity).setPermissions(Arrays.asList("user_photos")));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void getPictureOldAsksForFriendsPhotosThenOpensTheFriendPicker() {
		FacebookHelper.getPictureOld(mActivity);
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

		assertTrue(Session.getActiveSession().getPermissions().contains("friends_photos"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(FriendPickerActivity.class.getName(), shadowOf(mActivity).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void postImageTaskUploadsAnImageFile() throws Exception {
		File file = new File(mActivity.getFilesDir(), "photo.png");
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		PostImageTask task = new PostImageTask(null, mActivity, null);
		task.postImageFile = file;
		// the task's upload, here on this thread
		task.doInBackground();

		assertEquals("Image posted to Facebook", ShadowToast.getTextOfLatestToast());
		File posted = new File(mActivity.getFilesDir(), "facebook/me/photos/1.png");
		assertTrue(posted.exists());
		FileInputStream in = new FileInputStream(posted);
		assertEquals(400, BitmapFactory.decodeStream(in).getHeight());
		in.close();
	}
}
