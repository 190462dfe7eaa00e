package com.selverel.libs.utils;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {
	static Handler uiHandler = null;

	/**
	 * @return true if the current thread is the UI thread, false otherwise
	 */
	public static boolean isUIThread() {
		return Looper.getMainLooper ().getThread ().equals (Thread.currentThread ());
	}

	public static void assertOnUIThread() {
		if (!isUIThread())
			throw new RuntimeException("not on ui thread");
	}

	public static Handler getMainHandler() {
		if (uiHandler == null)
			uiHandler = new Handler(Looper.getMainLooper());
		return uiHandler;
	}

	/**
	 * Runs that function on the main thread
	 *
	 * @param object
	 * @param fuctionName
	 * @param delayMillis
	 */
	public static void callOnMain(final Object object, final String fuctionName, final int delayMillis) {
		// The method name is resolved only when the post runs, so a bad name throws later on the
		// main thread, not here.
		getMainHandler().postDelayed(new FunctionRunner(object, fuctionName), delayMillis);
	}

	/**
	 * runs this object on the main thread
	 *
	 * @param runnable
	 * @param delayMillis
	 */
	public static void callOnMain(final Runnable runnable, final int delayMillis, boolean removeIfExists) {
		// Removing first keeps the runnable queued only once; calling again restarts its delay
		// instead of adding a second run.
		if (removeIfExists)
			getMainHandler().removeCallbacks(runnable);
		getMainHandler().postDelayed(runnable, delayMillis);
	}

	/**
	 * Begins the thread at call the function
	 * @param object
	 * @param functionName
	 * @return
	 */
	public static Thread beginThread(final Object object, final String functionName) {
		FunctionRunner runner = new FunctionRunner(object, functionName);
		Thread thread = new Thread(runner);
		thread.start();
		return thread;
	}

	/**
	 * Throws off the main thread, then starts the one-time async task.
	 */
	public static void throwNotUIThread() {
		if (!isUIThread())
			throw new RuntimeException("not UI thread");
		asyncTaskFix();
	}

	static boolean asyncFixed = false;
	static boolean asyncTaskFixing = false;

	/**
	 * Runs a dummy AsyncTask once, started from the UI thread.
	 */
	public static void asyncTaskFix() {
		if (asyncFixed || asyncTaskFixing)
			return;
		// Must be set before throwNotUIThread, which calls back into asyncTaskFix; the flag makes
		// that inner call return at once instead of recursing forever.
		asyncTaskFixing = true;
		throwNotUIThread();
		(new TaskFix()).execute(1);
	}

	private static class TaskFix extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected Integer doInBackground(Integer... args) {
			return null;
		}

		@Override
		public void onPostExecute(Integer unused) {
			if (!isUIThread())
				throw new RuntimeException("You have bad bug, call asyncTaskFix in the very begining to fix");
			// Both flags change only here, on the main thread; until then further calls return
			// early.
			asyncFixed = true;
			asyncTaskFixing = false;
		}
	}

	static {
		init();
		asyncFixed = false;
		asyncTaskFixing = false;
	}

	static void init() {
	}
}
