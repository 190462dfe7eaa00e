package com.selverel.eyecolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.selverel.eyecolor.activity.PhotoPickerActivity;
import com.selverel.eyecolor.base.R;
import com.selverel.eyecolor.data.ModelData;
import com.selverel.math.Vector2D;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppLauncher.SCREEN)
public class NewPhotoTest {
	MainActivity main;

	@Before
	public void start() {
		main = AppLauncher.start(com.selverel.eyecolor.pro.MainActivity.class);
	}

	@Test
	public void modelPickerPagesToAModelThatLoadsWithItsPointsAndCloseKeepsThePhoto() {
		ModelData before = main.mCurrentModel;
		IntentForResult request = newPhoto("Model");
		assertNotNull(main.getPackageManager().resolveActivity(request.intent, 0));
		PhotoPickerActivity picker = show(PhotoPickerActivity.class, request.intent);
		picker.findViewById(R.id.mpa_btn_close).performClick();
		answer(request, picker);
		assertSame(before, main.mCurrentModel);

		request = newPhoto("Model");
		picker = show(PhotoPickerActivity.class, request.intent);
		swipe(picker.getWindow().getDecorView(), 300, 400, 60, 400);
		picker.findViewById(R.id.mpa_btn_confirm).performClick();
		answer(request, picker);
		// model1 is 600×800 with its left iris at (235, 330), scaled to the decoded size
		Bitmap photo = main.mCurrentModel.getBitmap();
		assertEquals(800f / 600, photo.getHeight() / (float) photo.getWidth(), 0.01f);
		assertEquals(235f * photo.getWidth() / 600, main.mCurrentModel.getEyeCenter(true).x, 0.01f);
		assertEquals(330f * photo.getWidth() / 600, main.mCurrentModel.getEyeCenter(true).y, 0.01f);
	}

	@Test(expected = IndexOutOfBoundsException.class)
	public void aModelNumberIsReadWhole() {
		// there is no model10 in Models.plist; read as model 0 it would silently get model0's points
		NewPhotoManager.loadModelData("asset://Models/model10.jpg", new ModelData());
	}

