package com.selverel.libs.utils;

import android.os.Build;

public class CPUInfo {
	/**
	 * @return the device's main instruction set, e.g. "arm64-v8a"
	 */
	public static String getArchitecture() {
		return Build.CPU_ABI;
	}
}
