/* Stand-in for the Facebook Android SDK 3.x ProfilePictureView (outside service, not available here): an empty
 * square of the preset size; no profile picture is fetched. */
package com.facebook.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class ProfilePictureView extends FrameLayout {
	public static final int SMALL = -2;

	private static final int SMALL_SIZE_DP = 50;

	public ProfilePictureView(Context context) {
		super(context);
	}

	public void setPresetSize(int sizeType) {
		if (sizeType == SMALL) {
			int size = Math.round(SMALL_SIZE_DP * getResources().getDisplayMetrics().density);
			setMinimumWidth(size);
			setMinimumHeight(size);
		}
	}

	/** no picture is fetched, so the id is not kept */
	public void setProfileId(String profileId) {
	}
}
