package com.selverel.eyecolor.widgets.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;

import com.selverel.eyecolor.AppLauncher;
import com.selverel.eyecolor.MainActivity;
import com.selverel.eyecolor.base.R;
import com.selverel.eyecolor.widgets.EyeBitmapView;
import com.selverel.eyecolor.widgets.EyeImageButton;
import com.selverel.eyecolor.widgets.EyeView;
import com.selverel.libs.drawable.ReloadableBitmapDrawable;
import com.selverel.utils.FilePaths;

/** The "create" category's Eye Design Studio, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppLauncher.SCREEN)
public class EyeDesignStudioTest {
	MainActivity app;
	View window;
	EyeDesignStudio studio;

	@Before
	public void openTheStudio() {
		app = AppLauncher.start(com.selverel.eyecolor.pro.MainActivity.class);
		window = app.getWindow().getDecorView();
		categoryButton(0).performClick(); // CREATE
		AppLauncher.frame(window);
		studio = (EyeDesignStudio) app.findViewById(R.id.eye_design_studio);
		assertEquals(View.VISIBLE, studio.getVisibility());
	}

	@Test
	public void chooseDesignPutsAGalleryPictureInThePhotoLayerWhereItMovesAndScales() throws Exception {
		ComponentName gallery = new ComponentName("com.example.gallery", "com.example.gallery.Pick");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(gallery);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(gallery, new IntentFilter(Intent.ACTION_GET_CONTENT, "image/*"));
		click(R.id.studio_choose_design);
		ShadowActivity.IntentForResult request = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
		assertTrue(studio.isGettingPhoto());

		// the gallery hands back a 60x40 picture
		Bitmap picture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		File file = new File(app.getCacheDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(app).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		for (int i = 0; i < 500 && studio.mPhotoView.getItemDisplay().getItemCount() == 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(studio.isGettingPhoto());
		assertEquals(1, studio.mPhotoView.getItemDisplay().getItemCount());
		assertEquals(EyeDesignStudio.Mode.PHOTO, studio.mCurrentMode);
		assertEquals(7.5f, itemMatrix()[Matrix.MSCALE_X], 0.01f); // fills the 300x300 lens

		float scale = studio.mPhotoView.getWidth() / 300f;
		float[] before = itemMatrix();
		drag(studio.mPhotoView, 150 * scale, 150 * scale, 180 * scale, 170 * scale);
		float[] moved = itemMatrix();
		assertEquals(before[Matrix.MTRANS_X] + 30, moved[Matrix.MTRANS_X], 1f);
		assertEquals(before[Matrix.MTRANS_Y] + 20, moved[Matrix.MTRANS_Y], 1f);
		assertEquals(7.5f, moved[Matrix.MSCALE_X], 0.01f);

		pinch(studio.mPhotoView, 150 * scale, 150 * scale, 40 * scale, 80 * scale);
		assertEquals(15f, itemMatrix()[Matrix.MSCALE_X], 0.5f);
	}

	@Test
	public void crayonAndEraserPaintAtTheThreePenSizes() {
		click(R.id.studio_crayon);
		assertEquals(EyeDesignStudio.Mode.CRAYON, studio.mCurrentMode);
		click(R.id.studio_large_pen);
		tap(60, 150);
		click(R.id.studio_medium_pen);
		tap(150, 150);
		click(R.id.studio_small_pen);
		tap(240, 150);
		Bitmap painting = studio.mCrayonView.getBitmap();
		assertEquals(24, paintedWidth(painting, 60, 150), 1.5);
		assertEquals(12, paintedWidth(painting, 150, 150), 1.5);
		assertEquals(3, paintedWidth(painting, 240, 150), 1.5);
		assertEquals(Color.WHITE, painting.getPixel(60, 150));

		// the eraser is twice the pen: a 6 px hole in the large dot
		click(R.id.studio_eraser);
		assertEquals(EyeDesignStudio.Mode.ERASER, studio.mCurrentMode);
		tap(60, 150);
		assertEquals(0, Color.alpha(painting.getPixel(60, 150)));
		assertEquals(0, Color.alpha(painting.getPixel(61, 150)));
		assertEquals(Color.WHITE, painting.getPixel(65, 150));

		// tapping the selected crayon again goes back to the photo layer
		click(R.id.studio_crayon);
		click(R.id.studio_crayon);
		assertEquals(EyeDesignStudio.Mode.PHOTO, studio.mCurrentMode);
	}

	@Test
	public void theColourMapAndItsSaturationSliderPickTheCrayonColourThatSelectApplies() {
		click(R.id.studio_color);
		AppLauncher.frame(window);
		ColorPickerView picker = studio.mColorPicker;
		assertEquals(View.VISIBLE, picker.getVisibility());
		ColorPickerImageView map = picker.mColorMap;
		touch(map, MotionEvent.ACTION_DOWN, map.getWidth() * 0.1f, map.getHeight() * 0.9f);
		int saturated = map.getSelectedColor();
		assertTrue(Color.red(saturated) > Color.blue(saturated) + 100);

		// the slider's bottom is no saturation: the same brightness in gray
		View slider = picker.findViewById(R.id.color_picker_slider);
		touch(slider, MotionEvent.ACTION_DOWN, slider.getWidth() / 2f, slider.getHeight());
		assertEquals(0f, map.getSaturationLevel(), 0f);
		int gray = map.getSelectedColor();
		assertEquals(Color.red(gray), Color.green(gray));
		assertEquals(Color.red(gray), Color.blue(gray));
		assertEquals(Color.red(saturated), Color.red(gray), 2);

		click(R.id.color_picker_select);
		assertEquals(View.GONE, picker.getVisibility());
		assertEquals(EyeDesignStudio.Mode.CRAYON, studio.mCurrentMode);
		tap(150, 60);
		assertEquals(gray, studio.mCrayonView.getBitmap().getPixel(150, 60));
	}

	@Test
	public void theTwelveColourListStandsInWhileTheMapIsNotReady() {
		studio.mColorPicker.mColorMap.mIsReady = false; // no memory for the map
		click(R.id.studio_color);
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(12, list.getListView().getAdapter().getCount());
		assertEquals("Blue", list.getListView().getAdapter().getItem(9));
		shadowOf(list).clickOnItem(9);
		assertEquals(ColorPickerView.EColor.BLUE.getColor(), studio.mBrushColor);
		assertEquals(EyeDesignStudio.Mode.CRAYON, studio.mCurrentMode);
		assertEquals(View.GONE, studio.mColorPicker.getVisibility());
	}

	@Test
	public void aLensWithAPaintedStrokeIsSavedAndListedWithThatStrokeInIt() throws IOException {
		paintStrokeAndConfirm();
		assertEquals(View.GONE, studio.getVisibility());
		File lens = new File(customDir(), "contact_1.png");
		Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(lens));
		assertEquals(300, saved.getWidth());
		assertEquals(300, saved.getHeight());
		assertEquals(Color.WHITE, saved.getPixel(150, 60));
		assertEquals(0, Color.alpha(saved.getPixel(150, 240)));

		assertEquals("[CREATE, CUSTOM, BLUE, GREEN, BROWN]", AppLauncher.texts(app.findViewById(R.id.container_main)).toString());
		ViewGroup options = customOptions();
		assertEquals(1, options.getChildCount());
		EyeImageButton option = (EyeImageButton) options.getChildAt(0);
		assertEquals("file://" + lens.getAbsolutePath(), ((EyeBitmapView.EyeBitmapInfo) option.getTag()).bmpPath);
		ReloadableBitmapDrawable image = (ReloadableBitmapDrawable) ((LayerDrawable) ((ImageButton) option.getChildAt(0)).getDrawable()).getDrawable(0);
		for (int i = 0; i < 200 && image.getBitmap() == null; i++) {
			SystemClock.sleep(10);
			frame();
		}
		Bitmap shown = image.getBitmap();
		assertEquals(Color.WHITE, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 5));

		// the next lens is contact_2, listed after it
		categoryButton(0).performClick();
		paintStrokeAndConfirm();
		assertEquals("[contact_1.png, contact_2.png]", sortedFiles());
		options = customOptions();
		assertEquals(2, options.getChildCount());
		assertTrue(((EyeBitmapView.EyeBitmapInfo) options.getChildAt(1).getTag()).bmpPath.endsWith("/contact_2.png"));
	}

	@Test
	public void choosingTheLensPaintsItOnTheEyesAndItsDeleteMarkRemovesTheFileAndTheOption() {
		EyeView eyes = (EyeView) app.findViewById(R.id.eye_view);
		Bitmap bare = eyes.getFinalBitmap();
		paintStrokeAndConfirm();
		EyeImageButton option = (EyeImageButton) customOptions().getChildAt(0);
		option.getChildAt(0).performClick();
		assertFalse(eyes.getFinalBitmap().sameAs(bare));

		option.getChildAt(1).performClick(); // the delete mark
		AppLauncher.frame(window);
		assertEquals("[]", sortedFiles());
		assertTrue(eyes.getFinalBitmap().sameAs(bare));
		assertEquals(null, option.getParent());
		assertEquals("[CREATE, BLUE, GREEN, BROWN]", AppLauncher.texts(app.findViewById(R.id.container_main)).toString());
	}

	@Test
	public void backAndTheCloseButtonAskBeforeLeaving() {
		click(R.id.studio_crayon);
		tap(150, 60);

		// back closes an open colour picker first
		click(R.id.studio_color);
		app.onBackPressed();
		assertEquals(View.GONE, studio.mColorPicker.getVisibility());
		assertEquals(View.VISIBLE, studio.getVisibility());

		app.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.dialog_studio_close), shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, studio.getVisibility());
		assertEquals(Color.WHITE, studio.mCrayonView.getBitmap().getPixel(150, 60));

		click(R.id.studio_close);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, studio.getVisibility());
		// left without saving; the next design starts blank and still paints
		assertEquals("[]", sortedFiles());
		assertEquals(0, Color.alpha(studio.mCrayonView.getBitmap().getPixel(150, 60)));
		categoryButton(0).performClick();
		click(R.id.studio_crayon);
		tap(150, 60);
		assertEquals(Color.WHITE, studio.mCrayonView.getBitmap().getPixel(150, 60));
	}

	// --- helpers: the screen as the user touches it ---

	void frame() {
		AppLauncher.frame(window);
	}

	View categoryButton(int index) {
		ViewGroup main = (ViewGroup) app.findViewById(R.id.container_main);
		return ((EyeImageButton) ((ViewGroup) main.getChildAt(index)).getChildAt(1)).getChildAt(0);
	}

	/** opens the CUSTOM category and gives its options */
	ViewGroup customOptions() {
		categoryButton(1).performClick();
		ViewGroup strips = (ViewGroup) app.findViewById(R.id.container_secondary);
		for (int i = 0; i < strips.getChildCount(); i++) {
			if (strips.getChildAt(i) instanceof HorizontalScrollView && strips.getChildAt(i).getVisibility() == View.VISIBLE) {
				return (ViewGroup) ((ViewGroup) strips.getChildAt(i)).getChildAt(0);
			}
		}
		throw new AssertionError("no CUSTOM options shown");
	}

	void click(int id) {
		studio.findViewById(id).performClick();
	}

	/** a large white stroke across the top of the lens, then Confirm */
	void paintStrokeAndConfirm() {
		AppLauncher.frame(window);
		click(R.id.studio_crayon);
		float scale = studio.mCrayonView.getWidth() / 300f;
		drag(studio.mCrayonView, 100 * scale, 60 * scale, 200 * scale, 60 * scale);
		click(R.id.studio_confirm);
		AppLauncher.frame(window);
	}

	File customDir() {
		return new File(FilePaths.getDefaultSaveDirectory(), "custom_contacts");
	}

	String sortedFiles() {
		String[] names = customDir().list();
		Arrays.sort(names);
		return Arrays.toString(names);
	}

	float[] itemMatrix() {
		Matrix m = new Matrix();
		studio.mPhotoView.getItemDisplay().getItem(0).getMatrix(m);
		float[] values = new float[9];
		m.getValues(values);
		return values;
	}

	/** number of painted pixels across the row through a dot */
	static int paintedWidth(Bitmap painting, int x, int y) {
		int n = 0;
		for (int i = x - 20; i <= x + 20; i++) {
			n += Color.alpha(painting.getPixel(i, y)) >= 128 ? 1 : 0;
		}
		return n;
	}

	/** taps the crayon layer at a point of the 300x300 lens */
	void tap(float x, float y) {
		float scale = studio.mCrayonView.getWidth() / 300f;
		touch(studio.mCrayonView, MotionEvent.ACTION_DOWN, x * scale, y * scale);
		touch(studio.mCrayonView, MotionEvent.ACTION_UP, x * scale, y * scale);
	}

	static void drag(View view, float x0, float y0, float x1, float y1) {
		touch(view, MotionEvent.ACTION_DOWN, x0, y0);
		for (int i = 1; i <= 10; i++) {
			touch(view, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
		}
		touch(view, MotionEvent.ACTION_UP, x1, y1);
	}

	/** two fingers around (cx,cy) spread from one distance to another */
	static void pinch(View view, float cx, float cy, float from, float to) {
		touch(view, MotionEvent.ACTION_DOWN, cx - from / 2, cy);
		touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - from / 2, cy, cx + from / 2, cy);
		for (int i = 1; i <= 10; i++) {
			float d = from + (to - from) * i / 10;
			touch(view, MotionEvent.ACTION_MOVE, cx - d / 2, cy, cx + d / 2, cy);
		}
		touch(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - to / 2, cy, cx + to / 2, cy);
		touch(view, MotionEvent.ACTION_UP, cx - to / 2, cy);
	}

	static long eventTime = 0;

	/** one touch event with a pointer at each (x, y) pair */
	static void touch(View view, int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		eventTime += 16;
		MotionEvent event = MotionEvent.obtain(0, eventTime, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void aColourPickedAtTheMapsCornerStaysOnTheMapWhenTheMapShrinks() {
		click(R.id.studio_color);
		AppLauncher.frame(window);
		ColorPickerImageView map = studio.mColorPicker.mColorMap;
		touch(map, MotionEvent.ACTION_DOWN, map.getWidth(), map.getHeight());
		int corner = map.getSelectedColor();
		click(R.id.color_picker_select);

		// the map gets half as large: the point moves to its new corner, as does the one Close brings back
		map.layout(map.getLeft(), map.getTop(), map.getLeft() + map.getWidth() / 2, map.getTop() + map.getHeight() / 2);
		assertEquals(corner, map.getSelectedColor());
		click(R.id.studio_color);
		click(R.id.color_picker_close);
		assertEquals(corner, map.getSelectedColor());
	}
}
