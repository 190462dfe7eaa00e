/*
 * Connects an activity's lifecycle signals to FlurryAgent analytics sessions. A Flurry instance
 * registers for every signal of a SignalManager. On "onStart" it starts a session, and the first
 * time only it logs a one-shot device-info event. On "onStop" it ends the session. The static
 * start and end share the lazily loaded flurryID, which the deprecated base Activity classes also
 * call. Nothing is registered while AppKeys reports a debug key.
 */
package com.selverel.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.MotionEvent;

import com.flurry.android.FlurryAgent;
import com.selverel.libs.signal.SignalActivity;
import com.selverel.libs.signal.SignalManager;
import com.selverel.libs.utils.CPUInfo;

import java.util.HashMap;
import java.util.Map;

public class Flurry implements SignalManager.SignalListener {	public static final String TAG = "FlurryHelper"; 
	
	/**
	 * Shared by all instances and the nested activities; filled once from AppKeys on the first
	 * start, and while it stays null neither sessions nor session ends are sent.
	 */
	private static String flurryID = null; 
	
	/**
	 * SharedPreferences file and key holding the flag that the one-shot basic-info event was
	 * already logged.
	 */
	private final String PREFS_NAME_FLURRY = "flurry";
	private final String PREFS_ITEM_DID_TRACKING = "did_tracking";
	
	/**
	 * Looks the ID up on every call until one is found, so a key that appears later is still
	 * picked up.
	 */
	public static void start(Context c) {
		// flurryId not set? take it from the app keys
		if (flurryID == null) {
			flurryID = AppKeys.getShared().flurryId;
		}
		
		if (flurryID != null) {
			FlurryAgent.onStartSession(c, flurryID);
		}
	}
	
	/**
	 * Skipped when no ID was ever found, matching start, so no end is sent for a session that
	 * never began.
	 */
	public static void end(Context c) {
		if (flurryID != null)
			FlurryAgent.onEndSession(c);
	}
	
	/**
	 * With a debug key the instance never registers, so no signal reaches onSignal and nothing is
	 * tracked.
	 */
	public Flurry(SignalManager signals) {
		if (AppKeys.isDebugKey() == false) {
			signals.registerAll(this);
		}
	}
	
	public Flurry(SignalActivity signals) {
		this(signals.getSignals());
	}
	
	/**
	 * Only "onStart" and "onStop" act; other signal names from an activity are ignored, while any
	 * non-activity signaler throws.
	 */
	public void onSignal(Object signaler, Comparable<?> signalName, Object[] params) {
		if (AppKeys.isDebugKey() == false) {
			if (signaler instanceof android.app.Activity) {
				android.app.Activity act = (android.app.Activity)signaler;
				if (signalName.equals("onStart")) {
					start(act);
					// Mode 0 is Context.MODE_PRIVATE.
					SharedPreferences prefs = act.getSharedPreferences(PREFS_NAME_FLURRY, 0);
					boolean didBasicTracking = prefs.getBoolean(PREFS_ITEM_DID_TRACKING, false);
					if (!didBasicTracking) {
						basicTracking();
						// The flag is written after the event is logged, so basicTracking runs
						// once per install until the app data is cleared.
						prefs.edit().putBoolean(PREFS_ITEM_DID_TRACKING, true).commit();
					}
				}
				else if (signalName.equals("onStop")) {
					end(act);
				}
			}
			else {
				throw new RuntimeException("Signaler must be activity for flurry");
			}
		}
	}
	
	/**
	 * All values are turned into strings because FlurryAgent.logEvent takes a String-to-String
	 * map.
	 */
	private void basicTracking() {
		Map<String, String> e = new HashMap<String, String>();
		
		String memoryClass = "" + DeviceInfo.getMemoryClass();
		e.put("memoryClass", memoryClass);
		
		String cpu = CPUInfo.getArchitecture();
		e.put("cpu", cpu);
		
		String installer = AppKeys.getInstallerPackageName();
		e.put("installer", installer);
		
		// Math.round gives the whole value, so a size of 12.6 is sent as "13", while the next key
		// keeps the exact double.
		e.put("screenSizeRound_cm", "" + Math.round(DeviceInfo.screenSize()));
		e.put("screenSize_cm", "" + (DeviceInfo.screenSize()));
		e.put("screenSizeRound_inches", "" + Math.round(DeviceInfo.screenSize() / DeviceInfo.INCHES_TO_CM));
		e.put("screenSize_inches", "" + (DeviceInfo.screenSize() / DeviceInfo.INCHES_TO_CM));
		
		e.put("internetConnected", "" + DeviceInfo.isInternetConnected());
		
		FlurryAgent.logEvent("onStart_once_basic_info", e);
	}

	/**
	 * Supposed to be for support fragments, but, should work for regular activities too
	 */
	@Deprecated()
	public static class FragmentActivity extends android.support.v4.app.FragmentActivity {

		@Override
		protected void onStart() {
			super.onStart();
			Flurry.start(this);
			Log.d(TAG, "flurry started");
		}

		@Override
		protected void onStop() {
			super.onStop();
			Flurry.end(this);
		}
		
		@Override
		public boolean dispatchTouchEvent(MotionEvent pEvent) {
			// Input arriving while the activity finishes is dropped and reported as unhandled
			// instead of reaching views that are being torn down.
			return isFinishing() ? false : super.dispatchTouchEvent(pEvent);
		}
		
		@Override
		public boolean dispatchTrackballEvent(MotionEvent ev) {
			return isFinishing() ? false : super.dispatchTrackballEvent(ev);
		}

		@TargetApi(12)
		@Override
		public boolean dispatchGenericMotionEvent(MotionEvent ev) {
			return isFinishing() ? false : super.dispatchGenericMotionEvent(ev);
		}
	}

	@Deprecated()
	public static class Activity extends android.app.Activity {

		@Override
		protected void onStart() {
			super.onStart();
			Flurry.start(this);
			Log.d(TAG, "flurry started");
		}

		@Override
		protected void onStop() {
			super.onStop();
			Flurry.end(this);
		}
		
		@Override
		public boolean dispatchTouchEvent(MotionEvent pEvent) {
			return isFinishing() ? false : super.dispatchTouchEvent(pEvent);
		}

		@Override
		public boolean dispatchTrackballEvent(MotionEvent ev) {
			return isFinishing() ? false : super.dispatchTrackballEvent(ev);
		}

		@TargetApi(12)
		@Override
		public boolean dispatchGenericMotionEvent(MotionEvent ev) {
			return isFinishing() ? false : super.dispatchGenericMotionEvent(ev);
		}
	}
}
