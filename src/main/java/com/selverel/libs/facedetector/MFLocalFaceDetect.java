/*
 * Downscales bitmaps to fit within 500x500 and runs a native landmark detector inside a face box.
 * It then scales the returned coordinates back to the caller's bitmap by the width ratio.
 * detect(Bitmap) finds the box itself and hands the scaled image and box to detect(Bitmap,
 * MFRect), which maps the box into the scaled image before the JNI call. drawPointsOnBitmap
 * renders a 40-value result. accuracyTest and speedTest batch over image files and write CSV and
 * PNG output into subfolders of the default save directory.
 */
package com.selverel.libs.facedetector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.selverel.libs.facedetector.nativelink.JNIWrapper;
import com.selverel.libs.net.MFClient;
import com.selverel.libs.utils.BitmapUtils;
import com.selverel.math.MFRect;
import com.selverel.utils.FaceDetectorUtils;
import com.selverel.utils.FilePaths;
import com.selverel.utils.Timer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * Local face feature detector
 * 
 */
public class MFLocalFaceDetect{
	/**
	 * All members are static, so the private constructor stops instances being made.
	 */
	private MFLocalFaceDetect(){}

	static final String TAG = MFLocalFaceDetect.class.getSimpleName();

	/**
	 * Resize a bitmap if it is too large
	 * 
	 * @param image
	 *            - the original bitmap
	 * @param maxWidth
	 *            - the maximum desired width
	 * @param maxHeight
	 *            - the maximum desired height
	 * @return the new bitmap, or the original bitmap if no resize was needed
	 */
	public static Bitmap getResizedBitmap(Bitmap image, int maxWidth, int maxHeight, Bitmap.Config config) {
		// Keeps the aspect ratio by applying the smaller ratio to both sides, with sizes truncated
		// by the int cast; e.g. 1000x800 with limits 500x500 gives ratios 0.5 and 0.625, so it
		// picks 0.5 and returns 500x400. If both ratios are at least 1, the same instance is
		// returned, so callers cannot assume they hold a new bitmap.
		int imageWidth = image.getWidth();
		int imageHeight = image.getHeight();
		double ratioW = (double) maxWidth / (double) imageWidth;
		double ratioH = (double) maxHeight / (double) imageHeight;
		if (ratioW < 1 || ratioH < 1) {
			// we need to resize
			double reduceBy;
			int newWidth;
			int newHeight;
			Bitmap rcBitmap;
			if (ratioW < ratioH) {
				// shrink W
				reduceBy = ratioW;
			} else {
				// shrink H
				reduceBy = ratioH;
			}
			newWidth = (int) (imageWidth * reduceBy);
			newHeight = (int) (imageHeight * reduceBy);
			rcBitmap = BitmapUtils.createBitmap(newWidth, newHeight, config);
			Canvas rcBitmapCanvas = new Canvas(rcBitmap);
			// Drawing the full source rect into the full destination rect makes the Canvas do the
			// scaling; the null Paint uses default drawing.
			rcBitmapCanvas.drawBitmap(image, new Rect(0, 0, imageWidth, imageHeight), new Rect(0, 0, newWidth, newHeight), null);
			image = rcBitmap;
		}
		return image;
	}

