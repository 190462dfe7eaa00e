package com.selverel.utils;

import android.os.SystemClock;

/**
 * Stopwatch on the system clock; starts timing when created
 */
public class Timer {
	private long mStart;

	public Timer() {
		start();
	}

	/**
	 * (re)start timing from now
	 */
	public void start() {
		mStart = SystemClock.elapsedRealtime();
	}

	/**
	 * @return milliseconds since start
	 */
	public long wentBy() {
		return SystemClock.elapsedRealtime() - mStart;
	}

	/**
	 * @return seconds since start
	 */
	public double seconds() {
		return wentBy() / 1000.0;
	}
}
