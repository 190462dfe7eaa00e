package com.selverel.libs.utils;

public class DigestUtils {
	/**
	 * @return the MD5 of str as lower case hex, usable as a file name
	 */
	public static String digestMD5(String str) {
		return org.apache.commons.codec.digest.DigestUtils.md5Hex(str);
	}
}
