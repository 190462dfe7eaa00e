package com.selverel.math;

import android.graphics.Point;
import android.view.MotionEvent;

import com.selverel.libs.math.types.Integral;

/**
 * 2D Vector with `double` precision
 */
public class Vectord2D implements Integral<Vectord2D> {

	/**
	 * Fields are public and mutable; most methods change this vector in place and return it for
	 * chaining rather than allocating a new one.
	 */
	public double x, y;

	/**
	 * creates new (0,0) Vector
	 */
	public Vectord2D() {
		x = 0;
		y = 0;
	}

	/**
	 * create Vector from float Vector
	 * @param Vector
	 */
	public Vectord2D(final Vector2D Vector) {
		this.x = Vector.x;
		this.y = Vector.y;
	}

	/**
	 * create Vector from double Vector
	 * @param Vector
	 */
	public Vectord2D(final Vectord2D Vector) {
		this.x = Vector.x;
		this.y = Vector.y;
	}

	/**
	 * create Vector from x,y coordinates
	 * @param x
	 * @param y
	 */
	public Vectord2D(final double x, final double y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * create Vector from x,y coordinates
	 * @param xy double[2] array of values
	 */
	public Vectord2D(double[] xy) {
		// xy needs at least two elements; any after the second are ignored.
		this(xy[0], xy[1]);
	}
	
	/**
	 * Point holds int coordinates, which widen to double exactly.
	 */
	public Vectord2D(Point point) {
		this(point.x, point.y);
	}
	
	/**
	 * Equals with no tolerance
	 * @param vect Vector to check
	 * @return true if both Vectors have same x,y values
	 */
	public boolean equals(Vectord2D vect) {
		// Exact comparison: NaN never equals anything, and -0.0 counts as equal to 0.0.
		return vect.x==x && vect.y==y;
	}
	
	/**
	 * Equals with tolerance level
	 * @param vect Vector to check 
	 * @param tolerance level
	 * @return true if both Vectors are within squared tolerance
	 */
	public boolean equals(Vectord2D vect, double tolerance) {
		final double dx = x-vect.x;
		final double dy = y-vect.y;
		// The tolerance is compared against the squared distance, so a tolerance of 0.01 accepts
		// points up to 0.1 apart.
		return (dx*dx+dy*dy) <= tolerance;
	}
	
	/**
	 * Keeps x,y values within range
	 * @param minx Minimum X allowed
	 * @param miny Minimum Y allowed
	 * @param maxx Maximum X allowed
	 * @param maxy Maximum Y allowed
	 */
	public void clamp(double minx, double miny, double maxx, double maxy) {
		x = NumberUtils.clamp(x, maxx, minx);
		y = NumberUtils.clamp(y, maxy, miny);
	}
	
	/**
	 * set x,y values
	 * @param x
	 * @param y
	 * @return this vector
	 */
	public Vectord2D set(double x, double y) {
		this.x = x;
		this.y = y;
		return this;
	}

	/**
	 * set X,Y value from another vector
	 * @param vec
	 * @return this vector
	 */
	@Override
	public Vectord2D set(Vectord2D vec) {
		set(vec.x, vec.y);
		return this;
	}
	
	/**
	 * Set x,y coordinates from float Vector
	 * @param vec 
	 * @return this Vector
	 */
	public Vectord2D set(Vector2D vec) {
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
		// A zero-length vector gives 0/0, so both components become NaN.
		final double len =  length();
		x /= len;
		y /= len;
	}

	/**
	 * Dot product
	 * @param vec
	 * @return this Dot vec 
	 */
	public double dot(final Vectord2D vec) {
		return vec.x*x + vec.y*y;
	}
	
	/**
	 * Cross Vector
	 * @param vec Vector used to cross
	 * @return this Cross vec
	 */
	public double cross(final Vectord2D vec) {
		return (x*vec.y)-(y*vec.x);
	}

	/**
     * copy elements from array to other
     * NOTE: does not allocate new memory so dst must already hold at least len vectors
	 * @param dst Copy to 
	 * @param src Copy from
	 * @param srcStart start offset in src to begin copying
	 * @param len number of vectors to be copied
	 */
	public static void memcpy(final Vectord2D[] dst, final Vectord2D[] src, int srcStart, int len) {
		// Reads src[srcStart .. srcStart+len-1] into dst[0 .. len-1]. The dst slots must already
		// hold vectors because values are copied into them. A len of zero or less copies nothing.
		for (int i=srcStart, e=srcStart+len; i<e; i++) {
			dst[i-srcStart].set(src[i]);
		}
	}

	/**
	 * Create difference Vector between `v1-v2`
	 * @param v1
	 * @param v2
	 */
	public void diff(final Vectord2D v1, final Vectord2D v2) {
		x = v1.x-v2.x;
		y = v1.y-v2.y;
	}
	
	@Override
	public Vectord2D sub(final Vectord2D vec) {
		// Subtracts in place: this becomes this - vec.
		diff(this, vec);
		return this;
	}
	
	/**
	 * Returns the length squared
	 * @return this vector`x^2+y^2`
	 */
	public double dis2() {
		return x*x+y*y;
	}

	/**
	 * Set Vector coordinates from a MotionEvent
	 * @param e Motion event
	 */
	public void event(MotionEvent e) {
		// getX and getY give the first pointer's position, as float.
		x = e.getX();
		y = e.getY();
	}

	/**
	 * Returns the squared distance from this Vector values and a target Vector
	 * @param v
	 * @return this Dis^2 from v
	 */
	public double dis2(final Vectord2D v) {
		final double dx = v.x-x;
		final double dy = v.y-y;
		return dx*dx+dy*dy;
	}

	/**
	 * squared distance from
	 * @param v
	 * @return
	 */
	public double dis2(final Vector2D v) {
		final double dx = v.x-x;
		final double dy = v.y-y;
		return dx*dx+dy*dy;
	}

	/**
	 * Length of the vector
	 * @return this vectors length
	 */
	public double length() {
		// Square root of x*x + y*y; for example (3,4) has length 5.
		return Math.sqrt(dis2());
	}
	
	/**
	 * distance from Vector
	 * @param v
	 * @return distance from v
	 */
	public float dis(final Vectord2D v) {
		// Computed in double, then narrowed to float, so precision is lost on large coordinates.
		return (float)Math.sqrt(dis2(v));
	}
	
	/**
	 * distance from Vector
	 * @param v
	 * @return distance from v
	 */
	public float dis(final Vector2D v) {
		return (float)Math.sqrt(dis2(v));
	}
	
	/**
	 * Calculate and set difference of Vectors
	 * @param v the Vector to take the difference of
	 */
	public void to(final Vectord2D v) {
		set(v.x-x, v.y-y);
	}
	
	/**
	 * Sum of Vectors
	 * @param v the Vector to add
	 */
	public void move(final Vectord2D v) {
		add(v);
	}
	
	/**
	 * Delta values of this vector with provided x,y values
	 * @param dx x delta
	 * @param dy y delta
	 */
	public void move(double dx, double dy) {
		x += dx;
		y += dy;
	}
	
	/**
	 * Sum of Vectors at a scale
	 * @param scale divisor applied to v
	 * @param v Vector to add
	 */
	public void move(final Vectord2D v, final double scale) {
		set(x+v.x/scale, y+v.y/scale);
	}
	
	@Override
	public Vectord2D add(final Vectord2D v) {
		set(v.x+x, v.y+y);
		return this;
	}
	
	public Vectord2D add(final Vector2D v) {
		set(v.x+x, v.y+y);
		return this;
	}
	
	/**
	 * Delta values of this vector with provided x,y values
	 * @param dx x delta
	 * @param dy y delta
	 * @return this
	 */
	public Vectord2D add(double dx, double dy) {
		set(x+dx, y+dy);
		return this;
	}
	
	/**
	 * Scale this vector by a `volume` multiplier
	 * @param volume 
	 */
	public void scale(double volume) { 
		x *= volume;
		y *= volume;
	}
	
	/**
	 * Shrink vector by a `volume` divisor
	 * @param volume 
	 */
	public void divide(double volume) {
		x /= volume;
		y /= volume;
	}
	
	/**
	 * scales each vector.x/y in vecs by scale
	 * does not allocate memory
	 * @param vecs Vectors to be scaled
	 * @param scale Scale value
	 */
	public static void scale(Vectord2D[] vecs, double scale) {
		for (int i=0;i<vecs.length;i++) {
			vecs[i].x *= scale;
			vecs[i].y *= scale;
		}
	}
	
	/**
	 * convert to a double[2] x,y representation
	 * @return double[2] array of [x,y]
	 */
	public double[] toArray() {
		double[] f = {x, y};
		return f;
	}
	
	/**
	 * convert an entire array of Vectord2D to double [x,y] values i.e. stride==2  
	 * @param array
	 * @return
	 */
	public static double[] toArray(Vectord2D[] array) {
		// end is inclusive, hence length-1. An empty array gives end -1 and an empty result.
		return toArray(array, 0, array.length-1);
	}
	
	/**
	 * convert an subset of array of Vectord2D to double [x,y] values i.e. stride==2  
	 * @param array external array
	 * @param start offset
	 * @param end offset
	 * @return new array of [x1,y1,x2,y2]
	 */
	public static double[] toArray(Vectord2D[] array, int start, int end) {
		// start and end are both inclusive. For example, start 1 and end 3 gives three vectors, or
		// 6 doubles.
		final int len = (end-start+1)*2;
		double[] flist = new double[len];
		for (int i = start; i <= end; i++) {
			flist[(i-start)*2+0] = array[i].x;
			flist[(i-start)*2+1] = array[i].y;
		}
		return flist;
	}
	
	/**
	 * Create new Vectors from a flat list of [x,y] values
	 * @param flist
	 * @return new array of Vectors
	 */
	public static Vectord2D[] toVectord2Ds(double[] flist) {
		// flist must have even length; an odd length makes flist[i+1] throw on the last pass.
		Vectord2D[] array = new Vectord2D[flist.length/2];
		for (int i=0; i < flist.length; i+=2) {
			Vectord2D p = new Vectord2D();
			p.x = flist[i+0];
			p.y = flist[i+1];
			array[i/2] = p;
		}
		return array;
	}
	
	/**
	 * Create new Vectors from a list of Vector2Ds
	 * @param list
	 * @return new array of Vectors
	 */
	public static Vectord2D[] toVectord2Ds(Vector2D[] list) {
		Vectord2D[] vecs = new Vectord2D[list.length];
		for (int i=0; i<list.length; i++) {
			// Each element is a new double copy of the float vector.
			vecs[i] = new Vectord2D(list[i]);
		}	
		return vecs;
	}

	/**
	 * Check if (x,y) are both finite
	 * @return is this vector finite
	 */
	public boolean isFinite() {
		return NumberUtils.isFinite(x,y);
	}

	@Override
	public String toString() {
		return "Vector(" + x + ", " + y + ")";
	}

	/**
	 * Create a new Vectord2D instance
	 * @return new
	 */
	@Override
	public Vectord2D newCopy() {
    	Vectord2D newCopy = null;
		try {
			// If clone is refused, the fallback copy constructor yields the same x,y values.
			newCopy = (Vectord2D)super.clone();
		} catch (CloneNotSupportedException e) {
			newCopy = new Vectord2D(this);
		}
		return newCopy;
	}
	
	/**
	 * reset a vector from a string returned by toString()
	 */
	public void fromString(String str) {
		final String orig = str;
		// Every run of characters other than digits, '.', '-' or 'E' becomes one space.
		// "Vector(1.0, -2.0)" turns into " 1.0 -2.0 ".
		str = str.replaceAll("[^0-9\\.\\-E]+", " "); // E: exponent, as in 1.0E10
		str = str.replaceAll("  ", " ");
		// trim drops the leading and trailing spaces left from "Vector(" and ")". Anything other
		// than exactly two numbers throws. NaN and Infinity from toString do not survive this and
		// end in an exception.
		String[] elems = str.trim().split(" ");
		if (elems.length!=2) { 
			throw new RuntimeException("couldn't convert string to Vector2D '" + orig + "'"); 
		}
		x = Double.parseDouble(elems[0]);
		y = Double.parseDouble(elems[1]);
	}

	@Override
	public Vectord2D mult(final Vectord2D v) {
		throw new RuntimeException("mult unsupported");
	}

	@Override
	public Vectord2D div(Vectord2D v) {
		throw new RuntimeException("mult unsupported");
	}
	
	@Override
	public Vectord2D mult(final double v) {
		// Scales in place and returns this.
		scale(v);
		return this;
	}
	
	@Override
	public Vectord2D div(double v) {
		divide(v);
		return this;
	}
}
