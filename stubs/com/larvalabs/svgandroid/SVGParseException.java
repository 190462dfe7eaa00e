/* Stand-in for LarvaLabs svg-android 1.x SVGParseException (outside library; only its 2.x API is served): the
 * unchecked error SVGParser throws for a document it cannot parse. */
package com.larvalabs.svgandroid;

public class SVGParseException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public SVGParseException(Throwable cause) {
		super(cause);
	}
}
