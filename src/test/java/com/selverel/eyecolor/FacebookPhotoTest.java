package com.selverel.eyecolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.widget.GridView;
import android.widget.ListView;

import com.facebook.Session;
import com.facebook.widget.PickerFragment;
import com.selverel.libs.facebook.FriendPickerActivity;
import com.selverel.libs.facebook.PhotoPickerActivity;
import com.selverel.libs.facebook.R;

/** New Photo, then Facebook, from the app's start; the stand-in SDK answers from files/facebook/*.json */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppLauncher.SCREEN)
public class FacebookPhotoTest {
	MainActivity mActivity;
	IntentForResult mStarted;

	/** a new process, with no Facebook session yet */
	@Before
	public void start() {
		Session.setActiveSession(null);
		mActivity = AppLauncher.start(com.selverel.eyecolor.pro.MainActivity.class);
	}

	void graph(String path, String json) throws IOException {
		FileUtils.writeStringToFile(new File(mActivity.getFilesDir(), "facebook/" + path + ".json"), json, "UTF-8");
	}

	void chooseFacebook() {
		mActivity.mMainMenuContainer.getChildAt(0).performClick();
		ListView options = ShadowAlertDialog.getLatestAlertDialog().getListView();
		for (int i = 0; i < options.getCount(); i++) {
			if (options.getItemAtPosition(i).equals("Facebook")) {
				shadowOf(options).performItemClick(i);
			}
		}
		AppLauncher.frame(mActivity.getWindow().getDecorView());
	}

	/** the activity the app has started for a result, which must be of the given class */
	<T extends Activity> T started(Class<T> activityClass) {
		mStarted = shadowOf(mActivity).getNextStartedActivityForResult();
		assertEquals(activityClass.getName(), mStarted.intent.getComponent().getClassName());
		return Robolectric.buildActivity(activityClass, mStarted.intent).setup().get();
	}

	/** hands the finished activity's result back to the app */
	void finished(Activity activity) {
		assertTrue(activity.isFinishing());
		shadowOf(mActivity).receiveResult(mStarted.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
	}

	/** plays the friend picker: "me" is tapped once the stand-in has answered who that is */
	void pickMe() throws Exception {
		final FriendPickerActivity picker = started(FriendPickerActivity.class);
		FinalizeTest.playUntil(mActivity, () -> ReflectionHelpers.getField(picker, "meUser") != null);
		picker.findViewById(R.id.meLayout).performClick();
		finished(picker);
	}

	/** the photo picker the app starts, once it has its photos or has given up */
	Activity photoPicker() throws Exception {
		final Activity picker = started(PhotoPickerActivity.class);
		final GridView grid = (GridView) picker.findViewById(R.id.gridView1);
		FinalizeTest.playUntil(mActivity, () -> picker.isFinishing() || grid.getAdapter() != null);
		return picker;
	}

	@Test
	public void meOpensTheProfileAlbumAndTheChosenPhotoGoesToFaceDetection() throws Exception {
		File photo = new File(mActivity.getFilesDir(), "profile.png");
		Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff806050);
		FileOutputStream out = new FileOutputStream(photo);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		graph("me", "{\"id\":\"42\",\"name\":\"Me\",\"gender\":\"female\"}");
		graph("42/albums", "{\"data\":[{\"id\":\"7\",\"name\":\"Wall Photos\",\"type\":\"wall\"},"
				+ "{\"id\":\"8\",\"name\":\"Profile Pictures\",\"type\":\"profile\"}]}");
		graph("8/photos", "{\"data\":[{\"source\":\"" + photo.toURI() + "\",\"picture\":\"" + photo.toURI() + "\"}]}");

		chooseFacebook();
		assertTrue(Session.getActiveSession().getPermissions().contains("user_photos"));
		pickMe();
		final Activity picker = photoPicker();
		GridView grid = (GridView) picker.findViewById(R.id.gridView1);
		assertEquals(1, grid.getCount());
		shadowOf(grid).populateItems();
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		FinalizeTest.playUntil(mActivity, () -> picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

		finished(picker);
		assertEquals(300, mActivity.mCurrentModel.getBitmap().getWidth());
		assertEquals(400, mActivity.mCurrentModel.getBitmap().getHeight());
		assertTrue(mActivity.mLoadingView.isLoading());
	}

	@Test
	public void withoutProfilePhotosAToastSaysSoAndTheFriendPickerComesBack() throws Exception {
		graph("me", "{\"id\":\"42\",\"name\":\"Me\"}");
		graph("42/albums", "{\"data\":[{\"id\":\"7\",\"name\":\"Wall Photos\",\"type\":\"wall\"}]}");

		chooseFacebook();
		pickMe();
		Activity picker = photoPicker();
		assertEquals("No profile pictures found", ShadowToast.getTextOfLatestToast());

		finished(picker);
		AppLauncher.frame(mActivity.getWindow().getDecorView());
		started(FriendPickerActivity.class);
	}

	@Test
	public void withoutAConnectionTheNoInternetDialogShows() {
		ConnectivityManager connectivity = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);

		chooseFacebook();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No Internet connection", shadowOf(dialog).getTitle());
		assertNull(shadowOf(mActivity).getNextStartedActivity());
	}

	@Test
	public void aDeselectedFriendKeepsThePickerOpenAndAPhotoWithoutAThumbnailIsLeftOut() throws Exception {
		File photo = new File(mActivity.getFilesDir(), "profile.png");
		graph("me", "{\"id\":\"42\",\"name\":\"Me\"}");
		graph("42/albums", "{\"data\":[{\"id\":\"8\",\"name\":\"Profile Pictures\",\"type\":\"profile\"}]}");
		graph("8/photos", "{\"data\":[{\"source\":\"" + photo.toURI() + "\"},"
				+ "{\"source\":\"" + photo.toURI() + "\",\"picture\":\"" + photo.toURI() + "\"}]}");

		chooseFacebook();
		final FriendPickerActivity picker = started(FriendPickerActivity.class);
		FinalizeTest.playUntil(mActivity, () -> ReflectionHelpers.getField(picker, "meUser") != null);
		// the friend list reports a selection change, with nobody selected
		Object fragment = ReflectionHelpers.getField(picker, "friendPickerFragment");
		PickerFragment.OnSelectionChangedListener listener = ReflectionHelpers.getField(fragment, "onSelectionChangedListener");
		listener.onSelectionChanged((PickerFragment<?>) fragment);
		assertFalse(picker.isFinishing());

		picker.findViewById(R.id.meLayout).performClick();
		finished(picker);
		GridView grid = (GridView) photoPicker().findViewById(R.id.gridView1);
		assertEquals(1, grid.getCount());
		shadowOf(grid).populateItems();
	}
}
