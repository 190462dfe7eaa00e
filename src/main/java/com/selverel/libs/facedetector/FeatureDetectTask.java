package com.selverel.libs.facedetector;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.selverel.libs.facedetector.impl.MFServerFaceDetect;
import com.selverel.libs.thread.BasicTask;
import com.selverel.math.MFRect;

/**
 * Finds the feature points of the face in the given face box, by sending the face
 * (with some margin around it) to the feature detection server.
 * The result is null if the server gives no points.
 */
public class FeatureDetectTask extends BasicTask<Void, FacePoints> {
	Bitmap mBitmap;
	MFRect mFaceBox;

	public FeatureDetectTask(Bitmap bmp, MFRect faceBox) {
		mBitmap = bmp;
		mFaceBox = faceBox;
	}

	@Override
	protected FacePoints doInBackground() {
		Bitmap bmp = mBitmap;
		mBitmap = null;

		// add some padding around the face, as MFLocalFaceDetect.accuracyTest does
		MFRect box = new MFRect(mFaceBox.x, mFaceBox.y, mFaceBox.width, mFaceBox.height);
		box.stretchBy(0.75f, 0.75f, 0.75f, 0.75f, bmp.getWidth(), bmp.getHeight());
		Rect cropRect = new Rect();
		box.convertTo(cropRect);

		return new MFServerFaceDetect(bmp, cropRect).detect(bmp);
	}
}
