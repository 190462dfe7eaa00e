/*
 * Loads SVG images named by a file path or an asset reference, and returns them as Drawables, as
 * sizes, or drawn into Bitmaps. decode and decodeSize hand the work to CaveRock and pass any
 * IOException on to the caller. The easy variants catch that exception and return null instead.
 * easyDecodeAsBitmap combines easyDecode with a new bitmap of the requested size and draws the
 * drawable over the whole bitmap.
 */
package com.selverel.libs.utils.svg;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.selverel.libs.utils.BitmapUtils;
import com.selverel.math.Vector2D;

import java.io.IOException;

public class SVGUtils {
	static final String TAG = SVGUtils.class.getSimpleName();

	public static Drawable decode(String pathOrAsset) throws IOException {
		return CaveRock.decode(pathOrAsset);
	}

	public static Vector2D decodeSize(String pathOrAsset) throws IOException {
		return CaveRock.decodeSize(pathOrAsset);
	}

	public static Drawable easyDecode(String pathOrAsset) {
		Drawable drawable = null;
		try {
			// Only IOException is caught; any other exception from the decoder still propagates.
			drawable = decode(pathOrAsset);
		} catch (IOException e) { }

		return drawable;
	}

    public static Vector2D easyDecodeSize(String pathOrAsset) {
        Vector2D d = null;
        try {
            d = decodeSize(pathOrAsset);
        } catch (IOException e) { }

        return d;
    }

    /**
     * Returns null for a width or height of zero or less, a failed decode, or a failed allocation.
     * For example, width 0 logs a warning and returns before any decoding is done.
     */
    public static Bitmap easyDecodeAsBitmap(String pathOrAsset, int width, int height, Bitmap.Config bitmapConfig) {
        Bitmap output = null;
        if (width <= 0) {
            Log.w(TAG, "width must be greater than zero");
            return output;
        }
        if (height <= 0) {
            Log.w(TAG, "height must be greater than zero");
            return output;
        }
        Drawable drawable = easyDecode(pathOrAsset);
        if (drawable == null) {
            return output;
        }

        try {
            // An allocation too large for the heap raises OutOfMemoryError, which is caught so the
            // caller gets null instead of a crash.
            output = BitmapUtils.createBitmap(width, height, bitmapConfig);
        } catch (OutOfMemoryError error) { //bitmap is too big
            Log.w(TAG, "Out of memory detected");
            return null;
        }
        Canvas canvas = new Canvas(output);
        // The bounds cover the full bitmap, so the drawable is told to fill the whole width by
        // height area.
        drawable.setBounds(0,0,width,height);
        drawable.draw(canvas);

        return output;
    }
}
