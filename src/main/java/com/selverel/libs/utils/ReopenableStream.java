package com.selverel.libs.utils;

import android.content.res.AssetManager;

import com.selverel.utils.AppKeys;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class ReopenableStream {
	public abstract InputStream reopen() throws IOException;
	public abstract String getFilePath();

	public static ReopenableStream createReopenable(String filename) {
		// The asset manager comes from AppKeys.getContext(), so that context must be available
		// before this overload is used.
		return createReopenable(filename, AppKeys.getContext().getAssets());
	}

	public static ReopenableStream createReopenable(String filename, AssetManager assetManager) {
		if (filename.startsWith("asset://")) {
			return new AssetReopenableStream(assetManager, filename);
		} else {
			String fileStr = filename;
			if (fileStr.startsWith("file://")) {
				fileStr = fileStr.substring("file://".length());
			}
			return new FileReopenableStream(fileStr);
		}
	}

	public static class FileReopenableStream extends ReopenableStream {
		File file;

		public FileReopenableStream(File file) {
			this.file = file;
		}

		public FileReopenableStream(String file) {
			this(new File(file));
		}

		@Override
		public InputStream reopen() throws IOException {
			if (file == null)
				throw new NullPointerException("file is null");
			return new FileInputStream(file);
		}

		@Override
		public String getFilePath() {
			return file.getAbsolutePath();
		}
	}

	public static class AssetReopenableStream extends ReopenableStream {
		AssetManager assets = null;
		String fileName = null;

		/**
		 * Both fields stay null, so setAssetManager and setAsset must be called before reopen.
		 */
		public AssetReopenableStream() {
		}

		public AssetReopenableStream(AssetManager assets, String fileName) {
			this.assets = assets;
			if (fileName.startsWith("asset://"))
				fileName = fileName.substring("asset://".length());
			this.fileName = fileName;
		}

		public void setAssetManager(AssetManager assets) {
			this.assets = assets;
		}

		public void setAsset(String fileName) {
			this.fileName = fileName;
		}

		@Override
		public InputStream reopen() throws IOException {
			if (fileName == null)
				throw new NullPointerException("asset file is null");
			return assets.open(fileName);
		}

		@Override
		public String getFilePath() {
			// Adding the prefix back lets this result be passed to createReopenable again to get
			// an equivalent stream.
			return "asset://" + fileName;
		}
	}
}
