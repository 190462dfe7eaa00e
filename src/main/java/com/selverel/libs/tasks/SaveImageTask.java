/*
 * Writes a bitmap as a JPEG into a subfolder of the external Pictures directory on a background
 * thread, then shows a toast on the UI thread and passes the saved file to an optional listener.
 * Before the task runs, the caller sets the public fields context, subDir and bitmap, and may set
 * DEFAULT_PIC_NAME and onComplete. The background code and the UI-thread code share savedTo, and a
 * null value there means the save failed.
 */
package com.selverel.libs.tasks;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;

public class SaveImageTask extends AsyncTask<Void, Integer, Integer> {
	static final String TAG = SaveImageTask.class.getSimpleName();
	/**
	 * A value ending in ".jpg" is used as the file name as it stands, so an existing file of that
	 * name is overwritten; any other value becomes the prefix of a numbered name.
	 */
	public String DEFAULT_PIC_NAME = "photo";
	public Context context;
	public String subDir;
	public Bitmap bitmap;
	public OnSaveCompleteListener onComplete;
	public File savedTo;
	
	protected Integer doInBackground(Void... params) {
		try {
			saveImage();
		} catch (IOException e) {
			e.printStackTrace();
			savedTo = null;
		}		
		// The returned value is ignored, because onPostExecute judges the outcome only from
		// savedTo.
		return 0;
	}
	
	protected void onPostExecute(Integer params) {
		int duration = Toast.LENGTH_SHORT;
		if (savedTo == null) {
			Toast.makeText(context, "File could not be saved in " + subDir + " folder.", duration).show();
			return;
		}
		// For example, savedTo "photo3.jpg" is shown as "photo3".
		String text = "File saved as " + savedTo.getName().replace(".jpg", "") + " in " + subDir + " folder."; 
		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
		// The listener runs only after a successful save, once the toast is shown.
		if (onComplete != null)
			onComplete.onSaveComplete(savedTo);
	}
	
	public void saveImage() throws IOException {
		if (bitmap == null) {
			Log.e(TAG, "bitmap must not be null - aborting saveImage task");
		} else {
			File extStorage = Environment.getExternalStorageDirectory();
			File pictsDir = new File(extStorage.getPath() + "/Pictures/" + subDir + "/");
			if (!pictsDir.exists() || !pictsDir.isDirectory())
				pictsDir.mkdirs();
			File toSave;
			if (DEFAULT_PIC_NAME.endsWith(".jpg"))
				toSave = new File(pictsDir, DEFAULT_PIC_NAME);
			else
				toSave = findFileToSave(pictsDir, DEFAULT_PIC_NAME, ".jpg");
			// This is set before the write; if opening the stream throws, doInBackground resets it
			// to null.
			savedTo = toSave;
			Log.d("FinAct", "filepath: "+toSave.getPath());
            FileOutputStream out;
            out = new FileOutputStream(toSave);
            // Quality is 95 on JPEG's 0 to 100 scale.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out))
                savedTo = null;
            out.close();
			
		    // The constructor sends the scan broadcast; nop only logs.
		    new MediaScannerNotifier(context,toSave).nop();
		}
	}
	
	public static class MediaScannerNotifier {
			public MediaScannerNotifier(Context context, File newFile) {
				Uri contentUri = Uri.fromFile(newFile);
				
				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                mediaScanIntent.setData(contentUri);
                context.sendBroadcast(mediaScanIntent);
			}
			
			public void nop() {
				Log.d(TAG, "MediaScannerNotifier was ran");
			}
	}
	
	public interface OnSaveCompleteListener {
		void onSaveComplete(File savedTo);
	}
	
	public static File findFileToSave(File dir, final String startsWith, final String endsWith) {
		File[] files = dir.listFiles(new FilenameFilter() {
		
			@SuppressWarnings("unused")
            public boolean accept(File dir, String filename) {
				String fileName = filename.substring(Math.max(
                        filename.lastIndexOf("/"),
                        filename.lastIndexOf("\\")) + 1);
				// Only the part of the name after its last slash or backslash is compared.
				return  fileName.startsWith(startsWith) && fileName.endsWith(endsWith);
			}});
		int nextFileNum = 0;
		
		if (files != null) {
			for (File f : files) {
				String numString = f.getName().replaceAll("/", "");
				// replaceAll reads startsWith and endsWith as regular expressions. With
				// "photo2.jpg" and "photo10.jpg" the results are 2 and 10, so the maximum is 10,
				// while "photo.jpg" leaves "" and is skipped by the catch.
				numString = numString.replaceAll(startsWith, "");
				numString = numString.replaceAll(endsWith, "");
				
				try {
					nextFileNum = Math.max(nextFileNum, Integer.parseInt(numString));
				} catch (NumberFormatException nfe) {
					// do nothing
				}
			}
		}
		
		// With no matching files, nextFileNum stays 0, so the result is "photo1.jpg" for prefix
		// "photo".
		return new File(dir.getAbsolutePath()+"/"+startsWith+(nextFileNum+1)+endsWith);
	}
}