	@Test
	public void cameraPhotoIsTurnedUprightAndBackCancelsTheDetection() throws IOException {
		IntentForResult request = newPhoto("Camera");
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
		writeSidewaysPhoto(new File(((Uri) request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);

		Bitmap photo = main.mCurrentModel.getBitmap();
		assertEquals(60, photo.getWidth());
		assertEquals(80, photo.getHeight());
		assertEquals(Color.RED, nearest(photo.getPixel(30, 10)));
		assertEquals(Color.BLUE, nearest(photo.getPixel(30, 70)));
		assertTrue(main.mLoadingView.isLoading());
		main.onBackPressed();
		assertFalse(main.mLoadingView.isLoading());
		assertEquals("Save photo", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertTrue(main.mAdjustView.isShown());
	}

	@Test
	public void galleryPictureIsResolvedAndGetsDefaultEyesWhenNoFaceIsFound() throws Exception {
		hostApp(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"));
		IntentForResult request = newPhoto("Gallery");
		assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
		final File file = writeSidewaysPhoto(new File(main.getCacheDir(), "picture.jpg"));
		Uri picture = Uri.parse("content://com.example.gallery/photos/7");
		shadowOf(main.getContentResolver()).registerInputStreamSupplier(picture, () -> {
			try {
				return new FileInputStream(file);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		});
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picture));
		waitForAdjust();

		assertEquals(60, main.mCurrentModel.getBitmap().getWidth());
		// a face box 42×56 in the middle of the 60×80 photo: the left eye's corner is at a tenth of its width, 4/10 down
		assertEquals(9 + 4.2f, main.mCurrentModel.getEyePoints(true)[0].x, 0.01f);
		assertEquals(12 + 22.4f, main.mCurrentModel.getEyePoints(true)[0].y, 0.01f);
		assertEquals("Save photo", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void aPictureThatCannotBeDecodedShowsTheBadPhotoDialogAndKeepsThePhoto() throws Exception {
		hostApp(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"));
		ModelData before = main.mCurrentModel;
		IntentForResult request = newPhoto("Gallery");
		File file = new File(main.getCacheDir(), "notes.jpg");
		FileOutputStream out = new FileOutputStream(file);
		out.write("not a picture".getBytes());
		out.close();
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		FinalizeTest.playUntil(main, () -> "Photo error".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		assertSame(before, main.mCurrentModel);
		assertFalse(main.mLoadingView.isLoading());
	}

	@Test
	public void myPhotoDeleteRemovesThePhotoAndItsData() {
		String name = NewPhotoManager.saveUserPhoto(main.mCurrentModel.getOriginalBitmap(), main.mCurrentModel);
		File dir = NewPhotoManager.getSaveDirectory();
		assertTrue(new File(dir, name + ".dat").exists());
		ModelData before = main.mCurrentModel;

		IntentForResult request = newPhoto("My Photo");
		PhotoPickerActivity picker = show(PhotoPickerActivity.class, request.intent);
		picker.findViewById(R.id.mpa_btn_delete).performClick();
		answer(request, picker);
		assertFalse(new File(dir, name + ".png").exists());
		assertFalse(new File(dir, name + ".dat").exists());
		assertSame(before, main.mCurrentModel);
		main.mMainMenuContainer.getChildAt(0).performClick();
		assertEquals("Model", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0]);
	}

	@Test
	public void adjustStepsWriteTheModelAndTheSavedPhotoComesBackUnderMyPhoto() throws Exception {
		IntentForResult request = newPhoto("Camera");
		writeSidewaysPhoto(new File(((Uri) request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
		waitForAdjust();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		Vector2D corner = drag(main.mCurrentModel.getEyePoints(true)[0], -30, 10);
		next();
		assertEquals(corner.x, main.mCurrentModel.getEyePoints(true)[0].x, 0.5f);
		assertEquals(corner.y, main.mCurrentModel.getEyePoints(true)[0].y, 0.5f);
		Vector2D iris = drag(main.mCurrentModel.getEyeCenter(true), 20, 0);
		next();
		assertEquals(iris.x, main.mCurrentModel.getEyeCenter(true).x, 0.5f);
		next();
		assertTrue(main.mAdjustView.isShown());
		next();
		assertFalse(main.mAdjustView.isShown());
		File saved = new File(NewPhotoManager.getSaveDirectory(), main.mCurrentModel.getDataName() + ".dat");
		assertTrue(saved.exists());

		request = newPhoto("My Photo");
		PhotoPickerActivity picker = show(PhotoPickerActivity.class, request.intent);
		picker.findViewById(R.id.mpa_btn_confirm).performClick();
		answer(request, picker);
		assertEquals(corner.x, main.mCurrentModel.getEyePoints(true)[0].x, 0.5f);
		assertEquals(iris.x, main.mCurrentModel.getEyeCenter(true).x, 0.5f);
	}

	void next() {
		android.view.ViewGroup menu = (android.view.ViewGroup) main.findViewById(R.id.adjust_container_main);
		menu.getChildAt(menu.getChildCount() - 1).performClick();
		for (int i = 0; i < 40; i++) AppLauncher.frame(main.getWindow().getDecorView());
	}

	/** drags from a point of the photo by dx,dy screen pixels; gives where the finger ends on the photo */
	Vector2D drag(Vector2D from, float dx, float dy) {
		for (int i = 0; i < 40; i++) AppLauncher.frame(main.getWindow().getDecorView()); // the zoom to the eye ends
		com.selverel.libs.widget.ScrollZoomView dots = (com.selverel.libs.widget.ScrollZoomView) main.findViewById(R.id.adjust_dv_dots);
		android.graphics.Matrix m = new android.graphics.Matrix();
		dots.getInnerTransformMatrix(m);
		int[] at = new int[2];
		dots.getLocationInWindow(at);
		float[] p = { from.x, from.y };
		m.mapPoints(p);
		swipe(main.getWindow().getDecorView(), at[0] + p[0], at[1] + p[1], at[0] + p[0] + dx, at[1] + p[1] + dy);
		float[] q = { p[0] + dx, p[1] + dy };
		m.invert(m);
		m.mapPoints(q);
		return new Vector2D(q[0], q[1]);
	}

	void waitForAdjust() throws InterruptedException {
		FinalizeTest.playUntil(main, () -> main.mAdjustView.isShown());
	}

	/** the pure colour nearest to a pixel of the JPEG */
	static int nearest(int pixel) {
		return Color.rgb(Color.red(pixel) > 127 ? 255 : 0, Color.green(pixel) > 127 ? 255 : 0, Color.blue(pixel) > 127 ? 255 : 0);
	}

	/** registers an outside app that answers the intent */
	public static void hostApp(Intent intent) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.example.host";
		info.activityInfo.name = "com.example.host.HostActivity";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
	}

	/** an 80×60 JPEG, red on the left and blue on the right, whose EXIF says to turn it 90° */
	static File writeSidewaysPhoto(File file) throws IOException {
		Bitmap bmp = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.RED);
		for (int x = 40; x < 80; x++) for (int y = 0; y < 60; y++) bmp.setPixel(x, y, Color.BLUE);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
		ExifInterface exif = new ExifInterface(file.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
		exif.saveAttributes();
		return file;
	}

	/** taps New Photo and the option; returns the request it starts */
	IntentForResult newPhoto(String option) {
		main.mMainMenuContainer.getChildAt(0).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf(option));
		AppLauncher.frame(main.getWindow().getDecorView());
		return shadowOf(main).getNextStartedActivityForResult();
	}

	<T extends Activity> T show(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		AppLauncher.frame(activity.getWindow().getDecorView());
		return activity;
	}

	/** drags a finger from (x0,y0) to (x1,y1) over a few frames */
	static void swipe(View window, float x0, float y0, float x1, float y1) {
		long down = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 5; i++) {
			AppLauncher.frame(window);
			window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), i < 5 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP,
					x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
		}
		for (int i = 0; i < 40; i++) AppLauncher.frame(window);
	}

	void answer(IntentForResult request, Activity picker) {
		assertTrue(picker.isFinishing());
		shadowOf(main).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		AppLauncher.frame(main.getWindow().getDecorView());
	}

	@Test
	public void aGalleryWithNoRowForThePictureGivesItFromItsStream() throws Exception {
		Robolectric.buildContentProvider(Gallery.class).create("com.example.gallery");
		galleryPictureIsResolvedAndGetsDefaultEyesWhenNoFaceIsFound();
	}

	@Test
	public void aGalleryPictureWhoseFileIsGoneShowsTheBadPhotoDialog() throws Exception {
		hostApp(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"));
		// as a file URI: where Android finds no file at a bare path, Robolectric gives a stream it can't read
		Robolectric.buildContentProvider(Gallery.class).create("com.example.gallery").get().data = "file:///sdcard/DCIM/gone.jpg";
		ModelData before = main.mCurrentModel;
		IntentForResult request = newPhoto("Gallery");
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.gallery/photos/8")));
		FinalizeTest.playUntil(main, () -> "Photo error".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		assertSame(before, main.mCurrentModel);
	}

	/** a gallery app's pictures: one row with the _data path, or no row while data is null */
	public static class Gallery extends ContentProvider {
		String data;

		public boolean onCreate() { return true; }

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA, MediaStore.MediaColumns.DISPLAY_NAME });
			if (data != null) cursor.addRow(new Object[] { data, "picture.jpg" });
			return cursor;
		}

		public String getType(Uri uri) { return "image/jpeg"; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}
}
