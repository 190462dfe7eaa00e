package com.selverel.libs;

import java.util.HashMap;

import android.app.Activity;
import android.util.Log;

/**
 * Request codes for startActivityForResult: the same keys always give the same code, other keys
 * another code. An object key counts by its class, so a recreated activity or helper gets its codes back.
 * Codes are 1..0xFFFF, as a support FragmentActivity requires.
 */
public class RequestCodes {
	private static final String TAG = "RequestCodes";
	private static final int MAX_CODE = 0xFFFF;

	private static final HashMap<String, Integer> sCodes = new HashMap<String, Integer>();
	private static final HashMap<Integer, String> sKeys = new HashMap<Integer, String>();

	/**
	 * @return the code of these keys
	 */
	public static synchronized int nextCode(Object... keys) {
		StringBuilder sb = new StringBuilder();
		for (Object key : keys) {
			sb.append(keyName(key)).append('|');
		}
		final String name = sb.toString();
		Integer code = sCodes.get(name);
		if (code == null) {
			// from the keys' hash, so codes don't depend on the order they are asked for
			code = 1 + (name.hashCode() & 0x7FFFFFFF) % MAX_CODE;
			while (sKeys.containsKey(code)) {
				code = code % MAX_CODE + 1;
			}
			sCodes.put(name, code);
			sKeys.put(code, name);
		}
		return code;
	}

	private static String keyName(Object key) {
		if (key instanceof Class) {
			return ((Class<?>)key).getName();
		}
		if (key == null || key instanceof Number || key instanceof String || key instanceof Boolean || key instanceof Enum) {
			return String.valueOf(key);
		}
		return key.getClass().getName();
	}

	/**
	 * the activity takes the codes in its onActivityResult; they fit its 16 bits
	 */
	public static void registerWith(Activity act) {
		Log.d(TAG, "request codes for " + act.getClass().getName() + ": " + sCodes);
	}
}
