package com.selverel.eyecolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selverel.eyecolor.base.R;
import com.selverel.eyecolor.widgets.EyeBitmapView.EyeBitmapInfo;
import com.selverel.eyecolor.widgets.EyeImageButton;
import com.selverel.libs.utils.BitmapUtils;

/** the finalize menu: the chosen eyes, Back, Save and Share */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppLauncher.SCREEN)
public class FinalizeTest {
	static final int BACK = 0, SAVE = 1, SHARE = 2;

	/** taps the eye colour (or category) showing the image at path */
	static void tapEye(View view, String path) {
		if (view instanceof EyeImageButton && path.equals(((EyeBitmapInfo)view.getTag()).bmpPath)) {
			((EyeImageButton)view).getChildAt(0).performClick();
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
				tapEye(((ViewGroup)view).getChildAt(i), path);
			}
		}
	}

	/** opens the BLUE category and taps one of its eye colours */
	static void chooseBlue(MainActivity activity, String name) {
		tapEye(activity.findViewById(R.id.container_main), "asset://EyeStyles/Blue/sky.png");
		tapEye(activity.findViewById(R.id.container_secondary), "asset://EyeStyles/Blue/" + name + ".png");
	}

	/** shows frames (background tasks run meanwhile) until done */
	public static void playUntil(Activity activity, BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			AppLauncher.frame(activity.getWindow().getDecorView());
		}
		assertTrue(done.getAsBoolean());
	}

	static MainActivity finalizeWithOcean() {
		MainActivity activity = AppLauncher.start(com.selverel.eyecolor.pro.MainActivity.class);
		chooseBlue(activity, "ocean");
		activity.mMainMenuContainer.getChildAt(3).performClick();
		return activity;
	}

	static void share(MainActivity activity, String option) {
		activity.mFinalizeMenuContainer.getChildAt(SHARE).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		int which = 0;
		while (!option.equals(shadowOf(dialog).getItems()[which])) {
			which++;
		}
		shadowOf(dialog).clickOnItem(which);
	}

	static File picture() {
		return new File(Environment.getExternalStorageDirectory(), "Pictures/SelveRel/Eye Color Pro1.jpg");
	}

	static void assertPicture(String expectedPath, Uri uri) throws IOException {
		File file = new File(uri.getPath());
		assertTrue(file.getPath(), file.getPath().contains(expectedPath) && file.getName().endsWith(".jpg"));
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		FileInputStream in = new FileInputStream(file);
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		assertEquals("image/jpeg", options.outMimeType);
		assertEquals(480, options.outWidth);
	}

	@Test
	public void finalizeShowsTheChosenEyesOrTheNoEyeTextAndBackReturns() {
		MainActivity activity = AppLauncher.start(com.selverel.eyecolor.pro.MainActivity.class);
		activity.mMainMenuContainer.getChildAt(3).performClick();

		assertEquals(View.GONE, activity.mMainMenuContainer.getVisibility());
		assertEquals("[Back, Save, Share, Compare]", AppLauncher.texts(activity.mFinalizeMenuContainer).toString());
		assertEquals("[No eye color selected]", AppLauncher.texts(activity.mEyeSelectedContainer).toString());

		activity.mFinalizeMenuContainer.getChildAt(BACK).performClick();
		assertEquals(View.VISIBLE, activity.mMainMenuContainer.getVisibility());
		assertEquals(View.GONE, activity.mFinalizeMenuContainer.getVisibility());
		assertEquals(0, activity.mEyeSelectedContainer.getChildCount());

		// both eyes ocean is one thumbnail; then the right eye sky
		chooseBlue(activity, "ocean");
		activity.mMainMenuContainer.getChildAt(3).performClick();
		assertEquals(1, activity.mEyeSelectedContainer.getChildCount());
		activity.onBackPressed();
		activity.mMainMenuContainer.getChildAt(2).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		chooseBlue(activity, "sky");
		activity.mMainMenuContainer.getChildAt(3).performClick();
		assertEquals(2, activity.mEyeSelectedContainer.getChildCount());
		assertTrue(activity.mEyeSelectedContainer.getChildAt(1) instanceof ImageView);
	}

	@Test
	public void saveWritesAJpegIntoPicturesSelveRelOnceUntilBackAndFinalizeAgain() throws Exception {
		final MainActivity activity = finalizeWithOcean();
		activity.mFinalizeMenuContainer.getChildAt(SAVE).performClick();
		playUntil(activity, () -> ShadowToast.shownToastCount() == 1);

		assertEquals("File saved as Eye Color Pro1 in SelveRel folder.", ShadowToast.getTextOfLatestToast());
		assertPicture("/Pictures/SelveRel/", Uri.fromFile(picture()));
		Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(picture().getPath(), scan.getData().getPath());

		// the selected Save does nothing; after Back and Finalize Save writes a new picture
		activity.mFinalizeMenuContainer.getChildAt(SAVE).performClick();
		assertEquals(1, ShadowToast.shownToastCount());
		activity.mFinalizeMenuContainer.getChildAt(BACK).performClick();
		activity.mMainMenuContainer.getChildAt(3).performClick();
		activity.mFinalizeMenuContainer.getChildAt(SAVE).performClick();
		playUntil(activity, () -> ShadowToast.shownToastCount() == 2);
		assertEquals("File saved as Eye Color Pro2 in SelveRel folder.", ShadowToast.getTextOfLatestToast());
		assertEquals(2, picture().getParentFile().list().length);
	}

	@Test
	public void aFailedSaveIsNotReportedAsSaved() throws Exception {
		final MainActivity activity = finalizeWithOcean();
		// a file where the folder should be: the picture cannot be written
		File folder = picture().getParentFile();
		folder.getParentFile().mkdirs();
		assertTrue(folder.createNewFile());
		activity.mFinalizeMenuContainer.getChildAt(SAVE).performClick();
		playUntil(activity, () -> ShadowToast.shownToastCount() == 1);
		assertEquals("File could not be saved in SelveRel folder.", ShadowToast.getTextOfLatestToast());

		// no bitmap: nothing written, nothing reported
		final ArrayList<File> completed = new ArrayList<File>();
		BitmapUtils.saveToPictures(activity, null, "Eye Color Pro", file -> completed.add(file));
		playUntil(activity, () -> ShadowToast.shownToastCount() == 2);
		assertEquals("File could not be saved in SelveRel folder.", ShadowToast.getTextOfLatestToast());
		assertTrue(completed.isEmpty());
	}

	@Test
	public void shareOtherHandsTheJpegToAChooser() throws Exception {
		MainActivity activity = finalizeWithOcean();
		share(activity, "Other…");

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertPicture("/ImageSharer/share", (Uri)send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void shareEmailSendsThePictureWithTheBodyAndTheStoreLink() throws Exception {
		MainActivity activity = finalizeWithOcean();
		ResolveInfo mail = new ResolveInfo();
		mail.activityInfo = new ActivityInfo();
		mail.activityInfo.packageName = "com.example.mail";
		mail.activityInfo.name = "com.example.mail.Compose";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("plain/text"), mail);
		share(activity, "Email");

		Intent email = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, email.getAction());
		assertEquals("Eye Color Pro", email.getStringExtra(Intent.EXTRA_SUBJECT));
		Spanned body = (Spanned)email.getCharSequenceExtra(Intent.EXTRA_TEXT);
		assertTrue(body.toString().startsWith("I changed my eye color with this app."));
		assertEquals("http://play.google.com/store/apps/details?id=" + activity.getPackageName(),
				body.getSpans(0, body.length(), URLSpan.class)[0].getURL());
		ArrayList<Uri> streams = email.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(1, streams.size());
		assertPicture("/ImageSharer/share", streams.get(0));
	}

	@Test
	public void shareFacebookPostsThePicture() throws Exception {
		final MainActivity activity = finalizeWithOcean();
		share(activity, "Facebook");
		playUntil(activity, () -> ShadowToast.shownToastCount() == 1);

		assertEquals("Image posted to Facebook", ShadowToast.getTextOfLatestToast());
		FileInputStream posted = new FileInputStream(new File(activity.getFilesDir(), "facebook/me/photos/1.png"));
		assertEquals(640, BitmapFactory.decodeStream(posted).getHeight());
		posted.close();
	}

	@Test
	public void withoutAConnectionFacebookAndEmailShowTheNoInternetDialog() {
		MainActivity activity = finalizeWithOcean();
		ConnectivityManager connectivity = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);

		for (String option : new String[] { "Facebook", "Email" }) {
			share(activity, option);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("No Internet connection", shadowOf(dialog).getTitle());
			assertEquals("Please connect to the Internet and try again.", shadowOf(dialog).getMessage());
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(new File(activity.getFilesDir(), "facebook/me/photos").exists());
	}
}
