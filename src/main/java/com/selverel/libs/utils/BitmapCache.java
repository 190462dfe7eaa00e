/*
 * Keeps one shared map of decoded bitmaps keyed by file path, decoding a file through
 * BitmapUtils.easyDecode on a miss.
 */
package com.selverel.libs.utils;

import android.graphics.Bitmap;

import java.util.WeakHashMap;

public class BitmapCache {
	private static BitmapCache bcache = new BitmapCache();//single instance, jic not a singleton
	public static BitmapCache getShared() {
		return bcache;
	}
	/**
	 * WeakHashMap holds keys weakly, so entries can vanish once a key string has no other strong
	 * reference.
	 */
	WeakHashMap<String, Bitmap> cache = new WeakHashMap<String, Bitmap>();
	public void put(String key, Bitmap bmp) {
		cache.put(key, bmp);
	}
	public Bitmap get(String file) {
		Bitmap bmp = cache.get(file);
		if (bmp == null) {
			bmp = BitmapUtils.easyDecode(file);
			if (bmp == null)
				return null;
			put(file, bmp);
		}
		return bmp;
	}
}
