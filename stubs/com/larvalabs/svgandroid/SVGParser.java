/* Stand-in for LarvaLabs svg-android 1.x SVGParser (outside library; only its 2.x API is served): parses with
 * androidsvg (com.caverock.androidsvg) and renders the document to a Picture. */
package com.larvalabs.svgandroid;

import java.io.InputStream;

public class SVGParser {

	public static SVG getSVGFromInputStream(InputStream svgData) throws SVGParseException {
		try {
			return new SVG(com.caverock.androidsvg.SVG.getFromInputStream(svgData).renderToPicture());
		} catch (com.caverock.androidsvg.SVGParseException e) {
			throw new SVGParseException(e);
		}
	}
}
