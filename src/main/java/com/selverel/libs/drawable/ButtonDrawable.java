package com.selverel.libs.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * A button background: fills with baseColor, or with toColor while pressed.
 * By default it is clear, and a see-through blue when pressed.
 */
public class ButtonDrawable extends Drawable {
	public int baseColor = Color.TRANSPARENT;
	public int toColor = 0x8033b5e5;

	private final Paint mPaint = new Paint();
	private int mAlpha = 255;
	private boolean mPressed = false;

	@Override
	public void draw(Canvas canvas) {
		int color = mPressed ? toColor : baseColor;
		mPaint.setColor(color);
		mPaint.setAlpha(Color.alpha(color) * mAlpha / 255);
		drawShape(canvas, mPaint);
	}

	/** fills the bounds; subclasses draw other button shapes */
	protected void drawShape(Canvas canvas, Paint paint) {
		canvas.drawRect(getBounds(), paint);
	}

	@Override
	public boolean isStateful() {
		return true;
	}

	@Override
	protected boolean onStateChange(int[] state) {
		boolean pressed = false;
		for (int s : state) {
			if (s == android.R.attr.state_pressed) {
				pressed = true;
			}
		}
		if (pressed == mPressed) {
			return false;
		}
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
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
