/* Stand-in for GreenDroid's ImageCache (outside library, not available here): the bitmaps AsyncImageView has
 * loaded, by URL. Used on the UI thread only. */
package greendroid.image;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class ImageCache {
	private final Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

	public Bitmap get(String url) {
		return bitmaps.get(url);
	}

	public void put(String url, Bitmap bitmap) {
		bitmaps.put(url, bitmap);
	}

	public void flush() {
		bitmaps.clear();
	}
}
