package com.selverel.eyecolor.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.selverel.eyecolor.data.MFServerFaceDetect;
import com.selverel.eyecolor.data.ModelData;
import com.selverel.math.MFRect;
import com.selverel.math.Vector2D;
import com.selverel.utils.FaceDetectorUtils;

/**
 * Finds the eyes of a new photo in the background and puts them into its ModelData.
 * Without a detected face the eyes get their default places in a face box.
 */
public class FaceDetectView extends View implements MFServerFaceDetect.Delegate {
	private static final String TAG = "FaceDetectView";

	public interface Delegate {
		public void onFaceDetectionStarted(FaceDetectView caller);
		public void onFacePointsDetected(FaceDetectView caller);
	}

	/** When no face points are found, also looks for a face box in the background */
	static class DetectTask extends MFServerFaceDetect {
		MFRect faceBox;

		@Override
		protected int[] doInBackground(Bitmap... params) {
			int[] points = super.doInBackground(params);
			if (points == null) {
				faceBox = FaceDetectorUtils.findFaceBox(params[0]);
			}
			return points;
		}
	}

	Delegate delegate;
	float mMinZoom, mMaxZoom;
	DetectTask mTask;
	Bitmap mBitmap;
	ModelData mModel;

	public FaceDetectView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDelegate(Delegate del) { delegate = del; }

	public void setZoomRange(float min, float max) {
		mMinZoom = min;
		mMaxZoom = max;
	}

	/** Sets the eye points and irises of model from bmp, then calls onFacePointsDetected */
	public void detect(Bitmap bmp, ModelData model) {
		mBitmap = bmp;
		mModel = model;
		if (delegate != null) {
			delegate.onFaceDetectionStarted(this);
		}
		mTask = new DetectTask();
		mTask.setDelegate(this);
		mTask.execute(bmp);
	}

	/** Stops a running detection and gives the eyes their default places; false if none was running */
	public boolean cancel() {
		if (mTask == null) {
			return false;
		}
		Log.d(TAG, "Detection cancelled");
		mTask.cancel(true);
		setPoints(null, null);
		return true;
	}

	@Override
	public void onFacePointsDetected(MFServerFaceDetect caller, int[] faceData) {
		setPoints(faceData, ((DetectTask) caller).faceBox);
	}

	/**
	 * @param faceData the 40 face points (left eye at 4..11, right eye at 12..19), or null
	 * @param faceBox the face to place the default eyes in when there are no points, or null for a centred one
	 */
	void setPoints(int[] faceData, MFRect faceBox) {
		final int w = mBitmap.getWidth();
		final int h = mBitmap.getHeight();

		if (faceData != null) {
			mModel.setEyePoints(toEye(faceData, 4), true);
			mModel.setEyePoints(toEye(faceData, 12), false);
		} else {
			if (faceBox == null) {
				// centred face box with a 3:4 aspect ratio
				faceBox = new MFRect(0, 0, w * 7f / 10f, 1);
				faceBox.height = faceBox.width * 4 / 3;
				if (faceBox.height >= h - 3) {
					faceBox.height = h * 7f / 10f;
					faceBox.width = faceBox.height * 3 / 4;
				}
				faceBox.x = (w - faceBox.width) / 2;
				faceBox.y = (h - faceBox.height) / 2;
			}
			mModel.setDefaultEye(faceBox, true);
			mModel.setDefaultEye(faceBox, false);
		}
		mModel.setDefaultIris(true);
		mModel.setDefaultIris(false);
		mModel.clampPoints(w, h);

		mTask = null;
		mBitmap = null;
		mModel = null;
		if (delegate != null) {
			delegate.onFacePointsDetected(this);
		}
	}

	private static Vector2D[] toEye(int[] faceData, int start) {
		Vector2D[] eye = new Vector2D[ModelData.NUM_POINTS_PER_EYE];
		for (int i = 0; i < eye.length; i++) {
			eye[i] = new Vector2D(faceData[start + 2 * i], faceData[start + 2 * i + 1]);
		}
		return eye;
	}
}
