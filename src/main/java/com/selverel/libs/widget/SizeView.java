package com.selverel.libs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A FrameLayout that is never larger than its maximum size. */
public class SizeView extends FrameLayout {
	int mMaxWidth = Integer.MAX_VALUE;
	int mMaxHeight = Integer.MAX_VALUE;

	public SizeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaxSize(int width, int height) {
		mMaxWidth = width;
		mMaxHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(limit(widthMeasureSpec, mMaxWidth), limit(heightMeasureSpec, mMaxHeight));
	}

	static int limit(int measureSpec, int max) {
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		if (mode == MeasureSpec.UNSPECIFIED)
			return max == Integer.MAX_VALUE ? measureSpec : MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST);
		return MeasureSpec.makeMeasureSpec(Math.min(size, max), mode);
	}
}
