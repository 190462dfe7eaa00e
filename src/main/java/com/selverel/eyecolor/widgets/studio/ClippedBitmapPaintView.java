/*
 * Shows the base view's painting cut to a circle centred in the padded area. onSizeChanged sets
 * the circle and layer bounds that onDraw then uses.
 */
package com.selverel.eyecolor.widgets.studio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.selverel.libs.widget.BitmapPaintView;

public class ClippedBitmapPaintView extends BitmapPaintView
{
	Paint		mMaskPaint;	
	Paint		mWhitePaint;
	RectF		mClipRect;
	int			mCenterX; 
	int			mCenterY; 
	int			mRadius;

	public ClippedBitmapPaintView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		initClippedBitmapPaintView();
	}
	
	private void initClippedBitmapPaintView()
	{
		mMaskPaint = new Paint();
		mMaskPaint.setAntiAlias(true);
		// Multiply keeps alpha as the product of both alphas, so the painting becomes transparent
		// wherever the mask layer is empty and keeps its colours under opaque white.
		mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
		
		mWhitePaint = new Paint();
		mWhitePaint.setAntiAlias(true);
		mWhitePaint.setStyle(Paint.Style.FILL);
		mWhitePaint.setColor(Color.WHITE);
		mWhitePaint.setStrokeWidth(0);
		
		mClipRect = new RectF();
	}
	
	@Override
	public void onDraw(Canvas canvas) 
	{
		// The separate layer means the mask darkens only the superclass drawing, not what the
		// canvas held already.
		int addonSaveCount = canvas.saveLayer(mClipRect, null, Canvas.ALL_SAVE_FLAG);
		
		super.onDraw(canvas);

		// This layer merges down through mMaskPaint when restored below, applying the circle.
		int maskSaveCount = canvas.saveLayer(mClipRect, mMaskPaint, Canvas.ALL_SAVE_FLAG);
		canvas.drawCircle(mCenterX, mCenterY, mRadius, mWhitePaint);
		canvas.restoreToCount(maskSaveCount);
		
		canvas.restoreToCount(addonSaveCount);
		

	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		super.onSizeChanged(w,h,oldw,oldh);

		int innerWidth = w - getPaddingLeft() - getPaddingRight();
		int innerHeight = h - getPaddingTop() - getPaddingBottom();
		
		mCenterX = getPaddingLeft() + innerWidth/2;
		mCenterY = getPaddingTop() + innerHeight/2;
		// With a 200 by 100 area and no padding, the centre is (100, 50) and the radius is 50.
		mRadius = Math.min(innerWidth, innerHeight)/2;
		
		// The extra pixel keeps the anti-aliased rim inside the layer bounds.
		mClipRect.left = mCenterX - (mRadius + 1);
		mClipRect.right = mCenterX + (mRadius + 1);
		mClipRect.top = mCenterY - (mRadius + 1);
		mClipRect.bottom = mCenterY + (mRadius + 1);
	}
}
