package com.selverel.libs.modipage;

/**
 * Settings handed to SmartDrawerLayout.basicSetup for the ModiPage drawer.
 */
public class ModiPageConfig {
	public String appName;
	public ModiPage.Delegate delegate;
	public int highlightColor;
	/** package of the premium app to offer, or null for no upgrade item */
	public String premiumPackageName;
}
