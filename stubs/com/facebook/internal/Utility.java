/* Stand-in for the Facebook Android SDK 3.x internal Utility (outside service, not available here): the
 * application id from the manifest meta-data, as the SDK reads it. */
package com.facebook.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Utility {
	private static final String APPLICATION_ID_PROPERTY = "com.facebook.sdk.ApplicationId";

	public static String getMetadataApplicationId(Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				return ai.metaData.getString(APPLICATION_ID_PROPERTY);
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return null;
	}
}
