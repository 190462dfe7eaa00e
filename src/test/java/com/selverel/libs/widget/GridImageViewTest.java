package com.selverel.libs.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.selverel.libs.widget.dotview.DotViewTest;

@RunWith(RobolectricTestRunner.class)
public class GridImageViewTest {
	String clicked = "";

	void tap(View view, float x, float y) {
		DotViewTest.touch(view, MotionEvent.ACTION_DOWN, x, y);
		DotViewTest.touch(view, MotionEvent.ACTION_UP, x, y);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void takesTapsOnlyInsideItsCell() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		FrameLayout frame = new FrameLayout(activity);
		View button = new View(frame.getContext());
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { clicked += "button "; }
		});
		// the delete mark of a custom eye: top right cell of a 3x3 grid over the eye's button
		GridImageView delete = new GridImageView(frame.getContext());
		delete.formatGrid(3, 3);
		delete.setDisplayIndices(0, 2);
		delete.setDrawable(new ColorDrawable(0xffff0000));
		delete.setClickable(true);
		delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { clicked += "delete "; }
		});
		frame.addView(button);
		frame.addView(delete);
		activity.setContentView(frame, new ViewGroup.LayoutParams(300, 300));
		shadowOf(Looper.getMainLooper()).idle();

		tap(frame, 150, 150);
		tap(frame, 250, 50);
		assertEquals("button delete ", clicked);
	}
}
