package com.selverel.libs.net;

import android.util.Log;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads urls to local files named by tags of the form "file://<path>".
 */
public class Downloader {
	private static final String TAG = "Downloader";

	static final String FILE_PREFIX = "file://";
	static final int TIMEOUT = 30000;

	/** @return the local path the tag names */
	public static String fileNameForTag(String tagURL) {
		if (tagURL.startsWith(FILE_PREFIX))
			return tagURL.substring(FILE_PREFIX.length());
		return tagURL;
	}

	/**
	 * Downloads url to the file of tagURL, trying up to retries times.
	 * The file is only replaced once a download has completed, so an earlier download stays usable.
	 * @return the local path, or null if every try failed
	 */
	public static String downloadFile(String tagURL, String url, int retries) throws MalformedURLException {
		URL source = new URL(url);
		File dest = new File(fileNameForTag(tagURL));
		File part = new File(dest.getPath() + ".part");
		File dir = dest.getParentFile();
		if (dir != null && !dir.exists())
			dir.mkdirs();

		for (int i = 0; i < retries; i++) {
			InputStream in = null;
			OutputStream out = null;
			try {
				URLConnection connection = source.openConnection();
				connection.setConnectTimeout(TIMEOUT);
				connection.setReadTimeout(TIMEOUT);
				in = connection.getInputStream();
				out = new FileOutputStream(part);
				IOUtils.copy(in, out);
				out.close();
				if (part.renameTo(dest))
					return dest.getAbsolutePath();
				Log.d(TAG, "Could not move the download to " + dest);
			} catch (IOException e) {
				Log.d(TAG, "Download failed (try " + (i + 1) + " of " + retries + "): " + url + " " + e);
			} finally {
				IOUtils.closeQuietly(in);
				IOUtils.closeQuietly(out);
			}
		}
		part.delete();
		return null;
	}
}
