/* Stand-in for GreenDroid's AsyncImageView (outside library, not available here): an ImageView that loads the
 * bitmap of an http(s) or file URL on a thread of its own and shows it on the UI thread, with a default bitmap
 * meanwhile. Loaded bitmaps go to the GDUtils image cache. While paused it does not start loading. */
package greendroid.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import greendroid.image.ImageCache;
import greendroid.util.GDUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class AsyncImageView extends ImageView {
	private static final String TAG = "AsyncImageView";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ImageCache imageCache;
	private String url;
	private String loadingUrl;
	private Bitmap bitmap;
	private Bitmap defaultBitmap;
	private boolean paused;

	public AsyncImageView(Context context) {
		super(context);
		imageCache = GDUtils.getImageCache(context);
	}

	public void setUrl(String url) {
		this.url = url;
		bitmap = imageCache.get(url);
		if (bitmap != null) {
			setImageBitmap(bitmap);
			return;
		}
		setImageBitmap(defaultBitmap);
		if (!paused) {
			load();
		}
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
		if (!paused && bitmap == null) {
			load();
		}
	}

	public void setDefaultImageBitmap(Bitmap defaultBitmap) {
		this.defaultBitmap = defaultBitmap;
		if (bitmap == null) {
			setImageBitmap(defaultBitmap);
		}
	}

	/** recycles the loaded bitmap (not the default one) and shows nothing */
	public void recycleBitmap() {
		if (bitmap != null) {
			setImageDrawable(null);
			bitmap.recycle();
			bitmap = null;
		}
	}

	private void load() {
		final String url = this.url;
		if (url == null || url.equals(loadingUrl)) {
			return;
		}
		loadingUrl = url;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap loaded = null;
				try {
					InputStream in = new URL(url).openStream();
					try {
						loaded = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} catch (IOException e) {
					Log.w(TAG, "could not load " + url, e);
				}
				final Bitmap result = loaded;
				handler.post(new Runnable() {
					@Override
					public void run() {
						onLoaded(url, result);
					}
				});
			}
		}).start();
	}

	private void onLoaded(String url, Bitmap result) {
		if (url.equals(loadingUrl)) {
			loadingUrl = null;
		}
		if (result == null) {
			return;
		}
		imageCache.put(url, result);
		// the view may have been given another url meanwhile
		if (url.equals(this.url)) {
			bitmap = result;
			setImageBitmap(result);
		}
	}
}
