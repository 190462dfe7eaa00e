package com.selverel.libs.utils.streams;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * InputStream whose skip() skips all n bytes unless the stream ends,
 * as BitmapFactory needs (a plain stream may skip less)
 */
public class PerfectSkipStream extends FilterInputStream {

	public PerfectSkipStream(InputStream in) {
		super(in);
	}

	@Override
	public long skip(long n) throws IOException {
		long skipped = 0;
		while (skipped < n) {
			long s = in.skip(n - skipped);
			if (s == 0) {
				// skip may return 0 before the end: read one byte to tell
				if (read() < 0) {
					break;
				}
				s = 1;
			}
			skipped += s;
		}
		return skipped;
	}
}