	/**
	 * This function first calls findFaceBox to find the boundary of the face,
	 * then calls detect(bmp, facebox) to actually detect the 40 facepoints
	 * 
	 * @param bmp
	 * @return the 40 faces points, a int[] of the order:<br/>
	 *         rectangle(x, y, x, y)<br/>
	 *         left_eye(4)<br/>
	 *         right_eye(4)<br/>
	 *         outer_mouth(6)<br/>
	 *         inner_mouth(4)<br/>
	 */
	public static int[] detect(Bitmap bmp) {
		Bitmap scaledBmp = null;
		try {
			// An OutOfMemoryError from the allocation is caught here, leaving scaledBmp null so
			// the method logs and returns null instead of crashing.
			scaledBmp = getResizedBitmap(bmp, 500, 500, Bitmap.Config.ARGB_8888);
		}catch(OutOfMemoryError e) {
			e.printStackTrace();
		}
		if(scaledBmp == null) {
			Log.e(TAG, "Out of memory");
			return null;
		}

		// The box is searched on the scaled image, so its coordinates are in scaledBmp space, as
		// detect(Bitmap, MFRect) expects for its bitmap argument.
		MFRect faceBox = FaceDetectorUtils.findFaceBox(scaledBmp);
		if (faceBox == null) {
			return null;
		}

		// scaledBmp already fits 500x500, so the inner resize returns it unchanged, the inner
		// scale factor is 1, and points come back in scaledBmp coordinates.
		int[] points = detect(scaledBmp, faceBox);
		if (points == null) {
			return null;
		}

		// scale the points to appropriate size
		double scaleW = (double) bmp.getWidth() / (double) scaledBmp.getWidth();
		// One factor serves x and y because the resize kept the aspect ratio; e.g. a 1000-wide
		// source scaled to 500 doubles every value, and the compound assignment truncates back to
		// int.
		for (int i = 0, len = points.length; i < len; i++) {
			points[i] *= scaleW;
		}

		return points;
	}

	/**
	 * Detects the 40 facepoints inside the given face box using the native
	 * detector on a downscaled copy of the bitmap
	 * 
	 * @param bmp
	 * @param faceBox
	 *            - the face boundary in the coordinates of bmp
	 * @return the 40 faces points, a int[] of the order:<br/>
	 *         rectangle(x, y, x, y)<br/>
	 *         left_eye(4)<br/>
	 *         right_eye(4)<br/>
	 *         outer_mouth(6)<br/>
	 *         inner_mouth(4)<br/>
	 */
	public static int[] detect(Bitmap bmp, MFRect faceBox) {
		// The box must be in bmp's coordinates; a null box cannot be mapped, so null is returned.
		if(faceBox == null) {
			Log.e(TAG, "Cannot call detect(Bitmap, MFRect) with empty facebox. Did you mean to call detect(Bitmap)?");
			return null;
		}
		Bitmap scaledBmp = null;
		try {
			scaledBmp = getResizedBitmap(bmp, 500, 500, Bitmap.Config.ARGB_8888);
		}catch(OutOfMemoryError e) {
			e.printStackTrace();
		}
		if(scaledBmp == null) {
			Log.e(TAG, "Out of memory");
			return null;
		}

		// scale the points to appropriate size
		double scaleW = (double) bmp.getWidth() / (double) scaledBmp.getWidth();
		
		// Inverse of scaleW, mapping the box into the scaled image; e.g. x=400 in a 1000-wide
		// bitmap scaled to 500 becomes 200.
		double scaleBack = (double)scaledBmp.getWidth()/bmp.getWidth();
		float x = (float)(faceBox.x * scaleBack);
		float y = (float)(faceBox.y * scaleBack);
		float width = (float)(faceBox.width * scaleBack);
		float height = (float)(faceBox.height * scaleBack);
		
		Timer timer = new Timer();
		// The native detector returns points in scaledBmp coordinates, or null on failure.
		int[] points = JNIWrapper.jniFaceDetect(scaledBmp, x, y, width, height);
		Log.d(TAG, "jniDetect took "+timer.seconds());		if (points == null) {
			return null;
		}
		
		
		for (int i = 0, len = points.length; i < len; i++) {
			points[i] *= scaleW;
		}

		return points;
	}

