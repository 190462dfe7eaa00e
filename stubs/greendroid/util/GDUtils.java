/* Stand-in for GreenDroid's GDUtils (outside library, not available here): gives the app's one image cache,
 * which GreenDroid keeps in its GDApplication. */
package greendroid.util;

import android.content.Context;

import greendroid.image.ImageCache;

public class GDUtils {
	private static ImageCache imageCache;

	public static ImageCache getImageCache(Context context) {
		if (imageCache == null) {
			imageCache = new ImageCache();
		}
		return imageCache;
	}
}
