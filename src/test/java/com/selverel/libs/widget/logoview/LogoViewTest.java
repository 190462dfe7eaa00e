package com.selverel.libs.widget.logoview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.FrameLayout;

@RunWith(RobolectricTestRunner.class)
public class LogoViewTest {
	String called = "";

	@Test
	public void fadesOutOnce() {
		IOFadeDrawable drawable = new IOFadeDrawable(RuntimeEnvironment.getApplication().getResources(), Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888));
		drawable.delegate = new IOFadeDrawable.Delegate() {
			public void onFadeOutStart(IOFadeDrawable d) { called += "start "; }
			public void onFadeOutDone(IOFadeDrawable d) { called += "done "; }
		};
		Canvas canvas = new Canvas(Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888));
		drawable.startAnimating();
		drawable.draw(canvas);
		// asked to fade out while still fading in
		drawable.fadeOut();
		for (int frame = 0; frame < 200; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			drawable.draw(canvas);
		}
		assertEquals("start done ", called);
	}

	@Test
	public void wrapsADrawableThatSchedulesAndIsSizedBeforeItHasOne() {
		IOFadeDrawable drawable = new IOFadeDrawable(RuntimeEnvironment.getApplication().getResources(), Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888));
		drawable.drawable.scheduleSelf(new Runnable() {
			public void run() { called += "ran "; }
		}, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("ran ", called);

		new IOFadeDrawable().setBounds(0, 0, 20, 10);
	}

	@Test
	public void drawsWithoutALogo() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		FrameLayout frame = new FrameLayout(activity);
		activity.setContentView(frame);
		IOLogoView logo = new IOLogoView(activity, frame);
		logo.draw(new Canvas(Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888)));
	}
}
