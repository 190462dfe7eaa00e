package com.selverel.eyecolor.utils;

import android.content.res.AssetManager;

import com.selverel.utils.AppKeys;

import java.io.File;
import java.io.IOException;

public class LUri {
	String folderPath;
	AssetManager assetManager;
	
	public LUri(String folderPath) {
		// Takes its assets from the shared context in AppKeys.
		this(folderPath, AppKeys.getContext().getAssets());
	}
	
	public LUri(String folderPath, AssetManager assets) {
		this.folderPath = folderPath;
		this.assetManager = assets;
	}
	
	public String[] list() throws IOException {
		String[] ret;
		if(isAsset())
			ret = assetManager.list(getPath());
		else {
			File file = new File(getPath());
			ret = file.list();
		}
		
		// An empty listing becomes null, and File.list also gives null when the path is not a
		// directory, so callers only need to check for null.
		if(ret != null && ret.length == 0)
			ret = null;
		
		return ret;
	}

	public String getPath() {
		String assetAdj = "asset://";
		String fileAdj = "file://";
		String ret;
		if (isAsset()) {
			ret = folderPath.substring(assetAdj.length());
		} else if (folderPath.startsWith(fileAdj)) {
			ret = folderPath.substring(fileAdj.length());
		} else {
			ret = folderPath;
		}
		return ret;
	}
	
	public boolean isAsset() { return folderPath.startsWith("asset://"); }

}
