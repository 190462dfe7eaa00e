/*
 * Draws a fill-colored square centered inside an outlined square, both sized from the drawable's
 * bounds. onBoundsChange computes the two rectangles and the stroke width. onStateChange tracks
 * the pressed and selected flags, and updateBorderPaint turns those flags and the three stored
 * colors into the border color that draw uses.
 */
package com.selverel.eyecolor.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A drawable that displays a colored square inside a square border. The square can be given a color,
 * white by default. Its border changes color when the drawable is pressed or selected.
 */
public class ColorSelectedDrawable extends Drawable {

    Paint mBorderPaint;
    Paint mColorPaint;
    Rect mOuterRect;
    Rect mInnerRect;

    boolean mIsPressed;
    boolean mIsSelected;
    /**
     * Border colors for the idle, pressed and selected states; updateBorderPaint picks one of
     * them.
     */
    int mDefaultColor;
    int mPressColor;
    int mSelectColor;


    public ColorSelectedDrawable() {
        mBorderPaint = new Paint();
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setStyle(Paint.Style.STROKE);

        mColorPaint = new Paint();
        mColorPaint.setAntiAlias(true);
        mColorPaint.setStyle(Paint.Style.FILL);
        mColorPaint.setColor(Color.WHITE);

        mOuterRect = new Rect();
        mInnerRect = new Rect();

        mIsPressed = false;
        mIsSelected = false;
        mDefaultColor = Color.WHITE;
        mPressColor = Color.DKGRAY;
        mSelectColor = Color.GRAY;
        updateBorderPaint();
    }

    public void setColor(int color) {
        mColorPaint.setColor(color);
        invalidateSelf();
    }

    public void setBorderColor(int defaultColor, int pressColor, int selectedColor) {
        mDefaultColor = defaultColor;
        mPressColor = pressColor;
        mSelectColor = selectedColor;
        updateBorderPaint();
        invalidateSelf();
    }

    /**
     * Pressed takes priority over selected, so an item that is both pressed and selected shows the
     * press color.
     */
    private void updateBorderPaint() {
        if( mIsPressed ) {
            mBorderPaint.setColor(mPressColor);
        }
        else if ( mIsSelected ) {
            mBorderPaint.setColor(mSelectColor);
        }
        else {
            mBorderPaint.setColor(mDefaultColor);
        }
    }

    @Override
    protected boolean onStateChange( int[] newStates ) {
        boolean doRedraw = false;

        boolean isPressed = false;
        boolean isSelected = false;

        if( newStates != null ) {
            for( int state : newStates  ) {
                if( state == android.R.attr.state_pressed ) {
                    isPressed = true;
                }
                else if( state == android.R.attr.state_selected || state == android.R.attr.state_checked ) {
                    isSelected = true;
                }
            }
        }

        if( isPressed != mIsPressed ) {
            mIsPressed = isPressed;
            doRedraw = true;
        }

        if( isSelected != mIsSelected ) {
            mIsSelected = isSelected;
            doRedraw = true;
        }

        updateBorderPaint();
        if( doRedraw ) invalidateSelf();

        return doRedraw;
    }

    @Override
    public boolean isStateful() {
        // Our button will change over time due to 'Pressed' state
        return true;
    }

    @Override
    protected void onBoundsChange( Rect bounds ) {
        super.onBoundsChange(bounds);

        int width = bounds.width();
        int height = bounds.height();
        // Worked example: 100x50 bounds give ref 40 and stroke 4; the outer square spans x 30-70
        // and y 5-45, and the inner square shrinks to 28, spanning x 36-64 and y 11-39.
        int ref = (int)( Math.min(width, height) * 0.8 ); // Reference size

        int left = bounds.left;
        int top = bounds.top;

        // Border is 10% of reference square
        int stroke = (int) (ref * 0.1);
        // Keeps the border visible on tiny bounds, where 10% of ref rounds down to zero.
        if( stroke < 1 ) stroke = 1;

        // Set the outer (border) bounds
        mOuterRect.left = left + ( width - ref ) / 2;
        mOuterRect.top = top + ( height - ref ) / 2;
        mOuterRect.right = mOuterRect.left + ref;
        mOuterRect.bottom = mOuterRect.top + ref;

        // Inner colored bounds
        ref -= stroke * 3; // Three strokes' worth less
        mInnerRect.left = left + (width - ref) / 2;
        mInnerRect.top = top + (height - ref) / 2;
        mInnerRect.right = mInnerRect.left + ref;
        mInnerRect.bottom = mInnerRect.top + ref;

        // Paints
        mBorderPaint.setStrokeWidth( stroke );
    }

    @Override
    public void draw(Canvas canvas) {
        // The border is stroked first and the fill drawn after it; given the gap above, the two do
        // not overlap.
        canvas.drawRect( mOuterRect, mBorderPaint );
        canvas.drawRect( mInnerRect, mColorPaint );
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }
}
