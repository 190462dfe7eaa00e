package com.selverel.utils;

import java.util.HashMap;

/**
 * Objects handed from one activity to the next, by key.
 */
public class ActivityPasser {
	static final HashMap<String, Object> sObjects = new HashMap<String, Object>();

	public static synchronized void put(String key, Object value) {
		sObjects.put(key, value);
	}

	public static void set(String key, Object value) {
		put(key, value);
	}

	public static synchronized void clear() {
		sObjects.clear();
	}
}
