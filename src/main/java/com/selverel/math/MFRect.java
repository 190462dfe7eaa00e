package com.selverel.math;

import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Rectangle stored as top-left corner and size
 */
public class MFRect {

	public float x, y, width, height;

	/**
	 * creates an empty rect at (0,0)
	 */
	public MFRect() {
	}

	/**
	 * creates the bounding box of points
	 * @param points
	 */
	public MFRect(Vector2D[] points) {
		set(points);
	}

	public MFRect(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * set to the bounding box of points
	 * @param points
	 */
	public void set(Vector2D[] points) {
		setBounds(points[0].x, points[0].y, points[0].x, points[0].y);
		add(points);
	}

	/**
	 * grow to include points
	 * @param points
	 */
	public void add(Vector2D[] points) {
		float left = x, top = y;
		float right = right(), bottom = bottom();
		for (Vector2D p : points) {
			left = Math.min(left, p.x);
			top = Math.min(top, p.y);
			right = Math.max(right, p.x);
			bottom = Math.max(bottom, p.y);
		}
		setBounds(left, top, right, bottom);
	}

	private void setBounds(float left, float top, float right, float bottom) {
		x = left;
		y = top;
		width = right-left;
		height = bottom-top;
	}

	public float right() {
		return x+width;
	}

	public float bottom() {
		return y+height;
	}

	public float centerx() {
		return x+width/2;
	}

	public float centery() {
		return y+height/2;
	}

	public void convertTo(RectF dst) {
		dst.set(x, y, right(), bottom());
	}

	public void convertTo(Rect dst) {
		dst.set((int)x, (int)y, (int)right(), (int)bottom());
	}

	/**
	 * Grow each side by a fraction of the width (left, right) or height (top, bottom),
	 * keeping the result within (0,0)-(maxW,maxH)
	 */
	public void stretchBy(float left, float top, float right, float bottom, int maxW, int maxH) {
		setBounds(Math.max(0, x-width*left),
				Math.max(0, y-height*top),
				Math.min(maxW, right()+width*right),
				Math.min(maxH, bottom()+height*bottom));
	}
}
