package com.selverel.libs.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.selverel.math.Vector2D;

/**
 * A scrollable, zoomable view the user can paint on.
 * 
 * 
 */
public class BitmapPaintView extends ScrollZoomView {
	
	public static class Brush {
		public boolean isEraser = false;
		public float size = 15;
		public int color = 0xffffffff;
	}

	public interface Delegate {
		/**
		 * Called anytime the drawing has changed.
		 */
		public void onChanged(BitmapPaintView paintView);

	}

	BitmapPaintDrawable painter;
	boolean mCanPaint = true;

	// false allows drawing optimizations
	boolean drawIndexes = false;
	// determines if display internal bitmap
	boolean showDrawing = true;

	// current drawing values
	public Brush brush;

	Matrix matrix = new Matrix(), inverse = new Matrix();
	Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

	public BitmapPaintView(Context context) {
		super(context);
		initBitmapPaintView();
	}

	public Delegate delegate;

	/**
	 * Switch between stealing the single touch handling for erasing or not
	 */
	public boolean stealSingleTouch = false;

	public BitmapPaintView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initBitmapPaintView();
	}

	/**
	 * Set the color of the brush.
	 * 
	 * @param color
	 *            ARGB color value.
	 */
	public void setBrushColor(int color) {
		brush.color = color;
		onBrushChanged();
	}

	/**
	 * Set the eraser mode.
	 * 
	 * @param erase
	 *            the eraser mode.
	 */
	public void setErase(boolean erase) {
		brush.isEraser = erase;
		onBrushChanged();
	}

	/**
	 * Set the brush size.
	 * 
	 * @param size
	 *            the brush size.
	 */
	public void setBrushSize(int size) {
		brush.size = size;
		onBrushChanged();
	}

	public void recycle() {
		painter.recycle();
	}

	/**
	 * Resets the painting to be all transparent.
	 */
	public void clearAll() {
		allocate(getContentWidth(), getContentHeight());
	}

	void initBitmapPaintView() {
		if (isInEditMode()) {
			// -- not yet --
			return;
		}

		painter = new BitmapPaintDrawable();
		setBackgroundDrawable(null);
		brush = painter.brush;

		// graphics settings for the touch pointer
		touchPaint.setAntiAlias(true);
		touchPaint.setColor(0xffcccccc);
		touchPaint.setStyle(Paint.Style.STROKE);
		touchPaint.setStrokeWidth(0);

	}

	/**
	 * This allocates or resizes Bitmaps.
	 * 
	 * @param width
	 *            the width of the new bitmap
	 * @param height
	 *            the height of the new bitmap
	 */
	public void allocate(int width, int height) {
		allocate(width, height, bitmapConfig);
	}

	/**
	 * This allocates or resizes Bitmaps.
	 * 
	 * @param width
	 *            the width of the new bitmap
	 * @param height
	 *            the height of the new bitmap
	 * @param config
	 *            the Bitmap format
	 */
	public void allocate(int width, int height,
			android.graphics.Bitmap.Config config) {
		try {
			this.bitmapConfig = config;
			painter.allocate(width, height, config);
			mCanPaint = true;
		} catch (OutOfMemoryError e) {
			mCanPaint = false;
		}

		painter.setBounds(0, 0, width, height);

		setContentSize(width, height);
		invalidate();
	}

	public void setDrawIndexes(boolean indexDrawing) {
		if (indexDrawing) {
			// icons are drawn to indexed Bitmaps
			painter.drawXfermode = new PorterDuffXfermode(
					PorterDuff.Mode.SRC);

			// indexed strokes should not to be
			// anti-aliased
			painter.brushPaint.setAntiAlias(false);
			painter.brushPaint.setDither(false);
		} else {
			// true color image
			painter.drawXfermode = null;

			painter.brushPaint.setAntiAlias(true);
			painter.brushPaint.setDither(true);
		}

		drawIndexes = indexDrawing;
	}

	public boolean canPaint() {
		return mCanPaint;
	}

	public void drawBitmap(Canvas canvas) {
		painter.draw(canvas);
	}

	/**
	 * Sets whether the painting should be on screen or not.
	 * 
	 * @param show
	 *            whether to show the painting.
	 */
	public void setShowBitmap(boolean show) {
		this.showDrawing = show;
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (isInEditMode()) {
			// -- not yet --
			return;
		}
		int save = canvas.save();

		canvas.concat(matrix);

		if (showDrawing) {
			// draw the bitmap layer
			painter.draw(canvas);
		}
		if (drawing) {
			// draw the pointer
			canvas.drawCircle(point.x, point.y, painter.brush.size / 2,
					touchPaint);
		}

		// drawing is done
		canvas.restoreToCount(save);

	}

	/**
	 * Must be called after brush is manually modified for the changes to take
	 * effect
	 */
	public void onBrushChanged() {
		painter.onBrushChanged(painter.brush);
	}

	/**
	 * Get the internal bitmap object. It should be treated as read-only.
	 * 
	 * @return the painting bitmap, or null if none is allocated
	 */
	public Bitmap getBitmap() {

		return painter.bitmap;
	}

	Vector2D point = new Vector2D();
	Vector2D tmpPoint = new Vector2D();
	boolean transferTouches = false;
	boolean drawing = false;

	float pointf[] = new float[2];

	Paint touchPaint = new Paint();

	public void getHistoryPoint(Vector2D point, MotionEvent event, int pos) {
		pointf[0] = event.getHistoricalX(pos);
		pointf[1] = event.getHistoricalY(pos);

		// account for scale
		inverse.mapPoints(pointf);

		point.x = pointf[0];
		point.y = pointf[1];

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnableTouchEvent())
			return false;

		int action = event.getActionMasked();

		// update the drawing point
		pointf[0] = event.getX();
		pointf[1] = event.getY();

		// account for scale
		inverse.mapPoints(pointf);

		point.x = pointf[0];
		point.y = pointf[1];

		if (event.getPointerCount() >= 2) {
			// pass on scroll event
			transferTouches = true;
		} else if (event.getPointerCount() == 1) {

			if (action == MotionEvent.ACTION_DOWN) {

				if (stealSingleTouch) {
					// draw everywhere
					transferTouches = false;
				} else {
					if (point.x < 0 || point.y < 0
							|| point.x >= getContentWidth()
							|| point.y >= getContentHeight()) {

						// don't allow drawing off layer
						transferTouches = true;
					} else {
						transferTouches = false;
					}
				}
				drawing = true;
			}

		}

		if (action == MotionEvent.ACTION_CANCEL) {
			// pass only cancel normally
			transferTouches = true;
		}
		if (transferTouches) {
			drawing = false;

			return super.onTouchEvent(event);
		} else {
			// draw

			if (action == MotionEvent.ACTION_UP) {
				drawing = false;
			}

			boolean changed = false;

			if (event.getHistorySize() > 0) {
				// batch approach to Move call
				for (int i = 0, size = event.getHistorySize(); i < size; i++) {
					getHistoryPoint(point, event, i);
					changed |= painter.onTouchEvent(point, action);
				}
			}

			// send the normal pos
			changed |= painter.onTouchEvent(point, action);

			if (painter.hasChanged()) {
				if (delegate != null) {
					delegate.onChanged(this);
				}
				invalidate();
			}
		}

		return true;
	}

	@Override
	public void onMatrixChanged(Matrix matrix) {
		super.onMatrixChanged(matrix);

		matrix.invert(inverse);
		this.matrix.set(matrix);
	}

}
