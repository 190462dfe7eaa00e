/*
 * Turns an image picked through a gallery intent, or any content or http Uri, into a local file
 * path for a listener. startGalleryIntent launches ACTION_GET_CONTENT with a request code. An
 * instance built with the same activity and requester later receives onActivityResult data in
 * start. The Uri is taken from the result by getMainUri and handed to FromGalleryTask, which can
 * show a progress dialog and runs a ResolveTask as a subtask. ResolveTask repeats ResolveTaskStage
 * steps. These try the static path cache, a direct file path, a MediaStore query and, last, a
 * DownloadBitmapTask copy into the cache directory. Failures before resolving go through onFailed,
 * which also gives the file listener null.
 */
package com.selverel.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.selverel.libs.RequestCodes;
import com.selverel.libs.thread.BasicTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CancellationException;

import org.apache.commons.io.IOUtils;

public class GalleryUtils {

	static final String TAG = GalleryUtils.class.getSimpleName();
	
	/**
	 * The initializer runs before the constructor body, which then replaces this code with
	 * getRequestCode or 0.
	 */
	public int REQUEST_GALLERY = RequestCodes.nextCode(this);

	/**
	 * startGalleryIntent and the constructor both derive the code through this method from the
	 * same activity and requester pair.
	 */
	public static int getRequestCode(Activity act, Object obj) {
		// if using current activity, must have its own request code.
		// so, if the activity is the object, this is the only way to make a unique
		// request code for it.
		return 	(act == obj) ? 
				RequestCodes.nextCode(GalleryUtils.class, obj) :
				RequestCodes.nextCode(GalleryUtils.class, act, obj)
				;		
	}
	
	/**
	 * One handler launches directly, several get a chooser titled with R.string.select_picture,
	 * and none only shows a toast without starting anything.
	 */
	public static void startGalleryIntent(Activity activity, Object obj) {
    	Intent intent = new Intent();
    	
		intent.setType("image/*");
		
		intent.setAction(Intent.ACTION_GET_CONTENT);
		 
		int apps = DeviceInfo.count(intent);
		if (apps == 0) {
			// a toast is enough for this edge case
			DialogUtils.makeToast("Oh no! You don't have a gallery app");
		}
		else {
			if (apps > 1)
				intent = Intent.createChooser(intent, activity.getString(R.string.select_picture));
			
			activity.startActivityForResult(intent, GalleryUtils.getRequestCode(activity, obj));
		}
		
	}
	
	
	Intent intent;
	
	Handler handler = new Handler(Looper.getMainLooper()); // posts runnables to the main looper
	
	/**
	 * Copies a Uri's content to cacheDir/downloads/<tag> and returns the absolute path, or null
	 * after all attempts fail or on cancellation.
	 */
	public static class DownloadBitmapTask extends BasicTask<Integer, String> {

		String tag;
		Uri url;
		int retry = 3;

		public DownloadBitmapTask(Uri url) {
			this(null, url, 3);
		}

		public DownloadBitmapTask(String tag, Uri aurl) {
			this(tag, aurl, 3);
		}

		public DownloadBitmapTask(String tag, Uri aurl, int retries) {
			this.tag = tag;
			this.url = aurl;
			retry = retries;

			// A missing tag gets a random UUID, so each such download writes a new file, while a
			// reused tag overwrites the same file.
			if (this.tag == null) {
				this.tag = UUID.randomUUID().toString();
			}
		}

		/**
		 * Makes a single attempt; every failure path returns null, leaving the retry decision to
		 * doInBackground.
		 */
		String tryDownload() {
			String filepath = null;
			if (retry < 0) {
				throw new IndexOutOfBoundsException("retry is negative? " + retry);
			}

			File root = FilePaths.getCacheDir();
			File dir = new File(root, "downloads");
			Context context = AppKeys.getContext();

			if (this.isCancelled()) {
				return filepath;
			}

			if (!dir.exists()) {
				dir.mkdirs();
			}

			File toFile = new File(dir, tag);
			OutputStream out = null;
			InputStream in = null;
			try {
				// http openstream
				String urlString = url.toString();
				if (urlString.startsWith("http://") || urlString.startsWith("https://")) {
					in = (new URL(url.toString())).openStream();
				} else {
					in = context.getContentResolver().openInputStream(url);
				}

				// Cancellation is checked between the slow steps and raised as
				// InterruptedIOException, which the IOException catch swallows, so the attempt
				// ends with null.
				if (this.isCancelled()) {
					throw new InterruptedIOException("canceled");
				}

				out = new FileOutputStream(toFile);

				if (this.isCancelled()) {
					throw new InterruptedIOException("canceled");
				}

				IOUtils.copy(in, out);

				// Closing here lets a failing close count as a failed attempt; the finally block
				// closes both again quietly for paths that threw earlier.
				out.close();
				in.close();

				return toFile.getAbsolutePath();

			} catch (FileNotFoundException e) {
				// if url errors, and it looks like a google image path, try the other one
				Log.d(TAG, "File not found " + url.toString());
				// The swapped Uri is kept in the field, so the next retry asks the other gallery3d
				// provider authority.
				url = alternativePicasaUri(url);
			} catch (MalformedURLException e) {
				Log.d(TAG, "Malformed url " + url.toString());
			} catch (IOException e) {
				// todo: track old path (google pics) and new path once we know,
				// it will help find issues in new path

			} finally {
				IOUtils.closeQuietly(out);
				IOUtils.closeQuietly(in);
			}

			return filepath;
		}

