/*
 * Sizes the text as a fraction of the view's width and height inside its padding, recomputed in
 * onSizeChanged. setTextSizePercentage only stores the fractions, so they take effect at the next
 * size change. The smaller of the two candidate sizes is applied, in pixels.
 */
package com.selverel.libs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class SmartTextView extends TextView {
	
	/**
	 * A non-positive fraction, such as this default, keeps the current text size for that axis.
	 */
	float mTextSizePercentWidth = -1;
	float mTextSizePercentHeight = -1;

	public SmartTextView(Context context) {
		super(context);
	}

	public SmartTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setTextSizePercentage(float percentWidth, float percentHeight) {
		mTextSizePercentWidth = percentWidth;
		mTextSizePercentHeight = percentHeight;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		int _w = w - getPaddingLeft() - getPaddingRight();
		int _h = h - getPaddingTop() - getPaddingBottom();
		
		float _textSizeW;
		float _textSizeH;
		
		if (mTextSizePercentWidth > 0 && _w > 0) {
			_textSizeW = mTextSizePercentWidth * _w;
		} else {
			_textSizeW = getTextSize();
		}
		
		if (mTextSizePercentHeight > 0 && _h > 0) {
			_textSizeH = mTextSizePercentHeight * _h;
		} else {
			_textSizeH = getTextSize();
		}
		
		// For example, 0.1 × 300 px content width gives 30 and 0.5 × 40 px content height gives
		// 20, so the text becomes 20 px.
		float _textSize = Math.min(_textSizeW, _textSizeH);
		
		setTextSize(TypedValue.COMPLEX_UNIT_PX, _textSize);
	}
	
}
