/*
 * Loaders that turn an image source into a Bitmap through load(maxPixelArea) and report the
 * source's original size. One nested loader decodes a reopenable stream and reads the image bounds
 * lazily, only once, caching them. The other rasterizes an SVG file, but only after setDisplaySize
 * has given it a positive size.
 */
package com.selverel.libs.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.selverel.libs.utils.BitmapUtils;
import com.selverel.libs.utils.ReopenableStream;
import com.selverel.libs.utils.svg.SVGUtils;
import com.selverel.utils.FilePaths;

import java.io.IOException;

public abstract class BitmapLoader {
	abstract public Bitmap load(int maxPixelArea) throws IOException;
	abstract public int getOriginalWidth();
	abstract public int getOriginalHeight();
	
	public static class ReopenableBitmapLoader extends BitmapLoader {
		ReopenableStream rstream; 
		Bitmap.Config config = null;
		/**
		 * Stays null until the first size query; decodeBounds then fills it once, and later width
		 * and height calls reuse it without rereading the stream.
		 */
		BitmapFactory.Options options = null;
		
		public ReopenableBitmapLoader(ReopenableStream rstream) {
			if (rstream == null)
				throw new NullPointerException("rstream is null");
			
			this.rstream = rstream;
		}

		public void decodeBounds() {
			if (null == options) {
				options = BitmapUtils.decodeBounds(rstream);
			}
		}
		
		@Override
		public Bitmap load(int maxPixelArea) throws IOException {
			// maxPixelArea is passed on to BitmapUtils.decode; the cached bounds in options are
			// not used here.
			return BitmapUtils.decode(rstream, config, false, maxPixelArea);
		}
	
		@Override
		public int getOriginalWidth() {
			this.decodeBounds();
			return options.outWidth;
		}
	
		@Override
		public int getOriginalHeight() {
			this.decodeBounds();
			return options.outHeight;
		}
	}
	
	public static class SVGBitmapLoader extends BitmapLoader {
		int displayWidth, displayHeight;
		String filePath;
		
		static final String TAG = SVGBitmapLoader.class.getSimpleName();
		
		public SVGBitmapLoader(String filePath) {
			String extension = FilePaths.getExtension(filePath);
			// The check ignores case, so "SVG" passes; any other extension throws
			// IllegalArgumentException.
			if (!extension.equalsIgnoreCase("svg"))
				throw new IllegalArgumentException("This is not a SVG fie: " + filePath);
			
			this.filePath = filePath;
			// -1 marks the size as unset until setDisplaySize is called.
			this.displayWidth = this.displayHeight = -1;
		}
		
		public void setDisplaySize(int displayWidth, int displayHeight) {
			this.displayWidth = displayWidth;
			this.displayHeight = displayHeight;
		}
		
		@Override
		public Bitmap load(int maxPixelArea) throws IOException {
			Bitmap bitmap = null;
			// Both dimensions must be positive; with the initial -1 or a zero, a warning is logged
			// and null is returned. maxPixelArea is ignored.
			if (displayWidth > 0 && displayHeight > 0) {
				bitmap = SVGUtils.easyDecodeAsBitmap(filePath, displayWidth, displayHeight, Bitmap.Config.ARGB_8888);
			} else {
				Log.w(TAG, "Cannot create bitmap based on SVG because display size hasn't been set yet");
			}
			return bitmap;
		}

		@Override
		public int getOriginalWidth() {
			// Returns the display size, not a size read from the file, so this is -1 until
			// setDisplaySize is called.
			return this.displayWidth;
		}

		@Override
		public int getOriginalHeight() {
			return this.displayHeight;
		}
	}
}