		@Override
		protected String doInBackground() {

			String filepath = null;

			// With the default retry of 3, up to three attempts run; each null result decrements
			// retry, success breaks out, and a retry of 0 returns null without trying.
			while (retry > 0 && !this.isCancelled()) {
				filepath = tryDownload();
				if (filepath != null) {
					break;
				}

				retry--;
			}

			return filepath;
		}
	}

	public static interface OnFileDownloadCompleteListener {
		public void onFileDownloadComplete(String filepath);

		public void onFileDownloadFailed(Uri uri);
	}

	Activity activity;

	/**
	 * Without an activity the request code is 0.
	 */
	public GalleryUtils(Activity act, Object requester) {
		activity = act;
		// the request code is keyed on activity and requester
		if (activity != null) {
			REQUEST_GALLERY = getRequestCode(act, requester);
		} else {
			REQUEST_GALLERY = 0;
		}
	}

	/**
	 * One resolution step. mIsDone tells ResolveTask whether the returned path is final or must be
	 * fed through another stage.
	 */
	private class ResolveTaskStage extends BasicTask<Integer, String> {

		Uri selectedImage;

		boolean mIsDone = false;

		public ResolveTaskStage(Uri uri) {
			selectedImage = uri;
		}

		@Override
		protected String doInBackground() {

			Context context = AppKeys.getContext();

			// step 0: check cache

			String filepath = null;

			// The cache returns null for entries whose file no longer exists, so stale paths fall
			// through to the steps below.
			filepath = resolveCache.get(selectedImage.toString());

			if (filepath != null) {
				mIsDone = true;
				// return the file
				return filepath;
			}

			// step 1: check external file
			filepath = FilePaths.pathFromURI(selectedImage);

			if (this.isCancelled()) {
				mIsDone = true; // done but failed
				return null;
			}

			// Opening and closing a stream only proves the path is a readable file; a missing file
			// falls through to the MediaStore query.
			try {
				FileInputStream fstream = new FileInputStream(filepath);
				fstream.close();
				mIsDone = true;
				return filepath;
			} catch (FileNotFoundException e) {

			} catch (IOException e) {
			}

			if (this.isCancelled()) {
				return null; // failed
			}

			// DATA holds the file path of a media row and DISPLAY_NAME the name shown for it.
			String[] filePathColumn = {
					MediaStore.Images.Media.DATA,
					MediaStore.MediaColumns.DISPLAY_NAME
			};

			Cursor cursor = null;
			try {

				// Get the cursor
				cursor = context.getContentResolver().query(selectedImage, filePathColumn,
						null, null, null);
				// CancellationException works as a jump to the shared catch, which marks the stage
				// done and returns null.
				if (this.isCancelled())
					throw new CancellationException();

				if (cursor != null && cursor.moveToFirst()) {
					if (this.isCancelled())
						throw new CancellationException();

					int colDATA = cursor.getColumnIndex(filePathColumn[0]);
					if (this.isCancelled())
						throw new CancellationException();

					// if google
					boolean isGooglePhotoFile = selectedImage.toString().startsWith(
							"content://com.google.android.gallery3d") || selectedImage
							.toString().startsWith("content://com.android.gallery3d.provider");

					if (isGooglePhotoFile) {
						// google gallery files have no usable _data column, so download them
						int colNAME = cursor.getColumnIndex(filePathColumn[1]);
						if (this.isCancelled())
							throw new CancellationException();

						// Without a DISPLAY_NAME column the code falls through to the final step
						// below, which downloads the same Uri anyway.
						if (colNAME != -1) {
							// The cursor is closed before the download so it is not held open
							// during network or provider I/O.
							cursor.close();
							cursor = null;

							DownloadBitmapTask download = new DownloadBitmapTask(selectedImage);
							download.executeAsSubTask(this);
							filepath = download.getSubed();
							mIsDone = true;
							return filepath;
						}

					} else if (colDATA != -1) {
						filepath = cursor.getString(colDATA);
						cursor.close();
						cursor = null;
						if (filepath != null) {
							// resolve the _data path; this stage is left not done
							ResolveTask task = resolve(Uri.parse(filepath));
							task.executeAsSubTask(this);
							filepath = task.getSubed();
							return filepath;
						}
					}

				}

				if (this.isCancelled()) {
					throw new CancellationException();
				}

			} catch (CancellationException e) {
				mIsDone = true;
				return null;
			} finally {
				// Closes the cursor on every exit that did not already close it, including the
				// returns inside the try.
				if (cursor != null)
					cursor.close();
			}

			// last step: download the uri itself
			if (selectedImage != null && selectedImage.toString().length() > 0) {
				DownloadBitmapTask download = new DownloadBitmapTask(selectedImage);
				download.executeAsSubTask(this);
				filepath = download.getSubed();
				mIsDone = true;
				return filepath;
			} else {
				mIsDone = true;
				return null;
			}
		}

	}
	
