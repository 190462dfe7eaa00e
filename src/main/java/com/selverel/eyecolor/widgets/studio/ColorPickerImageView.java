/*
 * Shows a color map bitmap, filled by a native call at a chosen saturation and stretched over the
 * view, with a marker at the last touch point. It reports the pixel under the marker to a
 * Delegate. setup must run first: it allocates the bitmap and sets mIsReady, and saturation
 * changes and delegate callbacks wait for it. mLastX and mLastY are view coordinates shared by
 * touch handling, drawing, clamping and color lookup, with -1 marking a position set before the
 * view had a size.
 */
package com.selverel.eyecolor.widgets.studio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.selverel.eyecolor.EyeColorJNI;
import com.selverel.libs.utils.BitmapUtils;
import com.selverel.utils.DeviceInfo;

public class ColorPickerImageView extends ImageView {
	public interface Delegate {
		public void onNewColorSelected(ColorPickerImageView view, int selectedColor);
	}
	
	static final String TAG = ColorPickerImageView.class.getSimpleName();
	Bitmap mColorMap;
	Paint mFillPaint;
	Paint mStrokePaint;
	int mLastX;
	int mLastY;
	int mRadius;
	int mBorder;
	float mSaturation;
	boolean mIsReady = false;
	Delegate delegate;

	public ColorPickerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setup(int width, int height, 
					  Delegate del) {

		// Sizes are clamped to the range 20..400 before allocation.
		if(width > 400) width = 400;
		if(width < 20) width = 20;
		
		if(height > 400) height = 400;
		if(height < 20) height = 20;
		
		mColorMap = null;
		
		// On out-of-memory both sizes are halved and allocation is retried until either size drops
		// below 20. For example, 400x300 then tries 200x150, 100x75 and 50x37, and stops at 25x18
		// with no bitmap.
		while(mColorMap == null && width >= 20 && height >= 20) {
			try {
				mColorMap = BitmapUtils.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				
			} catch (OutOfMemoryError e) {
				mColorMap = null;
				System.gc();
			}
			
			width /= 2;
			height /= 2;
		}
				
		// Without a bitmap the view stays not ready, so setSaturationLevel does nothing and
		// touches report no color.
		if(mColorMap == null) {
			mIsReady = false;
			
		} else {
			// stretch the color map over the whole view
			setScaleType(ScaleType.FIT_XY);
			setImageBitmap(mColorMap);
			
			// The marker radius is 4 dp, with a white outline half that wide.
			mRadius = DeviceInfo.dpToPixels(4);
			mBorder = mRadius/2;
			
			mFillPaint = new Paint();
			mFillPaint.setAntiAlias(true);
			mFillPaint.setStyle (Paint.Style.FILL);
			mFillPaint.setARGB(127,0,0,0);
			
			mStrokePaint = new Paint();
			mStrokePaint.setAntiAlias(true);
			mStrokePaint.setStyle(Paint.Style.STROKE);
			mStrokePaint.setStrokeWidth(mBorder);
			mStrokePaint.setColor(Color.WHITE);
				
			delegate = del;
			
			mIsReady = true;
			
			// reset relies on mIsReady already being true, because its setSaturationLevel call
			// fills the new color map.
			reset();
		}
	}
	
	public void setSaturationLevel(float saturation) {
		if(mIsReady) {
			if(saturation < 0) saturation = 0;
			if(saturation > 1) saturation = 1;
			mSaturation = saturation;
			// The native call refills the whole color map for the new saturation. The color under
			// an unmoved marker can change, so the delegate is told right away.
			EyeColorJNI.jniGetColorMapWithSaturation(mColorMap, saturation);			
			
			if(delegate != null)
				delegate.onNewColorSelected(this, getSelectedColor());

			invalidate();
		}
	}
	
