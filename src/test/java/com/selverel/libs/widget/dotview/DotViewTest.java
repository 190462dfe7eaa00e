package com.selverel.libs.widget.dotview;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.graphics.Path;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.selverel.math.Vector2D;

@RunWith(RobolectricTestRunner.class)
public class DotViewTest {

	public static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void givesBackTheControlPointsAsDraggedAndCorrectedByTheDelegate() {
		DotView dots = new DotView(RuntimeEnvironment.getApplication(), null);
		dots.setContentSize(400, 400);
		dots.layout(0, 0, 400, 400);
		dots.addCurve(new Vector2D[] {
			new Vector2D(100, 200), new Vector2D(150, 180), new Vector2D(200, 200), new Vector2D(150, 220)
		}, true);
		dots.delegate = new DotView.Delegate() {
			@Override
			public boolean curveUpdated(DotView view, int curveIdx, Curve curve, Path curvePath) {
				curve.xAvgControls();
				return true;
			}
		};

		// drag the right corner 40 to the right and 10 down
		touch(dots, MotionEvent.ACTION_DOWN, 200, 200);
		touch(dots, MotionEvent.ACTION_MOVE, 220, 205);
		touch(dots, MotionEvent.ACTION_MOVE, 240, 210);
		touch(dots, MotionEvent.ACTION_UP, 240, 210);

		// top and bottom points follow the corners' mean x
		assertArrayEquals(new float[] {100, 200, 170, 180, 240, 210, 170, 220}, dots.getPoints(0), 0.01f);
	}
}
