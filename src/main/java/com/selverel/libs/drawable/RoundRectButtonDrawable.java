package com.selverel.libs.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/** A rounded rect button background, darker while pressed. */
public class RoundRectButtonDrawable extends Drawable {
	static final int COLOR = 0xFF666666;
	static final int PRESSED_COLOR = 0xFF333333;
	boolean mPressed = false;
	int mAlpha = 255;
	Paint mPaint = new Paint();
	RectF mRect = new RectF();

	public RoundRectButtonDrawable() {
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);
	}

	@Override
	public void draw(Canvas canvas) {
		mRect.set(getBounds());
		float radius = Math.min(mRect.width(), mRect.height()) / 4;
		mPaint.setColor(mPressed ? PRESSED_COLOR : COLOR);
		mPaint.setAlpha(mAlpha);
		canvas.drawRoundRect(mRect, radius, radius, mPaint);
	}

	@Override
	public boolean isStateful() {
		return true;
	}

	@Override
	protected boolean onStateChange(int[] state) {
		boolean pressed = false;
		for (int s : state) {
			if (s == android.R.attr.state_pressed)
				pressed = true;
		}
		if (pressed == mPressed)
			return false;
		mPressed = pressed;
		invalidateSelf();
		return true;
	}

	@Override
	public void setAlpha(int alpha) {
		mAlpha = alpha;
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
