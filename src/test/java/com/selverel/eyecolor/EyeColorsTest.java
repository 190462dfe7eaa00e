package com.selverel.eyecolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.selverel.eyecolor.base.R;
import com.selverel.libs.widget.VerticalSeekBar;

/** Eye colours from the bottom strip on model0: mode, opacity, clear, compare, brightness and contrast */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppLauncher.SCREEN)
public class EyeColorsTest {
	static final int SKY = 0xff5dade2; // Blue/sky.png, a disc with a hole for the pupil
	static final int MINT = 0xff7dc97d; // Green/mint.png
	// model0 as Models.plist gives it: irises of radius 16 at (190, 280) and (290, 280)
	static final int LX = 180, RX = 280, Y = 280, PUPIL_X = 190, FAR_X = 50, FAR_Y = 50;

	MainActivity activity;
	Bitmap photo;

	@Before
	public void start() {
		activity = AppLauncher.start(com.selverel.eyecolor.pro.MainActivity.class);
		photo = activity.mCurrentModel.getBitmap().copy(Bitmap.Config.ARGB_8888, false);
	}

	void frames(int n) {
		for (int i = 0; i < n; i++) {
			AppLauncher.frame(activity.getWindow().getDecorView());
		}
	}

	/** a finger goes down at a point of the view (fractions of its size), moves to another and lifts */
	static void drag(View view, float fx0, float fy0, float fx1, float fy1) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		View window = view.getRootView();
		long t = SystemClock.uptimeMillis();
		float x0 = at[0] + view.getWidth() * fx0, y0 = at[1] + view.getHeight() * fy0;
		float x1 = at[0] + view.getWidth() * fx1, y1 = at[1] + view.getHeight() * fy1;
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x1, y1, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
		AppLauncher.frame(window);
		AppLauncher.frame(window);
	}

	public static void tap(View view) {
		drag(view, .5f, .5f, .5f, .5f);
	}

	/** taps a category of the strip, then its eye with that index */
	void chooseEye(int category, int eye) {
		ViewGroup categories = (ViewGroup) activity.findViewById(R.id.container_main);
		tap(((ViewGroup) ((ViewGroup) categories.getChildAt(category)).getChildAt(1)).getChildAt(0));
		frames(100);
		ViewGroup eyes = (ViewGroup) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.container_secondary)).getChildAt(category)).getChildAt(0);
		tap(((ViewGroup) eyes.getChildAt(eye)).getChildAt(0));
	}

	void chooseMode(int item) {
		tap(activity.mMainMenuContainer.getChildAt(2));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		frames(2);
	}

	VerticalSeekBar opacity() {
		ViewGroup eyeView = activity.mEyeView;
		return (VerticalSeekBar) eyeView.getChildAt(eyeView.getChildCount() - 1);
	}

	void opacityTo(float fromTop) {
		drag(opacity(), .5f, .5f, .5f, fromTop);
	}

	SeekBar adjustSlider(int label) {
		ArrayList<View> found = new ArrayList<View>();
		activity.mAdjustView.findViewsWithText(found, activity.getString(label), View.FIND_VIEWS_WITH_TEXT);
		return (SeekBar) ((ViewGroup) found.get(0).getParent()).getChildAt(1);
	}

	static int blend(int photo, int eye, int alpha) {
		return Color.rgb(mix(Color.red(photo), Color.red(eye), alpha), mix(Color.green(photo), Color.green(eye), alpha), mix(Color.blue(photo), Color.blue(eye), alpha));
	}

	static int mix(int a, int b, int alpha) {
		return (a * (255 - alpha) + b * alpha) / 255;
	}

	static void assertColor(int expected, int actual) {
		for (int shift = 0; shift < 32; shift += 8) {
			assertEquals(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual), (expected >> shift) & 0xff, (actual >> shift) & 0xff, 3);
		}
	}

	/** pixels of that colour in the picture on screen, above the strip */
	int countOnScreen(int color) {
		Bitmap bmp = AppLauncher.frame(activity.getWindow().getDecorView());
		int[] strip = new int[2];
		activity.mEyeScrollView.getLocationInWindow(strip);
		int[] pixels = new int[bmp.getWidth() * strip[1]];
		bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), strip[1]);
		int n = 0;
		for (int p : pixels)
			if (p == color)
				n++;
		return n;
	}

	@Test
	public void anEyeOfACategoryPaintsBothIrisesAtHalfOpacityAndBackReturnsToTheCategories() {
		chooseEye(1, 0);

		Bitmap result = activity.mEyeView.getFinalBitmap();
		assertColor(blend(photo.getPixel(LX, Y), SKY, 127), result.getPixel(LX, Y));
		assertColor(blend(photo.getPixel(RX, Y), SKY, 127), result.getPixel(RX, Y));
		assertEquals(photo.getPixel(PUPIL_X, Y), result.getPixel(PUPIL_X, Y));
		assertEquals(photo.getPixel(FAR_X, FAR_Y), result.getPixel(FAR_X, FAR_Y));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.hsv_main).getVisibility());

		tap(activity.findViewById(R.id.btn_back));
		frames(30);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.hsv_main).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.container_secondary).getVisibility());
	}

	@Test
	public void theModeDecidesWhichEyeTheNextChoiceGoesTo() {
		opacityTo(0f);
		chooseMode(1); // left
		chooseEye(1, 0);
		Bitmap result = activity.mEyeView.getFinalBitmap();
		assertColor(SKY, result.getPixel(LX, Y));
		assertEquals(photo.getPixel(RX, Y), result.getPixel(RX, Y));

		chooseMode(2); // right
		chooseMode(3); // cancel keeps it
		activity.onBackPressed(); // the hardware Back leaves the eyes for the categories
		frames(30);
		chooseEye(2, 0);
		result = activity.mEyeView.getFinalBitmap();
		assertColor(SKY, result.getPixel(LX, Y));
		assertColor(MINT, result.getPixel(RX, Y));
	}

	@Test
	public void theOpacitySliderSetsTheEyesAlpha() {
		chooseEye(1, 0);
		opacityTo(0f);
		assertColor(SKY, activity.mEyeView.getFinalBitmap().getPixel(LX, Y));
		opacityTo(1f);
		assertEquals(photo.getPixel(LX, Y), activity.mEyeView.getFinalBitmap().getPixel(LX, Y));
	}

	@Test
	public void clearBringsThePhotoBackAndTheHalfOpacity() {
		chooseEye(1, 0);
		opacityTo(0f);
		tap(activity.mMainMenuContainer.getChildAt(4));

		Bitmap result = activity.mEyeView.getFinalBitmap();
		for (int x = 140; x < 340; x++) {
			assertEquals(photo.getPixel(x, Y), result.getPixel(x, Y));
		}
		assertEquals(49, opacity().getProgress());
	}

	@Test
	public void compareShowsThePhotoAsItWasUntilTheNextChange() {
		chooseEye(1, 0);
		opacityTo(0f);
		View compare = activity.mMainMenuContainer.getChildAt(5);
		assertTrue(countOnScreen(SKY) > 50);

		tap(compare);
		assertTrue(compare.isSelected());
		assertEquals(0, countOnScreen(SKY));

		opacityTo(.1f);
		assertFalse(compare.isSelected());
		assertFalse(activity.mEyeView.isShowingBefore());
		opacityTo(0f);
		assertTrue(countOnScreen(SKY) > 50);
	}

	@Test
	public void adjustsBrightnessAndContrastOfThePictureTheEyesAreDrawnOn() {
		chooseEye(1, 0);
		opacityTo(0f);
		tap(activity.mMainMenuContainer.getChildAt(1));
		frames(40);
		drag(adjustSlider(R.string.adjust_brightness), .5f, .5f, .9f, .5f);
		activity.onBackPressed();
		frames(2);

		Bitmap result = activity.mEyeView.getFinalBitmap();
		assertTrue(lightness(result.getPixel(FAR_X, FAR_Y)) > lightness(photo.getPixel(FAR_X, FAR_Y)) + 150);
		assertTrue(lightness(result.getPixel(PUPIL_X, Y)) > lightness(photo.getPixel(PUPIL_X, Y)) + 150);
		assertColor(SKY, result.getPixel(LX, Y));

		// brightness back to the middle, then contrast down: the picture turns grey
		tap(activity.mMainMenuContainer.getChildAt(1));
		frames(40);
		drag(adjustSlider(R.string.adjust_brightness), .9f, .5f, .5f, .5f);
		drag(adjustSlider(R.string.adjust_contrast), .5f, .5f, .05f, .5f);
		activity.onBackPressed();
		frames(2);
		result = activity.mEyeView.getFinalBitmap();
		assertTrue(lightness(result.getPixel(PUPIL_X, Y)) > lightness(photo.getPixel(PUPIL_X, Y)) + 100);
		assertTrue(lightness(result.getPixel(FAR_X, FAR_Y)) < lightness(photo.getPixel(FAR_X, FAR_Y)) - 20);
	}

	static int lightness(int color) {
		return Color.red(color) + Color.green(color) + Color.blue(color);
	}
}
