/*
 * Detects facial feature points on a bitmap as a background task. doInBackground passes the bitmap
 * to detect, which may crop it, sends it to the shared MFClient feature detector, and shifts the
 * returned coordinates back by the crop offset. getFacePoints then turns the integer array into
 * FacePoints. onPostExecute gives the result to the delegate unless the task was cancelled, and
 * onCancelled gives it null instead. detectFacePointsOffline builds FacePoints from a face box
 * alone, using default feature positions.
 */
package com.selverel.libs.facedetector.impl;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import com.selverel.libs.facedetector.FacePoints;
import com.selverel.libs.net.MFClient;
import com.selverel.libs.thread.BasicTask;
import com.selverel.libs.utils.BitmapUtils;
import com.selverel.math.MFRect;
import com.selverel.math.NumberUtils;
import com.selverel.math.Vector2D;

import java.util.Arrays;
import java.util.Locale;

public class MFServerFaceDetect extends BasicTask<Void, FacePoints> {
	/**
	 * When set, only this sub-rectangle is sent for detection, and the results are offset by its
	 * left and top edges.
	 */
	Rect cropRect = null;
	final String TAG = MFServerFaceDetect.class.getSimpleName();
	/**
	 * doInBackground clears this field after taking it, so the task stops holding the bitmap once
	 * detection starts.
	 */
	Bitmap mBitmap;
	Delegate delegate;

	
	public interface Delegate {
		public void onFacePointsDetected(MFServerFaceDetect detectTask, FacePoints fp);
	}
	
	public MFServerFaceDetect(Bitmap bmp) {
		mBitmap = bmp;
	}
	
	public MFServerFaceDetect(Bitmap bmp, Rect cropRect_) {
		this(bmp);
		cropRect = cropRect_;
	}
	
	public MFServerFaceDetect(Bitmap bmp, Delegate del) {
		this(bmp);
		setDelegate(del);
	}
	
	public MFServerFaceDetect(Bitmap bmp, Delegate del, Rect cropRect_) {
		this(bmp);
		setDelegate(del);
		cropRect = cropRect_;
	}
	
	public void setDelegate(Delegate del) {
		delegate = del;
	}
	
	/**
	 * Box coordinates are truncated to int as x, y, right, bottom, and every feature takes its
	 * default position.
	 */
	static public FacePoints detectFacePointsOffline(MFRect faceboxMF) {
        FacePoints fps = new FacePoints();
		int[] coords = new int[] {
			(int)faceboxMF.x, (int)faceboxMF.y, (int)faceboxMF.right(), (int)faceboxMF.bottom()
		};
		fps.setDetectedFaceboxCoordinates(coords);
        
        fps.setDefaultEye(faceboxMF, true);
        fps.setDefaultBrow(true);
        fps.setDefaultIris(true);
        
        fps.setDefaultEye(faceboxMF, false);
        fps.setDefaultBrow(false);
        fps.setDefaultIris(false);
        
        fps.setDefaultOuterLip(faceboxMF);
        fps.setDefaultInnerLip();
        
        fps.setIsMouthOpen(false);
        
        return fps;
	}
	
