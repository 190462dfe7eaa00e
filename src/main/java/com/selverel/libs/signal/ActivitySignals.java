package com.selverel.libs.signal;

/**
 * The signals SignalActivity sends
 */
public class ActivitySignals {

	static final String[] NAMES = {
		"onCreate", "onStart", "onResume", "onWindowFocusChanged", "onResumeFully",
		"onPause-pre", "onPause", "onStop", "onDestroy-pre", "onDestroy",
		"onActivityResult", "onSaveInstanceState", "onBackPressed"
	};

	public static void registerNames(SignalManager signals) {
		for (String name : NAMES) {
			signals.registerName(name);
		}
	}
}
