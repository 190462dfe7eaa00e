/* Stand-in for the old Facebook Android SDK class com.facebook.android.Facebook (outside service, not available
 * here): the app only names its DialogListener as a field type. */
package com.facebook.android;

public class Facebook {

	public interface DialogListener {
	}
}
