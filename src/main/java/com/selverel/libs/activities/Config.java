package com.selverel.libs.activities;

import android.app.Activity;

import com.selverel.libs.adapter.AssetImageAdapter;
import com.selverel.utils.DeviceInfo;

/**
 * The app's answers to the requests of the library screens, keyed by the request
 * constants of ModelPickerActivity and PhotoSelectActivity.
 * A null (false, 0) answer leaves the screen to its default behaviour.
 */
public class Config {
	/** asset folder of the models bundled with the app */
	static final String PUBLIC_MODELS_DIR = "Models";

	public static Object run(Activity activity, int request) {
		if (activity instanceof ModelPickerActivity) {
			switch (request) {
			case ModelPickerActivity.GET_PUBLIC_MODELS:
				// cells as wide as the picker's grid columns
				return new AssetImageAdapter(activity, PUBLIC_MODELS_DIR, (int) (DeviceInfo.ppc() * 2));
			case ModelPickerActivity.GET_PRIVATE_MODELS:
			case ModelPickerActivity.DELETE_PRIVATE_MODEL:
				// the app keeps no private models for the picker
				return null;
			}
		}
		return null;
	}

	public static int runInt(Activity activity, int request) {
		Object r = run(activity, request);
		return r instanceof Integer ? (Integer) r : 0;
	}

	public static boolean runBoolean(Activity activity, int request) {
		return getBoolean(run(activity, request));
	}

	/** true for Boolean true and for a non-zero Integer */
	public static boolean getBoolean(Object o) {
		if (o instanceof Boolean)
			return (Boolean) o;
		if (o instanceof Integer)
			return (Integer) o != 0;
		return false;
	}
}