	/**
	 * Expected layout of keys: 4 face-box values, 8 left-eye values, 8 right-eye values, 12
	 * outer-lip values, and optionally 8 inner-lip values. Anything null or shorter than 32
	 * (4+8+8+12) returns null.
	 */
	static public FacePoints getFacePoints(int[] keys, int bitmapWidth, int bitmapHeight) {
		FacePoints fps = null;
        if (keys != null && keys.length >= 32) {
            // 4 values for the face box, followed by pairs of x,y coordinates for facial features
            
            fps = new FacePoints();
            int coordindex = 0;
            fps.setDetectedFaceboxCoordinates(Arrays.copyOfRange(keys, coordindex, coordindex + 4));
            coordindex += 4;
            Vector2D[] points = Vector2D.toVector2Ds(NumberUtils.convertIntToFloat(keys, coordindex, 8 ));
            fps.setFacePoints(points, FacePoints.LE_INDEX, FacePoints.EYE_LENGTH);
            coordindex += 8;
            points = Vector2D.toVector2Ds(NumberUtils.convertIntToFloat(keys, coordindex, 8));
            fps.setFacePoints(points, FacePoints.RE_INDEX, FacePoints.EYE_LENGTH);
            coordindex += 8;
    
            // brows and irises use default positions
            fps.setDefaultBrow(true);
            fps.setDefaultBrow(false);
            fps.setDefaultIris(true);
            fps.setDefaultIris(false);
            points = Vector2D.toVector2Ds(NumberUtils.convertIntToFloat(keys, coordindex, 12));
            coordindex += 12;
            // fixing outer lip point positions, by scaling all
            // x-coordinates by factor x_mult
            // (to expand mouth horizontally, relative to the first point)
            final float x_mult = 1.05f;
            // mod aliases points[0], which stays fixed because the loop starts at 1. For example,
            // with mod.x = 100, a point at x = 140 becomes 100 + 1.05*40 = 142.
            Vector2D mod = points[0]; 
            MFRect bbox = new MFRect(points);
            
            for (int pt = 1; pt < points.length; pt++) {
                points[pt].x = mod.x + x_mult*(points[pt].x - mod.x);
            }
            
            bbox = new MFRect(points);
            // This is the width of the widened outer lip. For example, a width of 80 gives an
            // offset of 10.
            float wing_sub = bbox.width/8.0f; 
            // subtract from right and add to left mouth corner x
            
            fps.setFacePoints(points, FacePoints.OL_INDEX, 6); // set this now, so that function below works
            // derive the two wing points from the left wing point
            points = fps.getOuterLip();
            int mouth_index_left_wing = points.length -2;
            int mouth_index_right_wing = points.length -1;
            // The right wing starts as a copy of the left wing. The two then move apart, ending
            // 2*wing_sub apart around the left wing's former x.
            points[mouth_index_right_wing].set(points[mouth_index_left_wing]);
            points[mouth_index_right_wing].x -= wing_sub;  // translate apart into left and right wing pts
            points[mouth_index_left_wing].x += wing_sub;
            
            
            fps.setFacePoints(points, FacePoints.OL_INDEX, FacePoints.OUTLIP_LENGTH);
            // Points are clamped to the uncropped bitmap size recorded in detect.
            fps.clampPoints(bitmapWidth, bitmapHeight);
                
            // Inner-lip values are read only when the array holds 40 or more entries.
            if (keys.length >= 40) {
                points = Vector2D.toVector2Ds(NumberUtils.convertIntToFloat(keys, coordindex, 8));
                fps.setFacePoints(points, FacePoints.IL_INDEX, FacePoints.INLIP_LENGTH);
            }

	    
            // inner lip as the server gave it, or all zero without it
            double separation = FacePoints.calculateSeparation(fps.getInnerLip(), 0, FacePoints.INLIP_LENGTH);
            
            // An inner lip with separation under 2.0 is replaced by the default inner lip.
            if (separation < 2.0) {
                fps.setDefaultInnerLip();
            } 
            
            fps.setIsMouthOpen(false);
	}
	
		return fps;
	}
	
	public FacePoints detect(Bitmap bmp) {
	    // The size is taken before cropping, because the keys are mapped back to full-bitmap
	    // coordinates.
	    bitmapWidth = bmp.getWidth();
        bitmapHeight = bmp.getHeight();
		
		if (cropRect != null) {
			bmp = BitmapUtils.crop(cropRect, bmp, Bitmap.Config.RGB_565);
		}
	    
	    
        int[] keys = MFClient.getShared().featureDetect(bmp, 500);
        if (cropRect != null) {
            // Only the cropped copy made here is recycled; the uncropped bitmap is left alone.
            bmp.recycle();
        }
        FacePoints fps = null;
        if (keys != null && keys.length >= 32) {
		
			if (cropRect != null) {
				// transform back into the coordinates of the uncropped bitmap
				for (int i = 0; i < keys.length; i+=2) {
					keys[i] += cropRect.left;
					keys[i+1] += cropRect.top;
					Log.d(TAG, String.format(Locale.US, "%d, %d", keys[i], keys[i+1]));
				}
			}
			
            fps = getFacePoints(keys, bitmapWidth, bitmapHeight);
        }
	    return fps;
	}
	
	@Override
	protected FacePoints doInBackground() {
		Bitmap bmp = this.mBitmap;
		this.mBitmap = null;
		return detect(bmp);
	}
	
	int bitmapWidth, bitmapHeight;
	@Override
	protected void onPostExecute(FacePoints result) {
		// A cancelled task does not report here, because onCancelled already sent null.
		if (!isCancelled() && delegate != null) {
			delegate.onFacePointsDetected(this, result);
		}
	}

    @Override
    protected void onCancelled() {
    	Log.d(TAG, "Task has been canceled.");
    	if (delegate != null) delegate.onFacePointsDetected(this, null);
    }
}