	/**
	 * Repeats stages, each on the previous stage's output, until one reports done or returns null;
	 * cancellation returns null straight away.
	 */
	public class ResolveTask extends BasicTask<Integer, String> {

		Uri selectedImage;

		public ResolveTask(Uri uri) {
			selectedImage = uri;
		}

		@Override
		protected String doInBackground() {

			String filepath = selectedImage.toString();

			ResolveTaskStage stage = null;

			// run stages one after another until a stage reports it is done or finds nothing
			while (true) {
				Uri uri = Uri.parse(filepath);
				stage = new ResolveTaskStage(uri);
				stage.executeAsSubTask(this);
				if (this.isCancelled()) {
					return null;
				}
				filepath = stage.getSubed();
				if (stage.mIsDone || filepath == null) {
					break;
				}
			}

			return filepath;
		}
	}
	
	/**
	 * takes the result of the gallery intent: the picture is resolved to a local file for listener
	 */
	public void start(int requestCode, int resultCode, Intent data, OnFileObtainedListener listener, boolean loading) {
		mFileObtained = listener;
		if (requestCode == REQUEST_GALLERY && resultCode == Activity.RESULT_OK) {
			fromGallery(data, loading);
		} else {
			onFailed();
		}
	}

	public void start(int requestCode, int resultCode, Intent data, OnFileObtainedListener listener) {
		start(requestCode, resultCode, data, listener, true);
	}
	
	public void setOnFileObtainedListener(OnFileObtainedListener listener){
		mFileObtained = listener;
	}
	
	// called with the obtained file path, or null on failure
	public static interface OnFileObtainedListener{
		public void OnFileObtained(String filePath);
	}
	
	public static interface OnFailedListener {
		public void onFailed(GalleryUtils source);
	}
			
	OnFileObtainedListener mFileObtained;
	OnFailedListener mOnFailed;

	public void setOnFailedListener(OnFailedListener listener) {
		mOnFailed = listener;
	}

	/**
	 * Notifies the failure listener first, then the file listener with null; either may be unset.
	 */
	public void onFailed() {
		if (mOnFailed != null)
			mOnFailed.onFailed(this);

		// callers without a failure listener are notified through a null file

		if (mFileObtained != null)
			mFileObtained.OnFileObtained(null);

	}

	public static Uri alternativePicasaUri(Uri img) {
		// swap between the two gallery3d provider authorities

		return Uri
				.parse(img.toString().startsWith("content://com.android.gallery3d.provider") ? img
						.toString().replace("com.android.gallery3d", "com.google.android.gallery3d")
						: img.toString().replace("com.google.android.gallery3d",
								"com.android.gallery3d"));
	}

	/**
	 * Prefers getData and falls back to EXTRA_STREAM, taking a single Uri or the first element of
	 * a list; null data, no extras or a wrong type all give null.
	 */
	public static Uri getMainUri(Intent data) {
		Uri selectedImage;
		if (data == null) {
			selectedImage = null;
		} else {
			selectedImage = data.getData();
		}

		if (selectedImage == null) {
			if (data != null) {
				Bundle bun = data.getExtras();
				if (bun != null) {
					Object obj = bun.get(Intent.EXTRA_STREAM);
					// some apps send the image as a stream extra instead of data
					try {
						if (obj instanceof Uri) {
							selectedImage = (Uri)obj;
						} else if (obj instanceof List) {
							selectedImage = ((List<Uri>)obj).get(0);
						}
					} catch (ClassCastException e) {
					}

				}
			}

			if (selectedImage == null)
				return null;
		}

		return selectedImage;
	}

	void fromGallery(Intent data, boolean loading) {

		Uri selectedImage = getMainUri(data);
		if (selectedImage == null) {
			// it certainly happens.
			if (showToast)
				DialogUtils.makeToast("error getting file");
			onFailed();
		} else {
			fromGallery(selectedImage, loading);
		}
	}

