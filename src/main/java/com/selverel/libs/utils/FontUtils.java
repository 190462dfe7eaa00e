package com.selverel.libs.utils;

import android.graphics.Typeface;

/**
 * The app's typefaces, taken from the system's Roboto family
 */
public class FontUtils {

	public static Typeface getRobotoBlackTypeFace() {
		return Typeface.create("sans-serif-black", Typeface.NORMAL);
	}

	public static Typeface getRobotoThinTypeFace() {
		return Typeface.create("sans-serif-thin", Typeface.NORMAL);
	}

	public static Typeface getHeroTypeFace() {
		return Typeface.create("sans-serif-medium", Typeface.NORMAL);
	}

	public static Typeface getHeroLightTypeFace() {
		return Typeface.create("sans-serif-light", Typeface.NORMAL);
	}
}
