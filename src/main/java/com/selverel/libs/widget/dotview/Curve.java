package com.selverel.libs.widget.dotview;

import android.graphics.Path;

import com.selverel.math.Vector2D;

/**
 * The control points of one curve of a DotView, in content coordinates.
 * Even points are corners, odd points are the controls between them: the curve passes through all of them,
 * bulging towards the y of the control point on each segment (the eye shape of ModelData.getEyePath).
 */
public class Curve {
	Vector2D[] mPoints;
	boolean mClosed;
	Path mPath = new Path();

	public Curve(Vector2D[] points, boolean closed) {
		mPoints = new Vector2D[points.length];
		for (int i = 0; i < points.length; i++)
			mPoints[i] = new Vector2D(points[i]);
		mClosed = closed;
		updatePath();
	}

	public int getPointCount() {
		return mPoints.length;
	}

	public Vector2D getPoint(int i) {
		return mPoints[i];
	}

	public void setPoint(int i, float x, float y) {
		mPoints[i].set(x, y);
		updatePath();
	}

	public boolean isClosed() {
		return mClosed;
	}

	/** The points as a flat x,y list. */
	public float[] getPoints() {
		float[] pts = new float[mPoints.length * 2];
		for (int i = 0; i < mPoints.length; i++) {
			pts[2 * i] = mPoints[i].x;
			pts[2 * i + 1] = mPoints[i].y;
		}
		return pts;
	}

	public Path getPath() {
		return mPath;
	}

	/** Puts each control point (odd index) at the mean x of the corners beside it. */
	public void xAvgControls() {
		int n = mPoints.length;
		for (int i = 1; i < n; i += 2) {
			Vector2D prev = mPoints[i - 1];
			Vector2D next = mPoints[(i + 1) % n];
			mPoints[i].x = (prev.x + next.x) / 2;
		}
		updatePath();
	}

	void updatePath() {
		int n = mPoints.length;
		mPath.rewind();
		if (n == 0)
			return;
		mPath.moveTo(mPoints[0].x, mPoints[0].y);
		int segments = mClosed ? n : n - 1;
		for (int i = 0; i < segments; i++) {
			Vector2D a = mPoints[i];
			Vector2D b = mPoints[(i + 1) % n];
			float cy = (i % 2 == 1) ? a.y : b.y; // the control point of the pair gives the bulge
			mPath.quadTo((a.x + b.x) / 2, cy, b.x, b.y);
		}
		if (mClosed)
			mPath.close();
	}
}
