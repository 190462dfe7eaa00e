package com.selverel.libs.helper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.graphics.Matrix;

import com.selverel.libs.widget.ScrollZoomView;

@RunWith(RobolectricTestRunner.class)
public class SynchMatrixListenerTest {
	int previousCalls = 0;

	@Test
	public void viewsFollowTheOneThatMovesAndKeepTheirOwnListener() {
		ScrollZoomView model = new ScrollZoomView(RuntimeEnvironment.getApplication());
		ScrollZoomView dots = new ScrollZoomView(RuntimeEnvironment.getApplication());
		ScrollZoomView circle = new ScrollZoomView(RuntimeEnvironment.getApplication());
		circle.setOnMatrixChangedListener(new ScrollZoomView.OnMatrixChangedListener() {
			public void onMatrixChanged(ScrollZoomView szv, Matrix matrix) { previousCalls++; }
		});
		SynchMatrixListener synch = new SynchMatrixListener();
		synch.add(model);
		synch.add(dots);
		synch.add(circle);

		Matrix zoomed = new Matrix();
		zoomed.setScale(2, 2);
		zoomed.postTranslate(-30, -40);
		dots.setInnerTransformMatrix(zoomed);

		Matrix m = new Matrix();
		model.getInnerTransformMatrix(m);
		assertEquals(zoomed, m);
		circle.getInnerTransformMatrix(m);
		assertEquals(zoomed, m);
		assertEquals(1, previousCalls);
	}
}
