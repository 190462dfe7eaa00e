package com.selverel.math;

import java.io.Serializable;

/**
 * 2D Vector with `float` precision
 */
public class Vector2D implements Serializable {
	private static final long serialVersionUID = 1L;

	public float x, y;

	/**
	 * creates new (0,0) Vector
	 */
	public Vector2D() {
		x = 0;
		y = 0;
	}

	/**
	 * create Vector from another Vector
	 * @param Vector
	 */
	public Vector2D(final Vector2D Vector) {
		this.x = Vector.x;
		this.y = Vector.y;
	}

	/**
	 * create Vector from x,y coordinates
	 * @param x
	 * @param y
	 */
	public Vector2D(final float x, final float y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Equals with tolerance level
	 * @param vect Vector to check 
	 * @param tolerance level
	 * @return true if both Vectors are within squared tolerance
	 */
	public boolean equals(Vector2D vect, float tolerance) {
		final float dx = x-vect.x;
		final float dy = y-vect.y;
		return (dx*dx+dy*dy) <= tolerance;
	}

	/**
	 * set x,y values
	 * @param x
	 * @param y
	 * @return this vector
	 */
	public Vector2D set(float x, float y) {
		this.x = x;
		this.y = y;
		return this;
	}

	/**
	 * set X,Y value from another vector
	 * @param vec
	 * @return this vector
	 */
	public Vector2D set(Vector2D vec) {
		set(vec.x, vec.y);
		return this;
	}

	/**
	 * zero vector values
	 */
	public void zero() { x=y=0; }

	/**
	 * Normalize vector length
	 */
	public void normalize() {
		final float len = length();
		x /= len;
		y /= len;
	}

	/**
	 * Dot product
	 * @param vec
	 * @return this Dot vec 
	 */
	public float dot(final Vector2D vec) {
		return vec.x*x + vec.y*y;
	}

	/**
	 * Create difference Vector between `v1-v2`
	 * @param v1
	 * @param v2
	 */
	public void diff(final Vector2D v1, final Vector2D v2) {
		x = v1.x-v2.x;
		y = v1.y-v2.y;
	}

	/**
	 * Subtract a Vector from this one
	 * @param vec
	 * @return this
	 */
	public Vector2D sub(final Vector2D vec) {
		diff(this, vec);
		return this;
	}

	/**
	 * Returns the length squared
	 * @return this vector`x^2+y^2`
	 */
	public float dis2() {
		return x*x+y*y;
	}

	/**
	 * Returns the squared distance from this Vector values and a target Vector
	 * @param v
	 * @return this Dis^2 from v
	 */
	public float dis2(final Vector2D v) {
		final float dx = v.x-x;
		final float dy = v.y-y;
		return dx*dx+dy*dy;
	}

	/**
	 * Length of the vector
	 * @return this vectors length
	 */
	public float length() {
		return (float)Math.sqrt(dis2());
	}

	/**
	 * Delta values of this vector with provided x,y values
	 * @param dx x delta
	 * @param dy y delta
	 */
	public void move(float dx, float dy) {
		x += dx;
		y += dy;
	}

	/**
	 * Sum of Vectors
	 * @param v the Vector to add
	 * @return this
	 */
	public Vector2D add(final Vector2D v) {
		set(v.x+x, v.y+y);
		return this;
	}

	/**
	 * Scale this vector by a `volume` multiplier
	 * @param volume 
	 */
	public void scale(float volume) { 
		x *= volume;
		y *= volume;
	}

	/**
	 * Shrink vector by a `volume` divisor
	 * @param volume 
	 */
	public void divide(float volume) {
		x /= volume;
		y /= volume;
	}

	/**
	 * Create new Vectors from a flat list of [x,y] values
	 * @param flist
	 * @return new array of Vectors
	 */
	public static Vector2D[] toVector2Ds(float[] flist) {
		Vector2D[] array = new Vector2D[flist.length/2];
		for (int i=0; i < flist.length; i+=2) {
			array[i/2] = new Vector2D(flist[i+0], flist[i+1]);
		}
		return array;
	}

	/**
	 * Create a new Vector2D instance
	 * @return new
	 */
	public Vector2D newCopy() {
		return new Vector2D(this);
	}

	/**
	 * reset a vector from a string of two numbers, e.g. "{12.5, 30}"
	 */
	public void fromString(String str) {
		final String orig = str;
		str = str.replaceAll("[^0-9\\.\\-]+", " ");
		String[] elems = str.trim().split(" ");
		if (elems.length!=2) { 
			throw new RuntimeException("couldn't convert string to Vector2D '" + orig + "'"); 
		}
		x = Float.parseFloat(elems[0]);
		y = Float.parseFloat(elems[1]);
	}
}
