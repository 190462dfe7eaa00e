/*
 * Runs MFLocalFaceDetect.detect on the first bitmap passed to execute() on a background thread and
 * hands the resulting int array to the delegate on the UI thread. A cancelled task only logs and
 * never calls the delegate.
 */
package com.selverel.eyecolor.data;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.selverel.libs.facedetector.MFLocalFaceDetect;

/**
 * Finds the face points of an input bitmap in the background
 */
public class MFServerFaceDetect extends AsyncTask<Bitmap, Void, int[]> {
    private final String TAG = "MFServerFaceDetect";

    public interface Delegate {
        public void onFacePointsDetected( MFServerFaceDetect caller, int[] faceData );
    }

    Delegate delegate;

    public MFServerFaceDetect() {}

    public void setDelegate(Delegate del) { delegate = del; }

    @Override
    protected int[] doInBackground( Bitmap... params ) {
        // Only the first bitmap is read; any further arguments are ignored.
        Bitmap bmp = params[0];

        return MFLocalFaceDetect.detect(bmp);
    }

    @Override
    protected void onPostExecute( int[] points ) {
        if( delegate != null ) {
            delegate.onFacePointsDetected( this, points );
        }
    }

    @Override
    protected void onCancelled( int[] result ) {
        Log.d(TAG, "Task has been canceled.");
    }
}
