package com.selverel.math;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Vectord2DTest {

	@Test
	public void fromStringReadsBackVeryLargeAndVerySmallCoordinates() {
		Vectord2D v = new Vectord2D();
		v.fromString(new Vectord2D(1.5e10, -2.5e-7).toString());
		assertEquals(1.5e10, v.x, 0);
		assertEquals(-2.5e-7, v.y, 0);
	}
}
