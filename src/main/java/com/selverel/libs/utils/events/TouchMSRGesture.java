package com.selverel.libs.utils.events;

import android.view.MotionEvent;

import com.selverel.math.Vector2D;

/** Move/scale/rotate gesture: one pointer moves, two pointers also scale and rotate about their midpoint.
 * Updates are cumulative since the gesture (re)started; it restarts whenever a pointer goes down or up. */
public class TouchMSRGesture {
	public interface OnStartedListener {
		public void onStarted(TouchMSRGesture gesture);
	}

	public interface OnUpdatedListener {
		/** Rotate about center, scale about center, then translate; rotate is in radians. */
		public void onUpdated(TouchMSRGesture gesture, Vector2D translation, double scale, double rotate, Vector2D center);
	}

	OnStartedListener onStartedListener;
	OnUpdatedListener onUpdatedListener;
	// resetable: may start (or start over after cancel()) in the middle of a touch sequence, not only on ACTION_DOWN
	boolean resetable = false;

	boolean active = false;
	int startCount; // pointers the gesture follows: 1 or 2
	Vector2D start0 = new Vector2D();
	Vector2D start1 = new Vector2D();
	Vector2D center = new Vector2D();
	Vector2D translation = new Vector2D();
	Vector2D p0 = new Vector2D();
	Vector2D p1 = new Vector2D();

	public void setOnStartedListener(OnStartedListener l) {
		onStartedListener = l;
	}

	public void setOnUpdatedListener(OnUpdatedListener l) {
		onUpdatedListener = l;
	}

	public void setResetable(boolean resetable) {
		this.resetable = resetable;
	}

	/** Stops the gesture. */
	public void cancel() {
		active = false;
	}

	/** @return true if the event was part of the gesture */
	public boolean onTouchEvent(TouchEvent touch) {
		if (touch.getCanceled()) {
			cancel();
			return false;
		}
		int action = touch.getLastAction();
		if (action == MotionEvent.ACTION_DOWN) {
			start(touch, -1);
		} else if (!active && !resetable) {
			return false;
		} else if (action == MotionEvent.ACTION_POINTER_DOWN) {
			start(touch, -1);
		} else if (action == MotionEvent.ACTION_POINTER_UP) {
			start(touch, touch.actionIndex);
		} else if (!active) {
			if (action == MotionEvent.ACTION_UP)
				return false;
			start(touch, -1);
		} else if (Math.min(touch.getPointerCount(), 2) != startCount) {
			// a pointer change was missed: start over rather than jump
			if (action == MotionEvent.ACTION_UP)
				active = false;
			else
				start(touch, -1);
		} else {
			update(touch);
			if (action == MotionEvent.ACTION_UP)
				active = false;
		}
		return true;
	}

	/** Takes the first two pointers, leaving out the one at index skip, as the new reference. */
	void start(TouchEvent touch, int skip) {
		startCount = 0;
		for (int i = 0; i < touch.getPointerCount() && startCount < 2; i++) {
			if (i == skip)
				continue;
			touch.getPoint(i, startCount == 0 ? start0 : start1);
			startCount++;
		}
		active = startCount > 0;
		if (!active)
			return;
		center.set(start0);
		if (startCount == 2)
			center.set((start0.x + start1.x) / 2, (start0.y + start1.y) / 2);
		if (onStartedListener != null)
			onStartedListener.onStarted(this);
	}

	void update(TouchEvent touch) {
		double scale = 1;
		double rotate = 0;
		touch.getPoint(0, p0);
		if (startCount == 2) {
			touch.getPoint(1, p1);
			translation.set((p0.x + p1.x) / 2 - center.x, (p0.y + p1.y) / 2 - center.y);
			float dx0 = start1.x - start0.x, dy0 = start1.y - start0.y;
			float dx1 = p1.x - p0.x, dy1 = p1.y - p0.y;
			scale = Math.sqrt(dx1 * dx1 + dy1 * dy1) / Math.sqrt(dx0 * dx0 + dy0 * dy0);
			rotate = Math.atan2(dy1, dx1) - Math.atan2(dy0, dx0);
		} else {
			translation.set(p0.x - center.x, p0.y - center.y);
		}
		if (onUpdatedListener != null)
			onUpdatedListener.onUpdated(this, translation, scale, rotate, center);
	}
}
