/* Stand-in for the Facebook Android SDK 3.x AppEventsLogger (outside service, not available here): app events
 * are not reported anywhere, so activating and deactivating the app does nothing. */
package com.facebook;

import android.content.Context;

public class AppEventsLogger {

	public static void activateApp(Context context) {
	}

	public static void deactivateApp(Context context) {
	}
}
