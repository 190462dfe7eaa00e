package com.selverel.libs.widget;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/** A TextView that shrinks its text size, down to a minimum, so the text fits its width on one line. */
public class AutoResizeTextView extends TextView {
	float mMaxTextSize;
	float mMinTextSize;
	TextPaint mMeasurePaint = new TextPaint();

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMaxTextSize = getTextSize();
	}

	/** The size set is the largest the text is shown at. */
	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		mMaxTextSize = getTextSize();
		fitText(getWidth());
	}

	public void setMinTextSize(float minTextSize) {
		mMinTextSize = minTextSize;
		fitText(getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw)
			fitText(w);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		fitText(getWidth());
	}

	void fitText(int width) {
		int available = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
		if (available <= 0 || mMaxTextSize <= 0)
			return;

		// text width grows with the text size
		mMeasurePaint.set(getPaint());
		mMeasurePaint.setTextSize(mMaxTextSize);
		float textWidth = mMeasurePaint.measureText(getText().toString());
		float size = mMaxTextSize;
		if (textWidth > available)
			size = Math.max(mMinTextSize, mMaxTextSize * available / textWidth);
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
}
