package com.selverel.libs.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Image View that supports maxWidth and maxHeight
 * 
 * 
 */
public class BannerImage extends View {
	/**
	 * BannerImage sizes itself from the drawable's aspect ratio and fits the drawable centered
	 * inside its padding.
	 */
	private final static String TAG = "BannerImage";

	// drawable support
	private Drawable logo = null;
	Drawable.Callback drawableCallBack;
	Matrix mDrawableMatrix = new Matrix();
	RectF tmpSrc = new RectF();
	RectF tmpDst = new RectF();
	int mDrawWidth = -1;
	int mDrawHeight = -1;
	int mMaxHeight = Integer.MAX_VALUE;
	int mMaxWidth = Integer.MAX_VALUE;
	// if true, don't resize in that axis
	boolean exactWidth = false, exactHeight = false;
	public boolean bSquare = false;

	public BannerImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initBannerImage();
	}

	public BannerImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initBannerImage();
	}

	public BannerImage(Context context) {
		super(context);
		initBannerImage();
	}

	/**
	 * Routes the drawable's animation and redraw requests to this view. The old drawable is
	 * detached in setImageDrawable, so only the current one reaches here.
	 */
	void initBannerImage() {
		drawableCallBack = new Drawable.Callback() {

			@Override
			public void unscheduleDrawable(Drawable who, Runnable what) {
				removeCallbacks(what);
			}

			@Override
			public void scheduleDrawable(Drawable who, Runnable what, long when) {
				// `when` is an absolute uptime, but postDelayed takes a delay: when = now + 16
				// gives a 16 ms delay.
				postDelayed(what, when - SystemClock.uptimeMillis());
			}

			@Override
			public void invalidateDrawable(Drawable who) {
				BannerImage.this.invalidate();
			}

		};
	}

	/**
	 * Sets a Drawable as the content of this BannerImage.
	 * 
	 * <p>
	 * This does Bitmap reading and decoding on the UI thread, which can cause a
	 * latency hiccup. If that's a concern, consider using
	 * {@link #setImageDrawable(android.graphics.drawable.Drawable)} or
	 * {@link #setImageBitmap(android.graphics.Bitmap)} and
	 * {@link android.graphics.BitmapFactory} instead.
	 * 
	 * @param resId
	 *            the resource identifier of the drawable
	 */
	public void setImageResource(int resId) {
		Drawable dr = getResources().getDrawable(resId);
		setImageDrawable(dr);

	}

	/**
	 * Sets a Bitmap as the content of this view.
	 * 
	 * @param bmp
	 *            The bitmap to set
	 */
	public void setImageBitmap(Bitmap bmp) {
		if (bmp == null) {
			setImageDrawable(null);
		} else {
			// Wrapping with the view's resources makes the intrinsic size follow the screen
			// density.
			Drawable dr = new BitmapDrawable(getResources(), bmp);
			setImageDrawable(dr);
		}
	}

	/**
	 * Get drawable attached to this view.
	 * 
	 * @return drawable object
	 * 
	 * @see #setImageDrawable(android.graphics.drawable.Drawable)
	 * @see #setImageResource(int)
	 * @see #setImageBitmap(android.graphics.Bitmap)
	 * 
	 */
	public Drawable getDrawable() {
		return logo;
	}

	/**
	 * Overriden to setState on logo
	 * 
	 * @see View#drawableStateChanged()
	 */
	@Override
	protected void drawableStateChanged() {
		// Passes pressed, focused and other states on so stateful drawables can draw them.
		super.drawableStateChanged();
		if (logo != null) {
			int state[] = getDrawableState();
			logo.setState(state);
		}
	}

	/**
	 * Sets a drawable as the content of this view.
	 * 
	 * @param dr
	 *            The drawable to set
	 */
	public void setImageDrawable(Drawable dr) {
		// Detach the old drawable first so its pending animation runnables and invalidations no
		// longer hit this view.
		if (logo != null) {
			unscheduleDrawable(logo);
			logo.setCallback(null);
		}

		logo = dr;

		// Zeroed sizes make any later drawable count as a size change, which triggers
		// requestLayout.
		if (dr == null) {
			mDrawWidth = 0;
			mDrawHeight = 0;
			invalidate();
			updateMatrix();
		} else {
			dr.setCallback(drawableCallBack);

			boolean sizeChanged = false;
			// Relayout only when the intrinsic size differs. A same-sized drawable is just
			// re-fitted and redrawn.
			if (mDrawWidth != dr.getIntrinsicWidth()
					|| mDrawHeight != dr.getIntrinsicHeight()) {
				mDrawWidth = dr.getIntrinsicWidth();
				mDrawHeight = dr.getIntrinsicHeight();
				sizeChanged = true;
			}
			// setImageDrawable rejects drawables without a positive intrinsic width and height,
			// such as ones reporting -1.
			if (mDrawWidth <= 0 || mDrawHeight <= 0) {
				throw new RuntimeException(
						"BannerImage is not for drawables with indeterminate sizes");
			}
			updateMatrix();
			if (sizeChanged) {
				requestLayout();
			}
			invalidate();
		}
	}

	/**
	 * An optional argument to supply a maximum width for this view.
	 * 
	 * @param maxWidth
	 *            maximum width for this view
	 */
	public void setMaxWidth(int maxWidth) {
		if (maxWidth < 0)
			throw new RuntimeException("invalid max width: " + maxWidth);
		mMaxWidth = maxWidth;
	}

	/**
	 * An optional argument to supply a maximum height for this view.
	 * 
	 * @param maxHeight
	 *            maximum height for this view
	 */
	public void setMaxHeight(int maxHeight) {
		if (maxHeight < 0)
			throw new RuntimeException("invalid max height: " + maxHeight);
		mMaxHeight = maxHeight;
	}

	@Override
	public void invalidateDrawable(Drawable dr) {
		if (dr == logo) {
			invalidate();
		} else {
			super.invalidateDrawable(dr);
		}
	}

	/**
	 * Fits the drawable into the padded area, centered with its aspect kept. Example: 200x100 into
	 * 400x400 is scaled by 2 to 400x200 and gets bounds (0,100,400,300).
	 */
	void updateMatrix() {

		mDrawableMatrix.reset();

		if (logo != null) {
			logo.setBounds(0, 0, mDrawWidth, mDrawHeight);

			tmpSrc.set(0, 0, mDrawWidth, mDrawHeight);
			tmpDst.set(getPaddingLeft(), getPaddingTop(), getWidth()
					- getPaddingRight(), getHeight() - getPaddingBottom());

			mDrawableMatrix.setRectToRect(tmpSrc, tmpDst, Matrix.ScaleToFit.CENTER);

			// Only the first four entries are used: the top-left and bottom-right corners.
			drawPoints[0] = 0;
			drawPoints[1] = 0;
			drawPoints[2] = mDrawWidth;
			drawPoints[3] = mDrawHeight;
			mDrawableMatrix.mapPoints(drawPoints);

			// An axis fixed by an EXACTLY spec is filled edge to edge, so rounding in onMeasure
			// leaves no gap. Both flags are false until the first measure.
			if (exactWidth && !exactHeight) {
				drawPoints[0] = tmpDst.left;
				drawPoints[2] = tmpDst.right;
			}
			if (exactHeight && !exactWidth) {
				drawPoints[1] = tmpDst.top;
				drawPoints[3] = tmpDst.bottom;
			}
			if (exactWidth && exactHeight) {
				// Floor the start and ceil the end so the bounds cover the fractional edges of the
				// fitted rectangle.
				drawPoints[0] = (float) Math.floor(drawPoints[0]);
				drawPoints[1] = (float) Math.floor(drawPoints[1]);
				drawPoints[2] = (float) Math.ceil(drawPoints[2]);
				drawPoints[3] = (float) Math.ceil(drawPoints[3]);
			}
			logo.setBounds(Math.round(drawPoints[0]), Math.round(drawPoints[1]),
					Math.round(drawPoints[2]), Math.round(drawPoints[3]));
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The target rectangle depends on the view size, so the bounds must be recomputed.
		updateMatrix();
	}

	String rectString(Rect r) {
		return "rect (" + r.left + "," + r.top + " - " + r.right + ","
				+ r.bottom;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (logo != null) {
			logo.draw(canvas);
		}
	}

	float[] drawPoints = new float[8];

	/**
	 * <p>
	 * Compute the view dimension based on the aspect ratio and based on the
	 * BannerImage configuration.
	 * </p>
	 * 
	 * @param widthMeasureSpec
	 *            Width measure spec
	 * @param heightMeasureSpec
	 *            Height measure spec
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = width;
		int maxWidth = width;
		int maxHeight = height;

		if (logo == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}

		// Ratio is height over width: 200x100 gives 0.5.
		float desiredAspect = ((float) logo.getIntrinsicHeight())
				/ ((float) logo.getIntrinsicWidth());

		// What's the maximum width we can fill?
		int vWidth = width - getPaddingLeft() - getPaddingRight();

		boolean resizeWidth = false;
		boolean resizeHeight = false;

		// Get the view
		maxHeight = MeasureSpec.getSize(heightMeasureSpec);
		maxWidth = MeasureSpec.getSize(widthMeasureSpec);

		// Are we allowed to resize?
		int wMode = MeasureSpec.getMode(widthMeasureSpec);
		int hMode = MeasureSpec.getMode(heightMeasureSpec);

		// AT_MOST and UNSPECIFIED both let this axis be derived from the aspect ratio.
		if (wMode != MeasureSpec.EXACTLY)
			resizeWidth = true;
		if (hMode != MeasureSpec.EXACTLY)
			resizeHeight = true;

		// What is the maximum width/height the image can be?
		if (hMode == MeasureSpec.UNSPECIFIED)
			maxHeight = Integer.MAX_VALUE;

		// UNSPECIFIED carries no bound; only mMaxWidth can still limit it.
		if (wMode == MeasureSpec.UNSPECIFIED)
			maxWidth = Integer.MAX_VALUE;

		// Don't exceed the setting max dimensions
		maxWidth = Math.min(maxWidth, mMaxWidth);
		maxHeight = Math.min(maxHeight, mMaxHeight);

		// Both limits become the smaller one: 300x500 becomes 300x300. The final size still
		// follows the aspect ratio.
		if (bSquare) {
			if (maxHeight > maxWidth) {
				maxHeight = maxWidth;
			}
			if (maxWidth > maxHeight) {
				maxWidth = maxHeight;
			}
		}

		// Start by finding a height.
		if (resizeHeight) {
			// maintain aspect
			height = Math.round(vWidth * desiredAspect) + getPaddingTop()
					+ getPaddingBottom();
		} else {
			// otherwise keep the height we were given
			height = MeasureSpec.getSize(heightMeasureSpec);
		}

		// And now compute width based on height
		if (!resizeWidth && !resizeHeight) {
			// must keep width and height
			width = MeasureSpec.getSize(widthMeasureSpec);
			height = MeasureSpec.getSize(heightMeasureSpec);
		} else {
			// Starting one above both limits forces the clamps below to run. Example: AT_MOST
			// 400x400 with aspect 0.5 goes 401x401, then 800x400, then 400x200.
			if (resizeWidth && resizeHeight) {
				// If we can resize both, then the view really prefers to be at
				// the max
				// absolute size of the image, if it can.
				if (maxWidth != Integer.MAX_VALUE || maxHeight != Integer.MAX_VALUE) {
					// by default, pick the max
					width = maxWidth + 1;
					height = maxHeight + 1;
				} else {
					// But if there is no maximum, pick the largest that works
					height = logo.getIntrinsicHeight();
					// With no limit on either axis, use the drawable's own size.
					width = logo.getIntrinsicWidth();
				}
			}

			// We can't be taller than the max height
			if (resizeHeight && height > maxHeight) {
				// set the maximum height
				height = maxHeight;

				// resize width if we can
				if (resizeWidth) {
					// Content width = content height / aspect, plus horizontal padding.
					width = Math.round(getPaddingLeft() + getPaddingRight()
							+ (height - getPaddingTop() - getPaddingBottom())
							/ desiredAspect);
				}
			}

			// Check the width
			if (resizeWidth && width > maxWidth) {
				// Set the maximum width
				width = maxWidth;

				// resize height if we can
				if (resizeHeight) {
					// This runs after the height clamp and may shrink the height again, so the
					// result fits both limits.
					height = Math.round(getPaddingTop() + getPaddingBottom()
							+ (width - getPaddingLeft() - getPaddingRight())
							* desiredAspect);
				}
			}

			if (resizeWidth && !resizeHeight) {
				// resize width
				width = Math.round(getPaddingLeft() + getPaddingRight()
						+ (height - getPaddingTop() - getPaddingBottom())
						/ desiredAspect);
			}
			if (resizeHeight && !resizeWidth) {
				// resize height
				height = Math.round(getPaddingTop() + getPaddingBottom()
						+ (width - getPaddingLeft() - getPaddingRight())
						* desiredAspect);
			}
		}

		// Don't resize the exact axes
		exactWidth = !resizeWidth;
		// These flags tell updateMatrix which axes to stretch.
		exactHeight = !resizeHeight;

		// The final clamp can leave the size off the aspect ratio. updateMatrix then centers the
		// drawable within it.
		if (width > maxWidth) {
			width = maxWidth;
		}
		if (height > maxHeight) {
			height = maxHeight;
		}

		if (width > maxWidth) {
			throw new RuntimeException("Width is bigger than max " + width
					+ " > " + maxWidth + " resize = " + resizeWidth);
		}
		if (height > maxHeight) {
			throw new RuntimeException("height is bigger than max " + height
					+ " > " + maxHeight + " resize = " + resizeWidth);
		}

		setMeasuredDimension(width, height);
	}

}