	/**
	 * points needs at least 40 values: 0–3 are the box as left, top, right, bottom, then x,y pairs
	 * for the left eye (4–11), right eye (12–19), outer mouth (20–31) and inner mouth (32–39).
	 * Colors are ARGB ints, bmp must be mutable for the Canvas, and null points draw nothing.
	 */
	public static void drawPointsOnBitmap(Bitmap bmp, int[] points, int rect, int le, int re, int om, int im) {
		if(points != null){
			Canvas canvas = new Canvas(bmp);
			Paint paint = new Paint();
			paint.setStrokeWidth(10);
			// With a 10px stroke and round caps, each drawPoint below shows as a round dot about
			// 10px wide.
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setColor(rect);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(points[0], points[1], points[2], points[3], paint);
			// left_eye
			paint.setColor(le);
			paint.setStyle(Paint.Style.FILL);
			for (int i = 4; i < 12; i += 2) {
				canvas.drawPoint(points[i], points[i + 1], paint);
			}
			// right_eye
			paint.setColor(re);
			paint.setStyle(Paint.Style.FILL);
			for (int i = 12; i < 20; i += 2) {
				canvas.drawPoint(points[i], points[i + 1], paint);
			}
			// outer_mouth
			paint.setColor(om);
			paint.setStyle(Paint.Style.FILL);
			for (int i = 20; i < 32; i += 2) {
				canvas.drawPoint(points[i], points[i + 1], paint);
			}
			// inner_mouth
			paint.setColor(im);
			paint.setStyle(Paint.Style.FILL);
			for (int i = 32; i < 40; i += 2) {
				canvas.drawPoint(points[i], points[i + 1], paint);
			}
		}
	}