	/**
	 * Limits are inclusive of the padded content area's right and bottom edges, so the marker can
	 * sit on those edges.
	 */
	public void clampXY() {
		int left = getPaddingLeft();
		int right = getWidth()-getPaddingRight();
		int top = getPaddingTop();
		int bottom = getHeight()-getPaddingBottom();
		
		 if(mLastX < left) mLastX = left;
	     if(mLastX > right) mLastX = right;
	     if(mLastY < top) mLastY = top;
	     if(mLastY > bottom) mLastY = bottom;
	}

	
	public void setSelectedColor(int touchX, int touchY, float saturation) {
		mLastX = touchX;
		mLastY = touchY;
		clampXY();

		// calls invalidate
		setSaturationLevel(saturation);
	}
	
	public int getSelectedColor() {
		int color = Color.BLACK;
		
		if(mColorMap == null) {
			Log.d(TAG, "getSelectedColor called but color map bitmap is not ready.");
			
		} else {
			// find the pixel
			double width = getWidth() - getPaddingLeft() - getPaddingRight();
			double height = getHeight() - getPaddingTop() - getPaddingBottom();
			double curX = mLastX - getPaddingLeft();
			double curY = mLastY - getPaddingTop();
			
			// Returns black when the view has no content area, which also avoids division by zero.
			if(width <= 0 || height <= 0) return Color.BLACK;
						
			Log.d(TAG, "curX "+curX+" curY "+curY + " width " +width+" height "+height);

			// Example: content width 300, bitmap width 200 and curX 150 give 150/300*199 = 99.
			// curX 300 gives 199, the last pixel, so scaling by size minus one keeps x in range.
			int x = (int) (curX / width * (mColorMap.getWidth()-1));
			int y = (int) (curY / height * (mColorMap.getHeight()-1));
			
			color = mColorMap.getPixel(x, y);	
		}
		
		return color;
	}
	
	
	public int getLastTouchX() {
		return mLastX;
	}
	
	public int getLastTouchY() {
		return mLastY;
	}
	
	public float getSaturationLevel() {
		return mSaturation;
	}
	
	public boolean isReady() {
		return mIsReady;
	}
	
	public void reset() {
    	// If the view is laid out, the marker goes to the content center; otherwise -1 is stored
    	// and onSizeChanged later moves it to the center.
    	int width = getWidth() - getPaddingLeft() - getPaddingRight();
    	int height = getHeight() - getPaddingTop() - getPaddingBottom();
        
        if(width > 0 && height > 0) {
            mLastX = getPaddingLeft() + width/2;
        	mLastY = getPaddingTop() + height/2;
        	
        } else {
        	mLastX = -1;
        	mLastY = -1;
        }
             
        // Resets saturation to full, which regenerates the map and notifies the delegate.
        setSaturationLevel(1.0f);
    }

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		
		canvas.drawCircle(mLastX, mLastY, mRadius, mFillPaint);
		canvas.drawCircle(mLastX, mLastY, mRadius, mStrokePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only single-pointer down and move events select a color; up events and multi-pointer
		// gestures leave the selection as it is.
		int action = event.getActionMasked();
		int numTouches = event.getPointerCount();

		// ignore multi-touch
		if(numTouches == 1 &&
			(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)) {
			mLastX = (int)event.getX();
			mLastY = (int)event.getY();
			
			clampXY();
			
			if(delegate != null && mIsReady) {
				delegate.onNewColorSelected(this, getSelectedColor());
			}
			
			invalidate();
		}

		// Returning true for every event keeps the view receiving the rest of each gesture.
		return true;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
	    int width = w - getPaddingLeft() - getPaddingRight();
    	int height = h - getPaddingTop() - getPaddingBottom();
    	
       	Log.d(TAG, "size changed width " + width + " height " + height + " mLastX " + mLastX + " mLastY " + mLastY);
        
        // Replaces the -1 stored by reset before layout with the new content center, then clamps a
        // position kept from an older size.
        if(mLastX < 0) mLastX = getPaddingLeft() + width/2;
    	if(mLastY < 0) mLastY = getPaddingTop() + height/2;
    	clampXY();
    	
		if(delegate != null && mIsReady) {
			delegate.onNewColorSelected(this, getSelectedColor());
		}
	}
	
}
