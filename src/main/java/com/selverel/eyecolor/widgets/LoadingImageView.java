package com.selverel.eyecolor.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.selverel.eyecolor.drawable.LoadingDrawable;

/**
 * Shows the animated blocks of a LoadingDrawable
 */
public class LoadingImageView extends ImageView {

	LoadingDrawable mDrawable;

	public LoadingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDrawable = new LoadingDrawable();
		setImageDrawable(mDrawable);
	}

	public void setBlockTime(long time) {
		mDrawable.setBlockTime(time);
	}

	public void setNumberOfBlocks(int numBlocks) {
		mDrawable.setNumberOfBlocks(numBlocks);
	}

	public void setShape(LoadingDrawable.EShape shape) {
		mDrawable.setShape(shape);
	}

	public void setColors(int on, int off) {
		mDrawable.setColors(on, off);
	}

	public void start() {
		mDrawable.start();
	}
}
