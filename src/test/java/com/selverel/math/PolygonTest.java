package com.selverel.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.graphics.RectF;

@RunWith(RobolectricTestRunner.class)
public class PolygonTest {

	@Test
	public void boundsRunFromTheSmallestToTheLargestY() {
		RectF bounds = new RectF();
		new Polygon(new double[] { 0, 40, 40, 0 }, new double[] { 10, 10, 30, 30 }).computeBounds(bounds);
		assertEquals(new RectF(0, 10, 40, 30), bounds);
		assertTrue(bounds.contains(20, 20));
	}
}
