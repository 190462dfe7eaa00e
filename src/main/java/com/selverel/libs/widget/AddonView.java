package com.selverel.libs.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;

import com.selverel.libs.drawable.ItemDisplay;

/** A BitmapView showing an ItemDisplay: bitmap items the user can move, scale and rotate over the zoomable content. */
public class AddonView extends BitmapView {
	ItemDisplay mItemDisplay;

	public AddonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mItemDisplay = new ItemDisplay(getResources());
		setDrawable(mItemDisplay);
		setOnTouchListener(mItemDisplay);
	}

	@Override
	public void onMatrixChanged(Matrix m) {
		super.onMatrixChanged(m);
		// the items map touches and new items through the view size and matrix
		mItemDisplay.setSuperDimensions(getWidth(), getHeight());
		mItemDisplay.setMatrix(m);
	}

	/** The content size is the ItemDisplay's size too. */
	@Override
	public void setContentSize(int width, int height) {
		mItemDisplay.setContentSize(width, height);
		super.setContentSize(width, height);
	}

	public ItemDisplay getItemDisplay() {
		return mItemDisplay;
	}

	public void setAllowMovement(boolean allow) {
		mItemDisplay.setAllowMovement(allow);
	}

	public void clearAll() {
		mItemDisplay.clear();
	}

	/** Adds a bitmap item, fitted to the view as ItemDisplay.addItem(Bitmap, int) does (4 = fill). */
	public void addItem(Bitmap bmp, int scaleMode) {
		mItemDisplay.addItem(bmp, scaleMode);
	}

	/** Draws the items in content coordinates. */
	public void drawFinal(Canvas canvas) {
		mItemDisplay.drawFinal(canvas);
	}
}
