package com.selverel.math;

import android.graphics.Matrix;

/**
 * Reads scale and rotation out of a scale/rotate/translate Matrix
 */
public class MatrixUtils {

	/**
	 * Horizontal scale, independent of any rotation in the matrix
	 * @param m
	 * @return length of the transformed x axis
	 */
	public static float getScaleX(Matrix m) {
		final float[] v = new float[9];
		m.getValues(v);
		return (float)Math.sqrt(v[Matrix.MSCALE_X]*v[Matrix.MSCALE_X] + v[Matrix.MSKEW_Y]*v[Matrix.MSKEW_Y]);
	}

	/**
	 * Rotation of the matrix, in the sense of Matrix.preRotate
	 * @param m
	 * @param inDegrees true for degrees, false for radians
	 * @return rotation angle
	 */
	public static float getAngle(Matrix m, boolean inDegrees) {
		final float[] v = new float[9];
		m.getValues(v);
		final double angle = Math.atan2(v[Matrix.MSKEW_Y], v[Matrix.MSCALE_X]);
		return (float)(inDegrees ? Math.toDegrees(angle) : angle);
	}
}
