package com.selverel.libs.modipage;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A red circular badge with the number of new entries in it.
 */
public class NewsBubbleDrawable extends Drawable {
	final Paint mCirclePaint;
	final Paint mTextPaint;
	String mText = "";

	public NewsBubbleDrawable() {
		mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCirclePaint.setColor(Color.RED);
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setNumber(int number) {
		mText = String.valueOf(number);
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		float radius = Math.min(b.width(), b.height()) / 2F;
		canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), radius, mCirclePaint);

		// the text is centred on the circle's centre
		mTextPaint.setTextSize(radius * (mText.length() > 1 ? 0.9F : 1.2F));
		float baseline = b.exactCenterY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2F;
		canvas.drawText(mText, b.exactCenterX(), baseline, mTextPaint);
	}

	@Override
	public void setAlpha(int alpha) {
		mCirclePaint.setAlpha(alpha);
		mTextPaint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mCirclePaint.setColorFilter(cf);
		mTextPaint.setColorFilter(cf);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
