package com.selverel.libs.facedetector.impl;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.selverel.libs.facedetector.FacePoints;
import com.selverel.math.Vector2D;

@RunWith(RobolectricTestRunner.class)
public class MFServerFaceDetectTest {

	@Test
	public void withoutInnerLipPointsTheMouthGetsTheDefaultInnerLip() {
		// the server's answer: the face box, four points of each eye and six of the outer lip
		int[] keys = {
			100, 100, 300, 340,
			140, 180, 160, 170, 180, 180, 160, 190,
			220, 180, 240, 170, 260, 180, 240, 190,
			170, 280, 185, 270, 200, 272, 215, 270, 230, 280, 200, 295 };
		FacePoints fps = MFServerFaceDetect.getFacePoints(keys, 400, 400);

		FacePoints expected = fps.copy();
		expected.setDefaultInnerLip();
		Vector2D[] innerLip = fps.getInnerLip(), expectedLip = expected.getInnerLip();
		for (int i = 0; i < FacePoints.INLIP_LENGTH; i++) {
			assertEquals(expectedLip[i].x, innerLip[i].x, 0.01f);
			assertEquals(expectedLip[i].y, innerLip[i].y, 0.01f);
		}
	}
}
