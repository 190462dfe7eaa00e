package com.selverel.libs.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A row of page dots ("bubbles"), the current page drawn in its own color. */
public class ScrollBubbleView extends View {
	int mNumberOfBubbles = 0;
	int mCurrentIndex = -1;	// -1: no current page
	int mCurrentColor = Color.DKGRAY;
	int mColor = Color.LTGRAY;
	Paint mPaint = new Paint();

	public ScrollBubbleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);
	}

	public void setBubbleColor(int currentColor, int color) {
		mCurrentColor = currentColor;
		mColor = color;
		invalidate();
	}

	public void setNumberOfBubbles(int n) {
		mNumberOfBubbles = n;
		invalidate();
	}

	public void setCurrentIndex(int index) {
		mCurrentIndex = index;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mNumberOfBubbles <= 0)
			return;

		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		// a bubble is half the height, with a bubble's width between bubbles, shrunk to fit the width
		float diameter = Math.min(h * 0.5f, w / (2f * mNumberOfBubbles - 1));
		float step = diameter * 2;
		float x = getPaddingLeft() + (w - step * (mNumberOfBubbles - 1)) / 2f;
		float y = getPaddingTop() + h / 2f;
		for (int i = 0; i < mNumberOfBubbles; i++) {
			mPaint.setColor(i == mCurrentIndex ? mCurrentColor : mColor);
			canvas.drawCircle(x + i * step, y, diameter / 2, mPaint);
		}
	}
}
