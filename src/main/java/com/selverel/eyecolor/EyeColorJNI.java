// The native eyecolor library is replaced by plain Java here.
package com.selverel.eyecolor;

import android.graphics.Bitmap;

import com.selverel.eyecolor.utils.GeneralUtility;

public class EyeColorJNI {

	/**
	 * Writes the pixels of src into dst with brightness (-0.5..0.5, 0 = none) and contrast
	 * (0.5..1.5, 1 = none) applied to each color channel. Alpha is kept.
	 */
	public static void jniAdjustBrightnessAndContrast(Bitmap src, Bitmap dst, float brightness, float contrast) {
		int[] table = new int[256];
		for (int c = 0; c < 256; c++) {
			int v = Math.round(((c / 255f - 0.5f) * contrast + 0.5f + brightness) * 255f);
			table[c] = v < 0 ? 0 : (v > 255 ? 255 : v);
		}

		int w = src.getWidth();
		int h = src.getHeight();
		int[] pixels = new int[w * h];
		src.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			pixels[i] = (p & 0xFF000000)
					| (table[(p >> 16) & 0xFF] << 16)
					| (table[(p >> 8) & 0xFF] << 8)
					| table[p & 0xFF];
		}
		dst.setPixels(pixels, 0, w, 0, 0, w, h);
	}

	/** Fills map with the color spectrum (hue across, value down) at the given saturation */
	public static void jniGetColorMapWithSaturation(Bitmap map, float saturation) {
		int w = map.getWidth();
		int h = map.getHeight();
		map.setPixels(GeneralUtility.getColorSpectrumPixels(w, h, saturation), 0, w, 0, 0, w, h);
	}
}
