/* Stand-in for LarvaLabs svg-android 1.x SVG (outside library; only its 2.x API is served): a parsed SVG image
 * as a Picture, rendered by androidsvg. */
package com.larvalabs.svgandroid;

import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;

public class SVG {
	private final Picture picture;

	SVG(Picture picture) {
		this.picture = picture;
	}

	public PictureDrawable createPictureDrawable() {
		return new PictureDrawable(picture);
	}
}
