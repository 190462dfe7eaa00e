/*
 * Static helpers that send analytics events through FlurryAgent, one method per event name. Most
 * of them build a fresh one-entry map under a fixed key and pass the caller's string as the value.
 * eyeColorSelected uses the category as the key instead, and premiumSelected and appTurboUnlock
 * send no parameters at all.
 */
package com.selverel.eyecolor.utils;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FlurryTracking {
	public static void mainMenuSelected(String whichStr) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("option", whichStr);
		FlurryAgent.logEvent("main_menu_selected", params);
	}
	
	public static void finalizeMenuSelected(String whichStr) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("option", whichStr);
		FlurryAgent.logEvent("finalize_menu_selected", params);
	}
	
	public static void eyeColorSelected(String category, String name) {
		Map<String, String> params = new HashMap<String, String>();
		// The caller's category becomes the parameter name, so each color category shows up as its
		// own parameter in the event.
		params.put(category, name);
		FlurryAgent.logEvent("eye_color_selected", params);
	}
	
	public static void eyeModeSelected(String whichStr) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("mode", whichStr);
		FlurryAgent.logEvent("eye_mode_selected", params);
	}
	
	public static void newPhotoOptionSelected(String whichStr) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("option", whichStr);
		FlurryAgent.logEvent("new_photo_option_selected", params);
	}
	
	public static void shareOptionSelected(String whichStr) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("option", whichStr);
		FlurryAgent.logEvent("share_option_selected", params);
	}
	
	/**
	 * Logged with no parameters; only the event name is recorded.
	 */
	public static void premiumSelected() {
		FlurryAgent.logEvent("premium_purchase_selected");
	}
	
	public static void appTurboUnlock() {
		FlurryAgent.logEvent("app_turbo_special_unlock");
	}
	
	/**
	 * The size arrives as a string, so callers format it before passing it in.
	 */
	public static void crayonSizeSelected(String size) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("size", size);
		FlurryAgent.logEvent("crayon_size_selected", params);
	}
	
	/**
	 * The model string is recorded under the fixed key "model".
	 */
	public static void modelSelected(String modelStr) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("model", modelStr);
		FlurryAgent.logEvent("model_selected", params);
	}

}
