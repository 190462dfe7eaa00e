/*
 * Decides when to ask the user to rate the app and shows the rating dialog, keeping a first-launch
 * time, a launch counter and a remind flag in one shared-preferences file. When built from a
 * SignalActivity, the "onResumeFully" signal drives appLaunched, which records the first launch or
 * bumps the counter. askRateApp passes through checkShouldAsk before building the dialog. Each
 * dialog button either turns reminders off or lowers the counter, and every choice is logged to
 * Flurry.
 */
package com.selverel.libs.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.flurry.android.FlurryAgent;
import com.selverel.libs.signal.SignalActivity;
import com.selverel.libs.signal.SignalManager;
import com.selverel.utils.AppKeys;
import com.selverel.utils.DeviceInfo;
import com.selverel.utils.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class AppRater implements SignalManager.SignalListener {
	private final String TAG = "AppRater",
			PREFS_NAME_RATE = "apprater",
			PREFS_RATE_REMIND_LATER = "Rate_Remind_Later",
			PREFS_RATE_FIRST_LAUNCH = "Rate_First_Launch",
			PREFS_RATE_LAUNCH_COUNT = "Rate_Launch_Count";
	/**
	 * With LAUNCH_RESET at 4, a "later" or a cancel puts the counter at 4, so four more counted
	 * launches (5, 6, 7, 8) are needed before the counter again exceeds LAUNCH_UNTIL_PROMPT.
	 */
	private final int DAYS_UNTIL_PROMPT = 5,
			LAUNCH_UNTIL_PROMPT = 7,
			LAUNCH_RESET = 4;
	boolean hasLaunched = false;
	/**
	 * The context is held weakly so a finished activity is not kept alive, which is why every use
	 * goes through getContext and checks for null.
	 */
	WeakReference<Context> mContextRef;
	
	/**
	 * Registers for no signals, so with this constructor the caller must call appLaunched itself.
	 */
	@Deprecated
	public AppRater(Context context) {
		mContextRef = new WeakReference<Context>(context);
	}
	
	public AppRater(SignalActivity a) {
		mContextRef = new WeakReference<Context>(a);
		a.getSignals().registerAll(this);
	}

	private Context getContext() {
		return mContextRef == null ? null : mContextRef.get();
	}
	
	private SharedPreferences getPreference() {
		Context ctx = getContext();
		return ctx == null ? null : ctx.getSharedPreferences(PREFS_NAME_RATE, 0);
	}

	public void appLaunched() {
		// Repeated resume signals on one instance count as a single launch.
		if (!hasLaunched) {
	        hasLaunched = true;
	        SharedPreferences prefs = getPreference();
			if (prefs != null) {
				long first_launch_time = prefs.getLong(PREFS_RATE_FIRST_LAUNCH, 0);
				
				// The first recorded launch only stores its timestamp and does not add to the
				// counter.
				if(first_launch_time == 0) {
					prefs.edit().putLong(PREFS_RATE_FIRST_LAUNCH, first_launch_time=System.currentTimeMillis()).commit();
				}
				else {
					prefs.edit().putLong(PREFS_RATE_LAUNCH_COUNT, prefs.getLong(PREFS_RATE_LAUNCH_COUNT, 0)+1)
								.commit();
				}
			}
		}
	}
	public void askRateApp() {
		if (checkShouldAsk()) {
        	Context ctx = getContext();
        	if (ctx != null)
				showRateApp(ctx);
        }
	}
	private boolean checkShouldAsk() {
		if(!DeviceInfo.isInternetConnected())
			return false;
		
		SharedPreferences prefs = getPreference();
		if (prefs == null) { // this should never happen
			return false;
		}
		// Defaults to true so a fresh install can still be prompted.
		boolean remindLater = prefs.getBoolean(PREFS_RATE_REMIND_LATER, true);
		if (!remindLater) {
			return false;
		}
		// Asks only with more than 7 counted launches and over five days since the first launch; 5
		// * 24 * 60 * 60 * 1000L is 432,000,000 ms, and the L makes the final multiply long.
		if(prefs.getLong(PREFS_RATE_LAUNCH_COUNT, 0) > LAUNCH_UNTIL_PROMPT) {
			long first_launch_time = prefs.getLong(PREFS_RATE_FIRST_LAUNCH, 0);
			
	        long millis_until_ask = DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000L;
	        
	        if(System.currentTimeMillis() > first_launch_time + millis_until_ask) {
	        	return true;
	        }
		}
		return false;
	}
	public void disableReminder() {
		SharedPreferences prefs = getPreference();
		if (prefs != null) {
			prefs.edit().putBoolean(PREFS_RATE_REMIND_LATER, false).commit();
		}
	}
	
	public void showRateApp(Context ctx) {
		AlertDialog.Builder b = new AlertDialog.Builder(ctx);
		b.setTitle(R.string.dialog_rate_title)
			.setMessage(R.string.dialog_rate_message)
			.setPositiveButton(R.string.dialog_rate_now, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The context is fetched again because the dialog can outlive the one passed
					// to showRateApp.
					Context ctx = getContext();
					if (ctx != null) {
						AppKeys.gotoAppStore(ctx, ctx.getPackageName());
						disableReminder();
						flurryTrackingOfAppRatingSelection("yes");
					}
				}})
			.setNeutralButton(R.string.dialog_rate_later, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					SharedPreferences prefs = getPreference();
					if (prefs != null) {
						// Lowers the counter instead of disabling reminders, so the prompt can
						// return after more launches.
						prefs.edit().putLong(PREFS_RATE_LAUNCH_COUNT, LAUNCH_RESET).commit();
						flurryTrackingOfAppRatingSelection("later");
					}
				}})
			.setNegativeButton(R.string.dialog_rate_never, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					disableReminder();
					flurryTrackingOfAppRatingSelection("never");
				}})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					SharedPreferences prefs = getPreference();
					if (prefs != null) {
						prefs.edit().putLong(PREFS_RATE_LAUNCH_COUNT, LAUNCH_RESET).commit();
						flurryTrackingOfAppRatingSelection("cancel");
					}
				}})
			.show();
	}
	
	private void flurryTrackingOfAppRatingSelection(String whichStr) {
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("response", whichStr); // "yes", "later", "never", or "cancel"

		FlurryAgent.logEvent("rate_app_response_selected", params);
	}

	public void onSignal(Object signaler, Comparable<?> signalName, Object[] params) {
		// The signal name is matched against a plain String.
		if (signalName.equals("onResumeFully")) {
			appLaunched();
		}
	}
}
