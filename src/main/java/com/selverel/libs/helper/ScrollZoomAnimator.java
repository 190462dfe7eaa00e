package com.selverel.libs.helper;

import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.selverel.libs.widget.ScrollZoomView;

/** Animates a ScrollZoomView from its current transform to the one that shows a given content rect. */
public class ScrollZoomAnimator {
	ScrollZoomView mView;
	ValueAnimator mAnimator;
	final float[] mFrom = new float[9];
	final float[] mTo = new float[9];
	final float[] mValues = new float[9];
	final Matrix mMatrix = new Matrix();

	public ScrollZoomAnimator(ScrollZoomView view) {
		mView = view;
	}

	/** Zooms to the content rect over durationMs; the target is the matrix ScrollZoomView.showRect(rect, true, 0) sets. */
	public void zoomTo(RectF contentRect, int durationMs) {
		int dispW = mView.getDisplayWidth();
		int dispH = mView.getDisplayHeight();
		if (dispW <= 0 || dispH <= 0)
			return; // not laid out: no transform can show the rect yet

		if (mAnimator != null)
			mAnimator.cancel();

		float scale = Math.min(dispW / contentRect.width(), dispH / contentRect.height());
		mMatrix.setTranslate(-contentRect.centerX(), -contentRect.centerY());
		mMatrix.postScale(scale, scale);
		mMatrix.postTranslate(dispW / 2f, dispH / 2f);
		mMatrix.getValues(mTo);

		mView.getInnerTransformMatrix(mMatrix);
		mMatrix.getValues(mFrom);

		mAnimator = ValueAnimator.ofFloat(0f, 1f);
		mAnimator.setDuration(durationMs);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float t = (Float) animation.getAnimatedValue();
				for (int i = 0; i < 9; i++)
					mValues[i] = mFrom[i] + (mTo[i] - mFrom[i]) * t;
				mMatrix.setValues(mValues);
				mView.setInnerTransformMatrix(mMatrix);
			}
		});
		mAnimator.start();
	}
}
