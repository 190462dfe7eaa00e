package com.selverel.libs.utils.events;

import android.view.MotionEvent;

import com.selverel.math.Vector2D;

/** Follows the centroid of all pointers; restarts whenever a pointer goes down or up.
 * The displacement is measured from the centroid at the (re)start, in the TouchEvent's coordinates:
 * for a view moved by the gesture itself (FloatingLayout) these coordinates follow the view,
 * so each update gives the step since the previous one. */
public class TouchMoveAllGesture {
	public interface OnStartedListener {
		public void onStarted(TouchMoveAllGesture gesture);
	}

	public interface OnUpdatedListener {
		public void onUpdated(TouchMoveAllGesture gesture, Vector2D displacement);
	}

	OnStartedListener onStartedListener;
	OnUpdatedListener onUpdatedListener;

	boolean active = false;
	Vector2D start = new Vector2D();
	Vector2D displacement = new Vector2D();
	Vector2D point = new Vector2D();

	public void setOnStartedListener(OnStartedListener l) {
		onStartedListener = l;
	}

	public void setOnUpdatedListener(OnUpdatedListener l) {
		onUpdatedListener = l;
	}

	public boolean isIdle() {
		return !active;
	}

	/** @return true if the event was part of the gesture */
	public boolean onTouchEvent(TouchEvent touch) {
		if (touch.getCanceled()) {
			active = false;
			return false;
		}
		int action = touch.getLastAction();
		if (action == MotionEvent.ACTION_DOWN) {
			start(touch, -1);
		} else if (!active) {
			return false;
		} else if (action == MotionEvent.ACTION_POINTER_DOWN) {
			start(touch, -1);
		} else if (action == MotionEvent.ACTION_POINTER_UP) {
			start(touch, touch.actionIndex);
		} else {
			centroid(touch, -1, displacement);
			displacement.sub(start);
			if (onUpdatedListener != null)
				onUpdatedListener.onUpdated(this, displacement);
			if (action == MotionEvent.ACTION_UP)
				active = false;
		}
		return true;
	}

	void start(TouchEvent touch, int skip) {
		centroid(touch, skip, start);
		active = true;
		if (onStartedListener != null)
			onStartedListener.onStarted(this);
	}

	/** Centroid of the pointers, leaving out the one at index skip. */
	void centroid(TouchEvent touch, int skip, Vector2D out) {
		int n = 0;
		out.zero();
		for (int i = 0; i < touch.getPointerCount(); i++) {
			if (i == skip)
				continue;
			touch.getPoint(i, point);
			out.add(point);
			n++;
		}
		out.scale(1f / n);
	}
}