	/**
	 * Returns a new, unstarted task; callers run it, here always as a subtask.
	 */
	public ResolveTask resolve(Uri img) {
		// to resolve means to find the uri is a file path, download, cache
		// whatever means to get the thing,
		// return the path to it
		return new ResolveTask(img);
	}

	public void fromGallery(Uri selectedImage, OnFileObtainedListener listener) {
		fromGallery(selectedImage, listener, true);
	}

	/**
	 * A null listener is rejected here rather than later in FromGalleryTask.onPreExecute.
	 */
	public void fromGallery(Uri selectedImage, OnFileObtainedListener listener, boolean loading) {
		if (listener == null)
			throw new NullPointerException("listener must not be null");
		mFileObtained = listener;
		fromGallery(selectedImage, loading);
	}

	/**
	 * Only silences the toast for a result without a Uri; onFailed still runs.
	 */
	public boolean showToast = true;

	void fromGallery(Uri selectedImage, boolean loading) {

		FromGalleryTask galleryTask = new FromGalleryTask(selectedImage, loading);

		galleryTask.execute();
	}

	/**
	 * Only one dialog may be open at a time. It can be cancelled only when onCancel is given, and
	 * cancelling runs onCancel.
	 */
	void showLoading(final Runnable onCancel) {
		if (progressDialog != null)
			throw new RuntimeException("progress dialog should be null");

		Context context = AppKeys.getContext();
		String message = context.getString(R.string.loading);

		boolean cancelable = onCancel != null;

		progressDialog = ProgressDialog.show(activity, "", message, true, cancelable,
				new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface aDialog) {
						onCancel.run();
					}
				});
	}

	/**
	 * Safe to call repeatedly; the field is reset so that showLoading can run again.
	 */
	void dismissLoading() {
		if (progressDialog != null)
			progressDialog.dismiss();
		progressDialog = null;
	}

	/**
	 * The dialog is dismissed before delivery, and filepath may be null when resolution failed.
	 */
	void pickedFile(String filepath) {
		dismissLoading();
		mFileObtained.OnFileObtained(filepath);
	}

	/**
	 * Posts to the main looper so the dialog and listener are touched from the main thread.
	 */
	void pickedFileThreaded(final String filepath) {
		handler.post(new Runnable() {
			public void run() {
				pickedFile(filepath);
			}
		});
	}

	ProgressDialog progressDialog;

	class FromGalleryTask extends BasicTask<Integer, String> {

		Uri selectedImage;

		boolean mShowLoading;

		FromGalleryTask(Uri sel) {
			this(sel, true);
		}

		FromGalleryTask(Uri sel, boolean loading) {
			selectedImage = sel;
			mShowLoading = loading;
		}

		@Override
		protected void onPreExecute() {
			// Checked before any work or dialog, so a missing listener fails before the background
			// resolution starts.
			if (mFileObtained == null)
				throw new RuntimeException(
						"no listener for results, calling this function is useless");

			if (mShowLoading == true) {
				// The cancel callback cancels this task, which stops the subtasks at their
				// isCancelled checks, and closes the dialog.
				showLoading(new Runnable() {
					public void run() {
						FromGalleryTask.this.cancel(true);
						GalleryUtils.this.dismissLoading();
					}
				});
			}

		}

		@Override
		protected String doInBackground() {

			ResolveTask task = resolve(selectedImage);

			task.executeAsSubTask(this);
			return task.getSubed();

		}

		/**
		 * A failed resolution also arrives here as null, so it reaches the listener through
		 * pickedFile and not onFailed.
		 */
		@Override
		protected void onPostExecute(String filepath) {
			// onFinished
			pickedFile(filepath);// proceed

		}

	}

	/**
	 * Maps a Uri string to a resolved path. sizeOf counts characters, so the 1024*1024 limit is on
	 * the summed key and value lengths; a 40-character key with a 30-character path costs 70. The
	 * methods are synchronized because stages on different task threads can use it at once.
	 */
	static class ResolveCache {
		LruCache<String, String> cache = new LruCache<String, String>(1024*1024) {
			@Override
			protected int sizeOf(String key, String value) {
				// TODO: this should return in bytes,
				// still far better than having it unlimited?
				return key.length() + value.length();
			}
		};

		public synchronized void put(String key, String data) {
			cache.put(key, data);
		}

		public synchronized String get(String key) {
			String value = cache.get(key);
			if (value == null) return null;
			boolean exists = FilePaths.urlPathExists(value);
			if (!exists) {
				cache.remove(key);
				value = null;
			}
			
			return value;
		}

		public synchronized void clear() {
			cache.evictAll();
		}
	}

	/**
	 * One cache shared by all GalleryUtils instances and their stages.
	 */
	private static ResolveCache resolveCache = new ResolveCache();
}
