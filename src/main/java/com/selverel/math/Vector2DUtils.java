package com.selverel.math;

/**
 * Helpers for arrays of Vector2D
 */
public class Vector2DUtils {

	/**
	 * fill every slot of vecs with a new (0,0) Vector
	 * @param vecs
	 */
	public static void allocate(Vector2D[] vecs) {
		for (int i=0; i<vecs.length; i++) {
			vecs[i] = new Vector2D();
		}
	}

	/**
	 * @param vecs
	 * @return new array holding new copies of each Vector
	 */
	public static Vector2D[] getDeepCopy(Vector2D[] vecs) {
		Vector2D[] copy = new Vector2D[vecs.length];
		for (int i=0; i<vecs.length; i++) {
			copy[i] = new Vector2D(vecs[i]);
		}
		return copy;
	}

	/**
	 * @param vecs
	 * @return true if every Vector is (0,0)
	 */
	public static boolean isZero(Vector2D[] vecs) {
		for (Vector2D v : vecs) {
			if (v.x != 0 || v.y != 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * scales each vector.x/y in vecs by scale
	 * does not allocate memory
	 * @param vecs Vectors to be scaled
	 * @param scale Scale value
	 */
	public static void scale(Vector2D[] vecs, float scale) {
		for (Vector2D v : vecs) {
			v.scale(scale);
		}
	}

	/**
	 * copy the values of src into dst
	 * NOTE: does not allocate new memory so dst must already hold src.length vectors
	 * @param src Copy from
	 * @param dst Copy to
	 */
	public static void set(Vector2D[] src, Vector2D[] dst) {
		for (int i=0; i<src.length; i++) {
			dst[i].set(src[i]);
		}
	}
}
