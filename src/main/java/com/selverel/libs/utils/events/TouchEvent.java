package com.selverel.libs.utils.events;

import android.graphics.Matrix;
import android.view.MotionEvent;

import com.selverel.math.Vector2D;

/** The state of the last touch event: masked action, pointer count and pointer positions,
 * mapped through a matrix (e.g. from view to content coordinates).
 * Once cancelled, it stays cancelled until the next ACTION_DOWN. */
public class TouchEvent {
	Matrix matrix = new Matrix();
	int lastAction = -1;
	int actionIndex = 0;
	int pointerCount = 0;
	float[] points = new float[4];
	boolean canceled = false;
	// resetable: a cancel() lasts only for the current event, not until the next ACTION_DOWN
	boolean resetable = false;

	/** Maps the point in place. */
	public static void mapPoint(Matrix matrix, Vector2D vect) {
		float[] p = {vect.x, vect.y};
		matrix.mapPoints(p);
		vect.x = p[0];
		vect.y = p[1];
	}

	/** Positions of later events are mapped through a copy of this matrix. */
	public void setMatrix(Matrix m) {
		matrix.set(m);
	}

	public void setResetable(boolean resetable) {
		this.resetable = resetable;
	}

	private void begin(int action, int index, int count) {
		if (resetable || action == MotionEvent.ACTION_DOWN)
			canceled = false;
		lastAction = action;
		actionIndex = index;
		pointerCount = count;
		if (points.length < 2 * count)
			points = new float[2 * count];
	}

	public void onTouchEvent(MotionEvent event) {
		begin(event.getActionMasked(), event.getActionIndex(), event.getPointerCount());
		for (int i = 0; i < pointerCount; i++) {
			points[2 * i] = event.getX(i);
			points[2 * i + 1] = event.getY(i);
		}
		matrix.mapPoints(points, 0, points, 0, pointerCount);
		if (lastAction == MotionEvent.ACTION_CANCEL)
			canceled = true;
	}

	/** Copies the other event, mapping its positions through this event's matrix. */
	public void onTouchEvent(TouchEvent other) {
		begin(other.lastAction, other.actionIndex, other.pointerCount);
		matrix.mapPoints(points, 0, other.points, 0, pointerCount);
		if (other.canceled)
			canceled = true;
	}

	public void getPoint(int index, Vector2D out) {
		out.set(points[2 * index], points[2 * index + 1]);
	}

	/** As in the MotionEvent: includes a pointer going up in this event. */
	public int getPointerCount() {
		return pointerCount;
	}

	/** The masked action, e.g. MotionEvent.ACTION_DOWN. */
	public int getLastAction() {
		return lastAction;
	}

	public void cancel() {
		canceled = true;
	}

	public boolean getCanceled() {
		return canceled;
	}
}