	static final String KEYWORD_ACCURACY = "accuracy_test";
	/**
	 * For each file: decode it, find and pad the face box, crop, and run server and local
	 * detection on the crop. Then write that file's CSV and annotated PNG. Files with no face are
	 * skipped and produce no output.
	 */
	public static void accuracyTest(String[] files) throws IOException{
		int numFiles = files.length;
		Timer timer1 = new Timer();
		for(int i = 0; i < numFiles; i++){
			Timer timer0 = new Timer();
			String file = files[i];
			Bitmap bmp = BitmapUtils.decode(file, Bitmap.Config.ARGB_8888, false, -1);
			MFRect faceBox = FaceDetectorUtils.findFaceBox(bmp);			
			if(faceBox == null)
				continue;
			// add some padding
			faceBox.stretchBy(0.75f, 0.75f, 0.75f, 0.75f, bmp.getWidth(), bmp.getHeight());

			// cropped the face
			Rect rect = new Rect();
			faceBox.convertTo(rect);
			bmp = BitmapUtils.crop(rect, bmp);
    		StringBuilder sb = new StringBuilder();
    		// extract features on server
    		timer0.start();
    		// A null result only drops the server row; the local row and the image are still
    		// written.
    		int[] serverPoints = MFClient.getShared().featureDetect(bmp, 500);
    		Log.d(TAG, "Server detect took "+timer0.seconds());
    		if(serverPoints == null){
    			Log.d(TAG,"Server Failed "+ file);
    		} else {
    			sb.append("server,");
    			for(int p : serverPoints){
    				sb.append(p);
    				sb.append(",");
    			}
    			// Removes the trailing comma left by the loop.
    			sb.replace(sb.length() - 1, sb.length(), "");
    			sb.append("\n");
    		}
    		// extract features on local
    		int[] localPoints = MFLocalFaceDetect.detect(bmp);
    		if(localPoints == null){
    			Log.e(TAG,"Local Failed "+ file);
    		} else {
    			sb.append("local,");
    			for(int p : localPoints){
    				sb.append(p);
    				sb.append(",");
    			}
    			sb.replace(sb.length() - 1, sb.length(), "");
    			sb.append("\n");
    		}
    		
    		// calculate the differences
    		if(serverPoints != null && localPoints != null && (serverPoints.length == localPoints.length)){
    			sb.append("diff,");
    			int n = localPoints.length;
    			int totalDiff = 0;
    			for(int j = 0; j < n; j++) {
    				int diff = Math.abs(serverPoints[j] - localPoints[j]);
    				sb.append(diff);
    				sb.append(",");
    				// Skips the first four values, the face rectangle, so the total counts
    				// landmark coordinates only.
    				if(j > 3){
    					totalDiff += diff;
    				}
    			}
    			sb.replace(sb.length() - 1, sb.length(), "");
    			sb.append("\n");
    			// Integer average over the landmark values; e.g. n=40 divides the sum of 36
    			// differences by 36.
    			totalDiff /= (n - 4);
    			sb.append(totalDiff);
    		}
    		
    		// save stats
    		File rootDir = FilePaths.getDefaultSaveDirectory();
    		File folder = new File(rootDir, KEYWORD_ACCURACY);
    		folder.mkdirs();
    		String fileName = FilePaths.getNextAvailableFilename(folder, "point_" + i);
    		File pointFile = new File(folder, fileName + ".csv");
    		OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(pointFile));
    		writer.write(sb.toString());
    		writer.close();
    		
    		// save image with both point sets drawn
    		Bitmap imgBitmap = BitmapUtils.copy(bmp, Bitmap.Config.ARGB_8888);
    		// semi-transparent red
    		MFLocalFaceDetect.drawPointsOnBitmap(imgBitmap, serverPoints, 0x80FF0000, 0x80FF0000, 0x80FF0000, 0x80FF0000, 0x80FF0000);
    		// semi-transparent green
    		MFLocalFaceDetect.drawPointsOnBitmap(imgBitmap, localPoints, 0x8000FF00, 0x8000FF00, 0x8000FF00, 0x8000FF00, 0x8000FF00);
    		fileName = FilePaths.getNextAvailableFilename(folder, "image_" + i);
    		File imgFile = new File(folder, fileName + ".png");
    		BitmapUtils.saveBitmap(imgBitmap, imgFile);
    		
    		// Integer percentage; e.g. the first of 4 files reports 25.
    		int progress = (i+1) * 100 / numFiles;
    		Log.d(TAG, "Accuracy Test progress " + progress + " %");
		}
		Log.d(TAG, "Accuracy Test completed in "+timer1.seconds() + " sec");
	}

	static final String KEYWORD_SPEED = "speed_test";
	/**
	 * Writes one CSV row per file with the path, each iteration's time and their mean. Each time
	 * covers the whole detect(Bitmap) call, including the resize and face search on the cropped
	 * image.
	 */
	public static void speedTest(String[] files, int numIterations) throws IOException{
		int numFiles = files.length;
		Timer tAll = new Timer();
		double[] numericalMean  = new double[numFiles];
		int totalCounting = files.length * numIterations;
		int currentCounting = 0;

		StringBuilder sb = new StringBuilder();

		for(int i = 0; i < numFiles; i++){
			String file = files[i];
			Bitmap bmp = BitmapUtils.decode(file, Bitmap.Config.ARGB_8888, false, -1);
			MFRect faceBox = FaceDetectorUtils.findFaceBox(bmp);			
			if(faceBox != null) {
				// add some padding
				faceBox.stretchBy(0.75f, 0.75f, 0.75f, 0.75f, bmp.getWidth(), bmp.getHeight());

				// cropped the face
				Rect rect = new Rect();
				faceBox.convertTo(rect);
				bmp = BitmapUtils.crop(rect, bmp);


	    		Timer timer = new Timer();
	    		numericalMean[i] = 0;
	    		
	        	
	    		sb.append(file);
	    		sb.append(",");
	    		
	    		for(int j = 0; j < numIterations; j++) {
	    			timer.start();
	    			MFLocalFaceDetect.detect(bmp);
	    			double time = timer.seconds();
	    			
	    			numericalMean[i] += time;
	    			sb.append(time);
	    			sb.append(",");
	    			
	    			currentCounting++;
	    			int progress = currentCounting * 100 / totalCounting;
	    			Log.d(TAG, "Speed Test " + progress + "% - "+ time +" sec");
	    		}
			}
			// For a file with no face, the mean stays 0, so the row holds only that 0 with no file
			// name.
			numericalMean[i] /= numIterations;
			sb.append(numericalMean[i]);
			sb.append("\n");
		}

		Log.d(TAG, "Speed Test completed in "+ tAll.seconds()+" sec");


		// save stats
		File rootDir = FilePaths.getDefaultSaveDirectory();
		File folder = new File(rootDir, KEYWORD_SPEED);
		folder.mkdirs();
		// Unlike accuracyTest, all rows go into a single CSV written after every file is
		// processed.
		String fileName = FilePaths.getNextAvailableFilename(folder, "time");
		File pointFile = new File(folder, fileName + ".csv");
		OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(pointFile));
		writer.write(sb.toString());
		writer.close();
	}
}
