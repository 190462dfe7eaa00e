package com.selverel.libs.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/** A rounded rect button background, darker while pressed. */
public class RoundRectButtonDrawable extends ButtonDrawable {
	RectF mRect = new RectF();

	public RoundRectButtonDrawable() {
		baseColor = 0xFF666666;
		toColor = 0xFF333333;
	}

	@Override
	protected void drawShape(Canvas canvas, Paint paint) {
		mRect.set(getBounds());
		float radius = Math.min(mRect.width(), mRect.height()) / 4;
		paint.setAntiAlias(true);
		canvas.drawRoundRect(mRect, radius, radius, paint);
	}
}
