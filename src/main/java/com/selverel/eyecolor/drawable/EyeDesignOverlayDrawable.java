/*
 * Draws a circular eye marker in two forms. In draw, a stroked border circle and a filled center
 * circle a third of its radius are placed from values cached in onBoundsChange. In drawFinal, the
 * size passed to setContentSize is used instead: a white disc with a soft-edged hole is multiplied
 * onto the canvas, darkening nothing inside the disc and leaving the hole transparent to the
 * canvas. setContentSize must be called before drawFinal, and setColors affects only the draw
 * form.
 */
package com.selverel.eyecolor.drawable;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Used for the eye shape drawable. This has circles that are drawn over the eyes of the face
 * image. The content size refers to the size of the background image.
 */
public class EyeDesignOverlayDrawable extends Drawable {
    Paint mBorderPaint;
    Paint mCenterPaint;
    float mStrokePercentage;

    int mContentWidth;
    int mContentHeight;
    int mCenterX;
    int mCenterY;

    int mBorderRadius;
    int mCenterRadius;

    public EyeDesignOverlayDrawable() {
        mBorderPaint = new Paint();
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setStyle(Paint.Style.STROKE);

        mCenterPaint = new Paint();
        mCenterPaint.setAntiAlias(true);
        mCenterPaint.setStyle(Paint.Style.FILL);

        // The stroke width is this fraction of the largest radius that fits, 2 percent.
        mStrokePercentage = 0.02f;
    }

    public void setColors(int borderColor, int centerColor) {
        mBorderPaint.setColor(borderColor);
        mCenterPaint.setColor(centerColor);
    }

    /**
     * With content 400x300, rMax is 150, rOuter is 147, rInner is 49 and the blur radius is 4.9.
     */
    public void drawFinal(Canvas canvas) {
        int cx = mContentWidth / 2;
        int cy = mContentHeight / 2;
        int rMax = Math.min(mContentWidth, mContentHeight) / 2;
        int rOuter = (int)(rMax * (1.0f - mStrokePercentage));
        int rInner = rOuter / 3;
        float rBlur = rInner * 0.1f;

        RectF bounds = new RectF(0.0f, 0.0f, mContentWidth, mContentHeight);
        Paint multiplyPaint = new Paint();
        multiplyPaint.setAntiAlias(true);
        multiplyPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));

        Paint fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);

        Paint cutPaint = new Paint();
        cutPaint.setAntiAlias(true);
        cutPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        cutPaint.setMaskFilter(new BlurMaskFilter(rBlur, BlurMaskFilter.Blur.NORMAL));

        // Filled ring with a blurred hole, multiplied onto the canvas
        int saveCount1 = canvas.saveLayer( bounds, multiplyPaint, Canvas.ALL_SAVE_FLAG );
            canvas.drawCircle(cx, cy, rOuter, fillPaint);
            canvas.drawCircle(cx, cy, rInner, cutPaint);
        canvas.restoreToCount(saveCount1);
    }

    public void setContentSize( int width, int height ) {
        mContentWidth = width;
        mContentHeight = height;
    }

    @Override
    public void draw(Canvas canvas) {
        // Uses the center and radii cached in onBoundsChange, so bounds must be set before
        // drawing.
        canvas.drawCircle( mCenterX, mCenterY, mBorderRadius, mBorderPaint );
        canvas.drawCircle( mCenterX, mCenterY, mCenterRadius, mCenterPaint );
    }

    @Override
    protected void onBoundsChange( Rect bounds ) {
        super.onBoundsChange( bounds );

        // For 200x100 bounds, maxRadius is 50 and the stroke is 1.0; the border radius is 50 minus
        // ceil(0.5), giving 49, and the center radius is 16.
        int maxRadius = Math.min(bounds.width(), bounds.height()) / 2;
        float stroke = maxRadius * mStrokePercentage;
        mBorderPaint.setStrokeWidth( stroke );

        // Stroke is drawn at the edge of the circle, so we have to ceil the stroke size when
        // calculating border radius
        mBorderRadius = maxRadius - (int)Math.ceil( stroke / 2.0f );
        mCenterRadius = mBorderRadius / 3;

        // Cache center
        mCenterX = bounds.centerX();
        mCenterY = bounds.centerY();
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    public void setAlpha( int alpha ) {

    }

    @Override
    public void setColorFilter( ColorFilter cf ) {

    }
}
