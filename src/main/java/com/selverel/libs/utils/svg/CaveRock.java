/*
 * Loads SVG documents with the AndroidSVG library and wraps them as Drawables. decode parses the
 * file, adjusts the document so it scales to any target rectangle, and returns a CaverockDrawable;
 * decodeSize parses only to read the declared width and height. The drawable renders straight onto
 * the target canvas in the plain case, and switches to a bitmap cache sized to its bounds when
 * alpha, a color filter or forcing asks for it, since the paint applies only when that bitmap is
 * drawn.
 */
package com.selverel.libs.utils.svg;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.selverel.libs.utils.ReopenableStream;
import com.selverel.math.Vector2D;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOExceptionWithCause;

/**
 * very basic svg support using CaverockSVG
 *
 */
public class CaveRock {
	/**
	 * A document with no viewBox cannot be scaled, so one is built from positive declared width
	 * and height; for example, 48 by 32 gives viewBox 0,0,48,32. Width and height are then set to
	 * 100% so rendering fills whatever rectangle is passed, and a parse failure there is ignored.
	 */
	public static void fixViewBox(SVG svg) {
		// fix height / width issue
		if (svg.getDocumentViewBox() == null && svg.getDocumentWidth() > 0.f && svg.getDocumentHeight() > 0.f)
			svg.setDocumentViewBox(0,0, svg.getDocumentWidth(), svg.getDocumentHeight());

		// fix undefined width/height issue
		try {
			svg.setDocumentWidth("100%");
			svg.setDocumentHeight("100%");
		} catch (SVGParseException e) {
		}
	}

	public static Drawable decode(String pathOrAsset) throws IOException {
		ReopenableStream rstream = ReopenableStream.createReopenable(pathOrAsset);
		InputStream stream = rstream.reopen();
		SVG svg;
		try {
			svg = SVG.getFromInputStream(stream);
			fixViewBox(svg);
		} catch (SVGParseException e) {
			throw new IOExceptionWithCause("could not load SVG " + pathOrAsset, e);
		}

		return new CaverockDrawable(svg);
	}

	public static Vector2D decodeSize(String pathOrAsset) throws IOException {
		ReopenableStream rstream = ReopenableStream.createReopenable(pathOrAsset);
		InputStream stream = rstream.reopen();
		Vector2D size = new Vector2D();
		try {
			SVG svg = SVG.getFromInputStream(stream);
			// Read without fixViewBox, so these are the document's own values and can be zero or
			// below when undeclared, as the check in fixViewBox allows.
			size.x = svg.getDocumentWidth();
			size.y = svg.getDocumentHeight();
		} catch (SVGParseException e) {
			throw new IOExceptionWithCause("could not load SVG " + pathOrAsset, e);
		}

		return size;
	}

	public static class CaverockDrawable extends Drawable {
		private static final String TAG = "CaverockDrawable";

		SVG svg;
		Bitmap bitmap;
		Canvas mCanvas;
		RectF rect = new RectF();
		/**
		 * True while drawing goes through the cached bitmap; only tryOptimizeSize sets it.
		 */
		boolean bitmapAccel = false;
		Paint paint = new Paint();
		boolean forceBitmap = false;

		public CaverockDrawable(SVG svg) {
			this.svg = svg;
		}

		public static Bitmap resizeBitmap(Bitmap bmp, int width, int height) {
			// Reuses bmp when its size already matches, so asking for 100x50 with a 100x50 bitmap
			// returns it unchanged; a zero or negative side gives null.
			if (bmp == null || bmp.getWidth() != width || bmp.getHeight() != height) {
				if (width > 0 && height > 0) {
					bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				} else {
					bmp = null;
				}
			}

			return bmp;
		}

		/**
		 * Recycles the old bitmap, so it must not be drawn afterwards; mCanvas is dropped along
		 * with it.
		 */
		void destroyBitmap() {
			if (bitmap != null)
				bitmap.recycle();
			bitmap = null;
			mCanvas = null;
		}

		public void updateBitmap() {
			// Renders into 0..width-1 by 0..height-1, so a 100x50 bitmap gets the rect 0,0,99,49.
			RectF rect = new RectF(0,0, bitmap.getWidth()-1, bitmap.getHeight()-1);
			svg.renderToCanvas(mCanvas, rect);
		}

		@Override
		public void draw(Canvas canvas) {
			// Empty bounds draw nothing and allocate no bitmap.
			if (getBounds().width() <= 0 || getBounds().height() <= 0)
				return;

			updateForBounds(getBounds());

			if (bitmapAccel) {
				// The paint carries the alpha and color filter, applied while the bitmap is scaled
				// into the bounds.
				if (bitmap != null)
					canvas.drawBitmap(bitmap, null, getBounds(), paint);
			} else {
				// Saving and restoring keeps state changes made during rendering from leaking into
				// the caller's canvas.
				int saveCount = canvas.save();
				svg.renderToCanvas(canvas, rect);
				canvas.restoreToCount(saveCount);
			}
		}

		public void tryOptimizeSize() {
			// With full alpha, no filter and no forcing, direct rendering gives the same result,
			// so the cache is freed.
			if (paint.getAlpha() == 255 && paint.getColorFilter() == null && !forceBitmap) {
				bitmapAccel = false;
				destroyBitmap();
			} else {
				bitmapAccel = true;
			}
		}

		@Override
		public void setAlpha(int alpha) {
			paint.setAlpha(alpha);
			tryOptimizeSize();
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			paint.setColorFilter(cf);
			tryOptimizeSize();
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}

		@Override
		public void onBoundsChange(Rect bounds)
		{
		}

		/**
		 * Bounds are handled here, called from draw, rather than in onBoundsChange.
		 */
		public void updateForBounds(final Rect newBounds) {
			rect.set(newBounds);

			if (bitmapAccel) {
				int width = newBounds.width();
				int height = newBounds.height();

				Bitmap newBitmap = this.resizeBitmap(this.bitmap, width, height);
				// The cache is re-rendered only when a new bitmap was made, that is when the
				// bounds size changed or the cache was just enabled; same-size bounds keep the old
				// pixels.
				if (newBitmap != bitmap) {
					destroyBitmap();

					this.bitmap = newBitmap;
					if (this.bitmap != null) {
						mCanvas = new Canvas(this.bitmap);
						updateBitmap();
					}
				}
			}
		}

		@Override
		public int getIntrinsicWidth() {
			// -1 follows the Drawable contract for no intrinsic size; fixViewBox supplies a
			// viewBox whenever positive width and height were declared.
			if (svg.getDocumentViewBox() == null)
				return -1; // no size of its own
			return Math.round(svg.getDocumentViewBox().width());
		}

		@Override
		public int getIntrinsicHeight() {
			if (svg.getDocumentViewBox() == null)
				return -1;
			return Math.round(svg.getDocumentViewBox().height());
		}

		/**
		 * force the drawable to be cached as a bitmap
		 * 
		 * @param yes
		 */
		public void setForceBitmapCache(boolean yes) {
			forceBitmap = yes;
			tryOptimizeSize();
		}
	}
}
