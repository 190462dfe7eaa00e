/*
 * Draws a row of equal-width blocks, either circles or rectangles, as a looping progress bar that
 * lights one more block in the on color after each block time. Callers set shape, colors, count,
 * padding and timing, then call start(). Each draw() works out the lit count from the timer and
 * calls invalidateSelf(), so the drawable keeps redrawing.
 */
package com.selverel.eyecolor.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.selverel.utils.Timer;

public class LoadingDrawable extends Drawable {
	private static final String TAG = LoadingDrawable.class.getSimpleName();
	
	public enum EShape {
		CIRCLE, RECTANGLE
	}
	
	Timer mTimer;
	int mNumBlocks, mCurBlock;
	EShape mShape;
	double mPadPercent;
	int mOnColor, mOffColor;
	long mBlockTime;
	Paint mPaint;
	
	public LoadingDrawable() {
		mTimer = new Timer();
		mNumBlocks = 10;
		// The value -1 means no block is lit, and updateCurrentBlock keeps it between -1 and
		// mNumBlocks-1.
		mCurBlock = -1;
		mShape = EShape.RECTANGLE;
		mPadPercent = 0.2;
		
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);
		
		mOffColor = Color.DKGRAY;
		mOnColor = Color.WHITE;
		mBlockTime = 200L;
	}
	
	private void updateCurrentBlock() {
		long blocks = mTimer.wentBy() / mBlockTime;
		// With 10 blocks and a block time of 200, a wentBy() of 2500 gives 12 steps, 12 % 11 = 1,
		// so mCurBlock = 0 and only the first block is lit. Each cycle has mNumBlocks+1 steps,
		// including the all-off step.
		mCurBlock = (int)(blocks % (mNumBlocks+1)) - 1;
		
		if(mCurBlock == mNumBlocks)
			--mCurBlock;
	}
	
	public void setPaddingPercentage(double pad) {
		// The value is clamped to 0..0.5 because the padding is taken from both sides of each
		// block.
		if(pad < 0.0)
			pad = 0.0;
		else if(pad > 0.5)
			pad = 0.5;
		
		mPadPercent = pad;
		invalidateSelf();
	}
	
	public void setColors(int on, int off) {
		mOnColor = on;
		mOffColor = off;
		invalidateSelf();
	}
	
	public void setShape(EShape shape) {
		mShape = shape;
	}
	
	public void setNumberOfBlocks(int numBlocks) {
		mNumBlocks = numBlocks;
	}
	
	public void setBlockTime(long time) {
		mBlockTime = time;
	}
	
	public long totalTime() {
		// This is the product of count and block time, for example 10 * 200 = 2000, in the same
		// unit as the block time.
		return mNumBlocks*mBlockTime;
	}
	
	public void start() {
		mTimer.start();
	}
	
	@Override
	public void draw(Canvas canvas) {
		updateCurrentBlock();
		Rect bounds = getBounds();
		int w = bounds.width()/mNumBlocks;
		int h = bounds.height();
		int l = Math.min(w, h);
		// For 300x20 bounds and 10 blocks, w = 30 and l = 20, so pad = 4, and the integer half l/2
		// gives r = 6.
		int pad = (int)(l*mPadPercent);
		float r = l/2-pad;
		int i;
		
		mPaint.setColor(mOnColor);
		for(i = 0; i <= mCurBlock; ++i) {
			if(mShape == EShape.CIRCLE) {
				float cx = bounds.left + i*w + w/2;
				float cy = bounds.top + h/2;
				
				canvas.drawCircle(cx, cy, r, mPaint);
			}
			else if(mShape == EShape.RECTANGLE) {
				float left = bounds.left + i*w + pad;
				float top = bounds.top + pad;
				// Rectangles shrink by pad on every side, so each one is w - 2*pad wide and h -
				// 2*pad tall.
				float right = left + w - pad*2;
				float bottom = top + h - pad*2;
				
				canvas.drawRect(left, top, right, bottom, mPaint);
			}
		}
		
		mPaint.setColor(mOffColor);
		for(i = mCurBlock+1; i < mNumBlocks; ++i) {
			if(mShape == EShape.CIRCLE) {
				float cx = bounds.left + i*w + w/2;
				float cy = bounds.top + h/2;
				
				canvas.drawCircle(cx, cy, r, mPaint);
			}
			else if(mShape == EShape.RECTANGLE) {
				float left = bounds.left + i*w + pad;
				float top = bounds.top + pad;
				float right = left + w - pad*2;
				float bottom = top + h - pad*2;
				
				canvas.drawRect(left, top, right, bottom, mPaint);
			}
		}
		
		// Requesting the next frame here keeps the animation advancing without any outside
		// invalidation.
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int pAlpha) {
		Log.w(TAG, "setAlpha not used");
	}

	@Override
	public void setColorFilter(ColorFilter pColorFilter) {
		Log.w(TAG, "setAlpha not used");
	}
}
