package com.selverel.libs.nativelink;

import android.content.Context;
import android.util.Log;

/**
 * Loads the app's native libraries. A library that cannot be loaded is logged, not thrown.
 */
public class JNIHelper {
	private static final String TAG = "JNIHelper";

	static JNIHelper sShared;

	Context mContext;

	JNIHelper(Context context) {
		mContext = context;
	}

	public static synchronized JNIHelper init(Context context) {
		if (sShared == null)
			sShared = new JNIHelper(context.getApplicationContext());
		return sShared;
	}

	/** loads lib<name>.so */
	public static void smartLoadLibrary(String name) {
		try {
			System.loadLibrary(name);
		} catch (UnsatisfiedLinkError e) {
			Log.e(TAG, "Could not load native library " + name, e);
		}
	}
}
