package com.selverel.libs.utils;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

/**
 * Flurry utilities.
 *
 */
public class FlurryUtils {

	/**
	 * Log Flurry event, key-value pairs.
	 *
	 * @param event
	 * @param nameVals Also can take null, null in which case event is logged with null args
	 */
	public static void logEvent(String event, String ... nameVals) {
		HashMap<String,String> args = new HashMap<String, String>();
		 for (int i = 0; i < nameVals.length; i += 2)
			 args.put(nameVals[i], nameVals[i+1]);

		 if (args.size() > 0)
			 FlurryAgent.logEvent(event, args);
		 else
			 FlurryAgent.logEvent(event);
	}
}
