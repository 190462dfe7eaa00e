/*
 * Parses an SVG from a path or asset with the svgandroid parser and returns the parsed picture as
 * a drawable, with none of the viewBox or bitmap-cache handling the AndroidSVG path applies.
 */
package com.selverel.libs.utils.svg;

import android.graphics.drawable.Drawable;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParser;
import com.selverel.libs.utils.ReopenableStream;

import java.io.IOException;
import java.io.InputStream;

/**
 * svg decoding using the LarvaLabs svg parser
 *
 */
public class LarvaLabs {
	public static Drawable decode(String pathOrAsset) throws IOException {
		ReopenableStream rstream = ReopenableStream.createReopenable(pathOrAsset);
		InputStream stream = rstream.reopen();
		SVG svg = SVGParser.getSVGFromInputStream(stream);
		return svg.createPictureDrawable();
	}
}
