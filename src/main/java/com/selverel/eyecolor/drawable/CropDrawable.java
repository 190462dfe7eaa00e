/*
 * Draws a rectangular region of a bitmap, scaled to fill the drawable's bounds, over an optional
 * solid background. Each constructor reduces its input to an integer crop and passes it to init,
 * which checks the bitmap and sets up the paint. The crop determines the intrinsic size that
 * layouts read, and it can be replaced later through setCropRect.
 */
package com.selverel.eyecolor.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Drawable that draws a given crop of a bitmap, flexible for situations where a flat view is better
 * than a sprite
 */
public class CropDrawable extends Drawable {
    Bitmap mBitmap;
    private Paint mPaint;
    Rect mCropRect;
    Rect mDstRect;
    int mBackgroundColor;

    public CropDrawable( Bitmap bmp ) {
        init(bmp, null);
    }

    /**
     * The float edges are truncated toward zero by the casts, so a left of 10.7 becomes 10 and a
     * right of 99.9 becomes 99.
     */
    public CropDrawable( Bitmap bmp, RectF cropF ) {
        Rect crop = new Rect();
        crop.left = (int)cropF.left;
        crop.top = (int)cropF.top;
        crop.right = (int)cropF.right;
        crop.bottom = (int)cropF.bottom;
        init( bmp, crop );
    }

    public CropDrawable(Bitmap bmp, Rect crop ) {
        init( bmp, crop );
    }

    /**
     * Rejects a null or recycled bitmap before anything else, because setCropRect reads the
     * bitmap's size; the rects are allocated before setCropRect, which writes into them.
     */
    private void init(Bitmap bmp, Rect crop) {
        if( bmp == null ) {
            throw new RuntimeException("Bitmap is null.");
        }
        if( bmp.isRecycled() ) {
            throw new RuntimeException("Bitmap is recycled.");
        }

        mBitmap = bmp;
        mPaint = new Paint();
        mPaint.setAntiAlias( true );
        mPaint.setFilterBitmap( true );
        mCropRect = new Rect();
        mDstRect = new Rect();
        setCropRect( crop );
        mBackgroundColor = 0;
    }

    public void setBackgroundColor( int color ) {
        mBackgroundColor = color;
    }

    /**
     * Copies the crop edges rather than keeping the caller's Rect; a null crop selects the whole
     * bitmap, from 0,0 to its width and height.
     */
    public void setCropRect( Rect crop ) {
        if( crop == null ) {
            // Grab full bitmap
            mCropRect.left = 0;
            mCropRect.top = 0;
            mCropRect.right = mBitmap.getWidth();
            mCropRect.bottom = mBitmap.getHeight();
        }
        else {
            mCropRect.left = crop.left;
            mCropRect.top = crop.top;
            mCropRect.right = crop.right;
            mCropRect.bottom = crop.bottom;
        }

        mDstRect.left = 0;
        mDstRect.top = 0;
        mDstRect.right = mCropRect.width();
        mDstRect.bottom = mCropRect.height();
    }

    @Override
    public int getIntrinsicWidth() {
        // The intrinsic size equals the crop size, so a 120x80 crop reports 120 by 80 even when it
        // is drawn larger or smaller.
        return mCropRect.width();
    }

    @Override
    public int getIntrinsicHeight() {
        return mCropRect.height();
    }

    @Override
    public void draw(Canvas canvas) {
        // Takes the top byte of the ARGB color as its alpha, so 0x80FF0000 gives 128 and fills the
        // canvas, while the default 0 skips the fill.
        int bgAlpha = (mBackgroundColor >>> 24) & 0xFF;
        if( bgAlpha > 0 ) {
            canvas.drawColor(mBackgroundColor);
        }

        // The crop region is scaled into the current bounds, so its aspect ratio follows the
        // bounds rather than the crop.
        canvas.drawBitmap(mBitmap, mCropRect, getBounds(), mPaint);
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
