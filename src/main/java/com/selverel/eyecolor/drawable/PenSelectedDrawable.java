/*
 * Draws a circle outline over a filled circle, with colors that follow the view's pressed and
 * selected/checked state. onStateChange records the two flags and updatePaints picks the matching
 * stroke/fill pair. onBoundsChange calls updateSize, which recomputes the center, the stroke width
 * and the radius. The setters for the multiplier and the color triples take effect at once by
 * calling the same helpers.
 */
package com.selverel.eyecolor.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class PenSelectedDrawable extends Drawable {
	Paint mFillPaint, mStrokePaint;
	int mCenterX, mCenterY, mRadius;
	int mDefaultStrokeColor, mPressStrokeColor, mSelectStrokeColor;
	int mDefaultFillColor, mPressFillColor, mSelectFillColor;
	boolean mIsPressed, mIsSelected;
	/**
	 * Fraction of the leftover half-size used as the circle's diameter; 0.9 by default.
	 */
	double mMultiplier;
	
	public PenSelectedDrawable() {
		super();
		mStrokePaint = new Paint();
		mStrokePaint.setAntiAlias(true);
		mStrokePaint.setStyle(Paint.Style.STROKE);
		
		mFillPaint = new Paint();
		mFillPaint.setAntiAlias(true);
		mFillPaint.setStyle(Paint.Style.FILL);
		
		mMultiplier = 0.9;
		mIsPressed = false;
		mIsSelected = false;
		mDefaultStrokeColor = Color.WHITE;
		mDefaultFillColor = Color.TRANSPARENT;
		mPressStrokeColor = Color.DKGRAY;
		mPressFillColor = Color.TRANSPARENT;
		mSelectStrokeColor = Color.WHITE;
		mSelectFillColor = Color.GRAY;
		
		updatePaints();
	}
	
	/**
	 * Pressed is tested before selected, so a drawable that is both pressed and selected shows the
	 * press colors.
	 */
	private void updatePaints() {
		if(mIsPressed) {
			mStrokePaint.setColor(mPressStrokeColor);
			mFillPaint.setColor(mPressFillColor);
		}
		else if(mIsSelected) {
			mStrokePaint.setColor(mSelectStrokeColor);
			mFillPaint.setColor(mSelectFillColor);
		}
		else {
			mStrokePaint.setColor(mDefaultStrokeColor);
			mFillPaint.setColor(mDefaultFillColor);
		}
		
		invalidateSelf();
	}
	
	private void updateSize(Rect r) {
		mCenterX = r.centerX();
		mCenterY = r.centerY();
		
		// Worked example, refSize 100: stroke 5, remaining = 100 - ceil(50) = 50, radius =
		// (int)(50*0.9/2) = 22. For an odd size 101, ceil(50.5) = 51, so remaining is still 50.
		int refSize = Math.min(r.width(), r.height());
		float stroke = refSize*0.05f;
		
		// Keeps the outline at least one pixel wide on tiny bounds; refSize 10 would otherwise
		// give 0.5.
		if(stroke < 1)
			stroke = 1;
		
		mStrokePaint.setStrokeWidth(stroke);
		int remaining = (int)(refSize - Math.ceil(refSize/2.0));
		mRadius = (int)(remaining*mMultiplier/2.0);
		
		invalidateSelf();
	}
	
	public void setMultiplier(double multiplier) {
		mMultiplier = multiplier;
		// Uses the current bounds, so before any bounds are set the radius comes out 0.
		updateSize(getBounds());
	}
	
	public void setStrokeColors(int defaultColor, int pressColor, int selectColor) {
		mDefaultStrokeColor = defaultColor;
		mPressStrokeColor = pressColor;
		mSelectStrokeColor = selectColor;
		
		updatePaints();
	}
	
	public void setFillColors(int defaultColor, int pressColor, int selectColor) {
		mDefaultFillColor = defaultColor;
		mPressFillColor = pressColor;
		mSelectFillColor = selectColor;
		
		updatePaints();
	}
	
	@Override
	public void draw(Canvas canvas) {
		canvas.drawCircle(mCenterX, mCenterY, mRadius, mFillPaint);
		canvas.drawCircle(mCenterX, mCenterY, mRadius, mStrokePaint);
	}

	@Override
	protected boolean onStateChange(int[] state) {
		boolean redraw = false;

		boolean itIsPressed = false;
		boolean itIsSelected = false;
		
		if(state != null) {
			// state_checked is treated exactly like state_selected, so checkable views get the
			// select colors too.
			for(int i : state) {
				if(i == android.R.attr.state_pressed)
					itIsPressed = true;
				else if(i == android.R.attr.state_selected || i == android.R.attr.state_checked)
					itIsSelected = true;
			}
		}
		
		if(itIsPressed != mIsPressed) {
			mIsPressed = itIsPressed;
			redraw = true;
		}
		
		if(itIsSelected != mIsSelected) {
			mIsSelected = itIsSelected;
			redraw = true;
		}
		
		// Recolors on every state change even when neither flag moved; only the return value tells
		// the framework whether anything changed.
		updatePaints();
		
		if(redraw)
			invalidateSelf();

		return redraw;
	}
	
	@Override 
	public boolean isStateful() {
		return true;
	}

	@Override
	public int getOpacity() {
		return 0;
	}

	@Override
	public void setAlpha(int arg0) {}

	@Override
	public void setColorFilter(ColorFilter arg0) {}
	
	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		updateSize(bounds);
	}
}
