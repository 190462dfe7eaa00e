/* Stand-in for Amazon Mobile Ads 4.x AdLayout (outside service, not available here): an empty view; a load
 * reports "no fill" to the listener, posted to the main thread. */
package com.amazon.device.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdLayout extends View {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdListener listener;

	public AdLayout(Activity activity) {
		super(activity);
	}

	/** the view stays empty, so the size is not kept */
	public AdLayout(Activity activity, AdSize adSize) {
		super(activity);
	}

	/** the load fails at once, so there is no timeout to keep */
	public void setTimeout(int timeout) {
	}

	public void setListener(AdListener listener) {
		this.listener = listener;
	}

	/** the request is made, and fails: true as the SDK answers for a request it started */
	public boolean loadAd(AdTargetingOptions options) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onAdFailedToLoad(AdLayout.this, new AdError(AdError.ErrorCode.NO_FILL, "No ad to show"));
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
