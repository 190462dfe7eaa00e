package com.selverel.libs.utils;

public class AssertUtils {
	/**
	 * @throws RuntimeException with message when condition is false
	 */
	public static void assertOn(boolean condition, String message) {
		if (!condition) {
			throw new RuntimeException(message);
		}
	}
}
