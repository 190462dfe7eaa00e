package com.selverel.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.media.FaceDetector.Face;
import android.util.Log;

import com.selverel.libs.utils.AssertUtils;
import com.selverel.libs.utils.BitmapUtils;
import com.selverel.math.MFRect;

/**
 * Helpers around the Android face detector.
 *
 */
public class FaceDetectorUtils {
	private static final String TAG = "FaceDetectorUtils";

	/** get a bitmap suitable for use with the android face detector api.  this
	 * means it is 565 and its width is a multiple of 4.
	 * 
	 * @return RGB_565, width multiple of 4. */
	public static Bitmap getSuitableBitmap(Bitmap bmp) {
		// A width that is not a multiple of 4 is cropped down to one, e.g. 641 becomes 640, while
		// the height stays as it is.
		if( ( bmp.getWidth() & 3 ) != 0 ) {
            int alignedWidth = bmp.getWidth();
            int alignedHeight = bmp.getHeight();
            alignedWidth &= ~3;
            alignedHeight &= ~3;

            AssertUtils.assertOn(alignedWidth % 4 == 0, "Width not multiple of 4: " + alignedWidth);
            // Fails for inputs narrower than 4 pixels, where the cropped width becomes 0.
            AssertUtils.assertOn(alignedWidth > 0, "Width not > 0: " + alignedWidth);

            // convert
            Bitmap alignedBitmap = BitmapUtils.createBitmap(alignedWidth, bmp.getHeight(), Bitmap.Config.RGB_565);
            
            // draw bmp into it.  no scale.
            Canvas canvas = new Canvas(alignedBitmap);
            // Drawn at 0,0 with no scaling, so the 1 to 3 rightmost columns are cut off and face
            // coordinates match the input bitmap.
            canvas.drawBitmap(bmp, 0, 0, null);
            return alignedBitmap;
		} else {
			return BitmapUtils.copy(bmp, Bitmap.Config.RGB_565, true);
		}
	}
	
	/** call the native android face detector and return the results.
	 * 
	 * @param bmp image to search; converted to a suitable bitmap internally.
	 * @param maxFaces you want to search for.
	 * @return Face[] which is non-null if faces found. */
	public static Face[] faceDetect(Bitmap bmp, int maxFaces) {
		// if out of memory detected, try twice to allocate enough mem to do the 565 conversion.
		Bitmap facebmp = null;
		// At most two attempts. A garbage collection runs after an OutOfMemoryError, and the loop
		// stops once a bitmap exists.
		for(int count = 0; count < 2; count ++) {
			try {
				if(facebmp == null) {
					facebmp = getSuitableBitmap(bmp);
				} else {
					break;
				}
			} catch(OutOfMemoryError err) {
				facebmp = null;
				System.gc();
			}
		}
		if (facebmp == null) {
			Log.e(TAG, "Out of memory detected. "+ DeviceInfo.getMemoryClass() +" / "+DeviceInfo.getMaxMemory());
			return null;
		}
	
		FaceDetector detect = new FaceDetector(facebmp.getWidth(), facebmp.getHeight(), maxFaces);
		Face[] faces = new Face[maxFaces];

		int foundFaces = detect.findFaces(facebmp, faces);
		facebmp.recycle();

		Face[] ret = null;
		// Zero faces gives null rather than an empty array, so any non-null result has at least
		// one element.
		if(foundFaces == 0) {
			ret = null;
		} else if(maxFaces == foundFaces) {
			ret = faces;
		} else {
			// findFaces fills from index 0, so the first foundFaces entries are the results.
			ret = new Face[foundFaces];
			for(int i = 0; i < foundFaces; i ++) ret[i] = faces[i];
		}

		return ret;
	}

	/** find most prominant face */
	public static Face faceDetect(Bitmap bmp) {		
		Face[] faces = faceDetect(bmp, 1);
		return faces != null ? faces[0] : null;
	}

	/** find most prominant face box */
	public static MFRect findFaceBox(Bitmap bmp) {
		Face face = faceDetect(bmp);
		return MFRectFromFaceBox(face);
	}
	
	/** find most prominant face boxes */
	public static MFRect[] findFaceBoxes(Bitmap bmp, int maxNum) {
		Face[] faces = faceDetect(bmp, maxNum);
		
		MFRect[] faceboxes = null;
		if (faces != null && faces.length!= 0) {
			int numFound = faces.length;
			
			faceboxes = new MFRect[numFound];
			for (int cur=0; cur<numFound; cur++) {
				faceboxes[cur] = MFRectFromFaceBox(faces[cur]);
			}
		}
		
		return faceboxes;		
	}
	
	/** find all faces and return all boxes */
	public static MFRect[] findAllFaces(Bitmap bmp) {
		Face[] faces = faceDetect(bmp, 64);
		
		MFRect[] faceboxes = null;
		if (faces != null && faces.length!= 0) {
			int numFound = faces.length;
			
			faceboxes = new MFRect[numFound];
			for (int cur=0; cur<numFound; cur++) {
				faceboxes[cur] = MFRectFromFaceBox(faces[cur]);
			}
		}
		
		return faceboxes;		
	}
	
	/** convert androids face struct into a face rect. */
	public static MFRect MFRectFromFaceBox(Face face) {
		if (face == null) return null;

		MFRect facebox = new MFRect();

		PointF point = new PointF();
		
		face.getMidPoint(point);
		float eyeDist = face.eyesDistance();

		float faceRadiusDefault = 1.6f;
		float xdist = eyeDist * faceRadiusDefault;

		float eyePosDefault = 0.70f;

		// Box width is 1.6 eye distances centred on the eye midpoint, and the top is 0.7 eye
		// distances above it. With eyeDist 50 and midpoint (200,150), the box is x=160, y=115,
		// w=80, h≈106.7.
		facebox.x = point.x - xdist/2f;
		facebox.y = point.y - eyePosDefault*eyeDist; // Moves point to top
		facebox.width = xdist;
		facebox.height = facebox.width * 4f/3f;
		return facebox;
	}

	/**
	 * Draws into bmp itself, so bmp must be mutable.
	 */
	public static void drawBox(Bitmap bmp, MFRect fbox) {
		// draw face rect
		Canvas canvas = new Canvas(bmp);
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setColor(0x7700FF00);
		canvas.drawRect(fbox.x, fbox.y, fbox.right(), fbox.bottom(), paint);
	}
}
