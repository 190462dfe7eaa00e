/*
 * Runs face-box search and landmark detection as a background task and hands the resulting
 * FacePoints to a delegate. doInBackground finds a box, runs a FeatureDetectTask as a subtask, and
 * falls back to offline points from the box when that yields null. With no box, a centered box is
 * made up only if alwaysGiveResult is set; otherwise null is delivered. The delegate gets the
 * result in onPostExecute, or null in onCancelled.
 */
package com.selverel.libs.facedetector;

import android.graphics.Bitmap;
import android.util.Log;

import com.selverel.libs.facedetector.impl.MFServerFaceDetect;
import com.selverel.libs.thread.BasicTask;
import com.selverel.math.MFRect;
import com.selverel.utils.FaceDetectorUtils;

/**
 * A subclass of BasicTask that runs the face-finding in the background.
 */
public class MainFaceDetector extends BasicTask<Void, FacePoints> {
	Delegate delegate; // callback
	Bitmap mBitmap;
	private static final String TAG = "MainFaceDetector";
	boolean alwaysGiveResult = false;

	public void setAlwaysGiveResult(boolean yes){alwaysGiveResult=yes;}

	public interface Delegate {
		public void onFacePointsDetected(MainFaceDetector task, FacePoints points);
	}

	public MainFaceDetector(Bitmap bmp, Delegate del, boolean alwaysGiveResult_) {
		delegate = del;
		alwaysGiveResult = alwaysGiveResult_;
		mBitmap = bmp;
	}

	public MainFaceDetector(Bitmap bmp, Delegate del) {
		this(bmp, del, false);
	}

	@Override
	protected FacePoints doInBackground() {
		FacePoints fp = null;
		Bitmap b = mBitmap;
		// Clears the field so the task holds no bitmap reference beyond this method; the local b
		// keeps it for the work below.
		mBitmap = null;
		MFRect faceBox = FaceDetectorUtils.findFaceBox(b);
		// Checked after the slow box search, so a cancelled task skips landmark detection.
		if(isCancelled())
			return null;

		if (faceBox == null) {
			if(alwaysGiveResult){
				// fall back to a centered face box with a 3:4 aspect ratio
				faceBox = new MFRect(0,0,b.getWidth()*7f/10f,1);
				faceBox.height = faceBox.width * 4/3 ;
				if(faceBox.height>=b.getHeight()-3){
					faceBox.height=b.getHeight()*7f/10f;
					faceBox.width = faceBox.height * 3/4;
				}
				faceBox.x = (b.getWidth()-faceBox.width)/2;
				faceBox.y = (b.getHeight()-faceBox.height)/2;
				fp = MFServerFaceDetect.detectFacePointsOffline(faceBox);
			}
		}else{
			FeatureDetectTask task = new FeatureDetectTask(b, faceBox);
			task.executeAsSubTask(this);

			// A null subtask result falls back to offline points computed from the box alone.
			fp = task.getSubed();
			if (fp == null) {
				fp = MFServerFaceDetect.detectFacePointsOffline(faceBox);
			}
		}

		return fp;
	}

	@Override
	protected void onPostExecute(FacePoints fp) {
		if (delegate != null) {
			delegate.onFacePointsDetected(this, fp);
		}
	}

	@Override
	protected void onCancelled() {
		Log.d(TAG, "Task has been canceled.");
		if (delegate != null) {
			delegate.onFacePointsDetected(this, null);
		}
	}

}
