package com.selverel.libs.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

@RunWith(RobolectricTestRunner.class)
public class FloatingLayoutTest {

	@Test
	public void letsGoOfTheTrackedViewWhileRemoved() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		FrameLayout parent = new FrameLayout(activity);
		View tracked = new View(activity);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(100, 80);
		parent.addView(tracked, params);
		FloatingLayout floating = new FloatingLayout(activity);
		floating.animateMove = false;
		parent.addView(floating, new FrameLayout.LayoutParams(100, 100));
		activity.setContentView(parent, new ViewGroup.LayoutParams(400, 400));
		shadowOf(Looper.getMainLooper()).idle();

		floating.positionAround(tracked);
		// once removed, neither its pending retrack nor the tracked view's next layout reaches it
		parent.removeView(floating);
		tracked.requestLayout();
		shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);

		// added again, it tracks the view again: below it, but kept inside the parent
		parent.addView(floating);
		params.topMargin = 310;
		tracked.setLayoutParams(params);
		shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		assertEquals(300, floating.getTop());
		assertEquals(parent.getHeight(), floating.getBottom());
	}
}
