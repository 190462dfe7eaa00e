/*
 * Computes the app's pixel and text sizes from the screen width and DeviceInfo.ppc(), storing them
 * in public static fields. The fields stay zero until calculateSizes runs, so it must be called
 * before any of them is read. The eye menu sizes are derived from mainMenuHeight.
 */
package com.selverel.eyecolor.utils;

import com.selverel.math.NumberUtils;
import com.selverel.utils.DeviceInfo;

public class LayoutSizes {

	public static int eyeLabelHeight;
	public static int eyeMenuHeight;
	public static int eyeThumbSize;
	public static int eyeThumbPadding;
	public static int mainMenuHeight;
	public static int mainMenuPadding;
	public static int sliderWidthL;
	public static int sliderWidthS;
	public static int dialogWidth;
	
	public static float textTitle;
	public static float textMainMenu;
	
	public static float minZoom;
	public static float maxZoom;
	
	public static void calculateSizes() {
		double screenWidth = DeviceInfo.getScreenWidth();
		double ppc = DeviceInfo.ppc();
		
		// With a screen width of 1080 and ppc of 100: 1080*0.175 = 189, which lies within [100,
		// 200] and is kept. eyeMenuHeight is then 236, eyeThumbSize 177 and eyeLabelHeight 59.
		mainMenuHeight = (int)NumberUtils.clamp(screenWidth * 0.175, 1*ppc, 2*ppc);
		eyeMenuHeight = (int)(mainMenuHeight * 1.25);
		eyeThumbSize = (int)(eyeMenuHeight * 0.75);
		eyeLabelHeight = eyeMenuHeight - eyeThumbSize;
		
		dialogWidth = (int)(screenWidth * 0.8);
		
		mainMenuPadding = (int)(mainMenuHeight * 0.15);
		eyeThumbPadding = (int)(eyeThumbSize * 0.05);
		
		sliderWidthL = (int)(screenWidth * 0.50);
		// Half the large width, rounded down by integer division.
		sliderWidthS = sliderWidthL / 2;
		
		// Text sizes grow with the screen width but are capped at a multiple of ppc.
		textTitle = (float)Math.min(screenWidth * 0.07, 0.60 * ppc);
		textMainMenu = (float)Math.min(screenWidth * .035, 0.4 * ppc);
		
		maxZoom = 20;
		minZoom = 0.4f;
	};
}
