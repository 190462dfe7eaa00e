/*
 * Holds one photo's eye annotation: four outline points per eye, an iris center and radius per
 * eye, and the photo itself. The photo is kept as an original bitmap plus a working copy that
 * native code re-renders whenever brightness or contrast changes. Points live in the loaded
 * bitmap's pixel space. scalePointsToBitmap maps them from the actual image size and records
 * currentScale, which saveToStream divides back out. State can be rebuilt from a progress
 * directory, a binary stream, a plist asset entry or a CSV line. saveProgress only writes after
 * saveBitmapForProgress or loadProgress has set the bitmap flag.
 */
package com.selverel.eyecolor.data;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Log;

import com.selverel.eyecolor.EyeColorJNI;
import com.selverel.eyecolor.NewPhotoManager;
import com.selverel.eyecolor.utils.GeneralUtility;
import com.selverel.libs.data.PListParser;
import com.selverel.libs.utils.BitmapUtils;
import com.selverel.math.MFRect;
import com.selverel.math.Vector2D;
import com.selverel.math.Vector2DUtils;
import com.selverel.utils.AppKeys;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.Node;

public class ModelData {

	public static final int 	NUM_POINTS_PER_EYE = 4;			// 4 points defining an eye 

	/**
	 * Name of the attribute file inside a progress directory; saveProgress and loadProgress must
	 * agree on its field order.
	 */
	private static final String PROGRESS_FILENAME = "model_data.dat";
	/**
	 * Copy of the original bitmap stored next to the attribute file; loadProgress decodes it
	 * before reading any attributes.
	 */
	private static final String PROGRESS_BITMAP = "original_bmp.png";
	private static final String TAG = ModelData.class.getSimpleName();
	
	
	/**
	 * Point order as built by setDefaultEye: 0 and 2 are the horizontal corners, 1 is the upper
	 * lid point (smaller y) and 3 the lower one; getEyePath depends on this order.
	 */
	private Vector2D[] leftEyePoints = new Vector2D[ NUM_POINTS_PER_EYE ];
	private Vector2D[] rightEyePoints = new Vector2D[ NUM_POINTS_PER_EYE ];
	
	private String dataName = null;		// No extension
	private boolean saveData = false;

	private Vector2D leftEyeCenter;
	private Vector2D rightEyeCenter;
	
	/**
	 * -1 means no iris set yet; setIris, setDefaultIris or one of the load methods fills it.
	 */
	private float leftIrisRadius;
	private float rightIrisRadius;
	/**
	 * Factor from actual-image coordinates to loaded-bitmap coordinates; 1 after the loaders,
	 * which store actual-image values.
	 */
	private float currentScale;
	private String bmpPath = null;
	private Bitmap originalBmp = null, workingBmp = null;
	/**
	 * Dimensions of the full-size image; -1 until set, and scalePointsToBitmap throws while either
	 * is not positive.
	 */
	private int bmpWidth = -1, bmpHeight = -1;

	private float brightness;
	private float contrast;
	
	/**
	 * Scratch rectangle overwritten by every getEyeBox and getEyeRegion call, so its contents are
	 * only valid inside those calls.
	 */
	private MFRect tempMFRect = new MFRect();

	public ModelData() {		
		Vector2DUtils.allocate( leftEyePoints );
		Vector2DUtils.allocate( rightEyePoints );

		leftEyeCenter = new Vector2D(); 
		rightEyeCenter = new Vector2D();
		
		leftIrisRadius = -1;
		rightIrisRadius = -1;
		currentScale = 1.0f;
		
		brightness = 0.0f;
		contrast = 1.0f;
	}
	
	/**
	 * Does nothing, and keeps the old value, when no working bitmap exists. Native code redraws
	 * the working bitmap from the original with both current values, so repeated adjustments do
	 * not accumulate.
	 */
	public void adjustBrightness(float brightness) {
		if (workingBmp != null) {
			this.brightness = brightness;
			EyeColorJNI.jniAdjustBrightnessAndContrast(originalBmp, workingBmp, this.brightness, this.contrast);
		}
	}
	
	/**
	 * Same path as adjustBrightness; the stored brightness is reapplied together with the new
	 * contrast.
	 */
	public void adjustContrast(float contrast) {
		if (workingBmp != null) {
			this.contrast = contrast;
			EyeColorJNI.jniAdjustBrightnessAndContrast(originalBmp, workingBmp, this.brightness, this.contrast);
		}
	}
	
	public float getBrightness() {
		return brightness;
	}
	
	public float getContrast() {
		return contrast;
	}
	
	public void setDataName(String filenameNoExt) {
		dataName = filenameNoExt;
	}
	
	public String getDataName() {
		return dataName;
	}
	
	public void setSaveData(boolean save) {
		saveData = save;
	}
	
	public boolean getSaveData() {
		return saveData;
	}

	public void setBitmapPath(String bmpPath) {
		this.bmpPath = bmpPath;
	}
	
	public String getBitmapPath() {
		return bmpPath;
	}

	/**
	 * The working copy is reused when its size matches; otherwise allocation is tried, then
	 * retried once after a GC. If both attempts fail, workingBmp stays null, getBitmap falls back
	 * to the original and brightness/contrast changes are ignored.
	 */
	public void setBitmap(Bitmap bmp) {
		if (bmp == null)
			throw new NullPointerException("Bitmap cannot be null");
		originalBmp = bmp;
		final int width = originalBmp.getWidth();
		final int height = originalBmp.getHeight();
		
		// Nulling the old reference before allocating lets the previous working bitmap be
		// collected if memory is tight.
		if (workingBmp == null || workingBmp.getWidth() != width || workingBmp.getHeight() != height) {
			workingBmp = null;
			try {			
				workingBmp = Bitmap.createBitmap(width, height, originalBmp.getConfig());
				if (workingBmp == null) throw new OutOfMemoryError();
			} catch (OutOfMemoryError e) {
				workingBmp = null;
				System.gc();
				try {
					workingBmp = Bitmap.createBitmap(width, height, originalBmp.getConfig());
					if (workingBmp == null) throw new OutOfMemoryError();
				} catch (OutOfMemoryError e2) {
					workingBmp = null; // will trigger the use of original bmp
					System.gc();
				}
			}
		}
		
		// Copying the original resets the working pixels, dropping any earlier adjustment even
		// though the brightness and contrast fields keep their values.
		if (workingBmp != null) {
			Canvas c = new Canvas(workingBmp);
			c.drawBitmap(this.originalBmp, 0, 0, null);
		}
		
		// reset 
		bitmapSaved = false;
	}

	/**
	 * Callers always get something drawable, either the adjusted copy or the untouched original
	 * when the copy could not be allocated.
	 */
	public Bitmap getBitmap() {
		return workingBmp == null ? originalBmp : workingBmp;
	}
	
	public Bitmap getOriginalBitmap() {
		return originalBmp;
	}
	
	public boolean isWorkingBitmapReady() {
		return workingBmp != null;
	}
	
	/**
	 * This is the denominator used by scalePointsToBitmap and is written to every persisted
	 * format.
	 */
	public void setActualBitmapSize(int width, int height) {
		bmpWidth = width;
		bmpHeight = height;
	}
	
	public int getActualBitmapWidth() {
		return bmpWidth;
	}
	
	public int getActualBitmapHeight() {
		return bmpHeight;
	}

	public float getCurrentScale() {
		return currentScale;
	}
	
	/**
	 * Throws unless exactly four points are given; Vector2DUtils.set moves the coordinates into
	 * the stored array for that eye.
	 */
	public void setEyePoints(Vector2D[] points, boolean leftEye) {
		if (points.length != NUM_POINTS_PER_EYE) {
			throw new RuntimeException("Number of points does not match: " + points.length + " vs. " + NUM_POINTS_PER_EYE);
		}
		
		if (leftEye) {
			Vector2DUtils.set(points, leftEyePoints);
		} else { 
			Vector2DUtils.set(points, rightEyePoints);
		}
	}

	public Vector2D[] getEyePoints(boolean leftEye) {
		return leftEye ? Vector2DUtils.getDeepCopy(leftEyePoints) : Vector2DUtils.getDeepCopy(rightEyePoints);
	}
	
	public void setIris(Vector2D center, float irisRadius, boolean leftEye) {
		if (leftEye) {
			leftEyeCenter.set(center);
			leftIrisRadius = irisRadius;
		} else {
			rightEyeCenter.set( center );
			rightIrisRadius = irisRadius;
		}
	}
	
	public Vector2D getEyeCenter(boolean leftEye) {
		return leftEye ? leftEyeCenter.newCopy() : rightEyeCenter.newCopy();
	}
	
	public float getEyeRadius(boolean leftEye) {
		return leftEye ? leftIrisRadius : rightIrisRadius;
	}
	
	/**
	 * With scale 1 the stored points are bounded directly; otherwise the points from getEyePoints
	 * are scaled before their bounding box is taken.
	 */
	public void getEyeBox(RectF dst, float scale, boolean leftEye) {
		
		Vector2D[] pts;
		if (scale == 1) {
			pts = leftEye ? leftEyePoints : rightEyePoints;
		} else {
			pts = getEyePoints(leftEye);
			Vector2DUtils.scale(pts, scale);
		}
		
		tempMFRect.set(pts);
		tempMFRect.convertTo(dst);
	}

	public void getEyePath(Path dst, float scale, boolean leftEye) {
		Vector2D[] pts;
		if (scale == 1) {
			pts = leftEye ? leftEyePoints : rightEyePoints;
		} else {
			pts = getEyePoints(leftEye);
			Vector2DUtils.scale(pts, scale);
		}
	    // Rewinding discards any previous path in dst so the outline can be rebuilt into a reused
	    // Path.
	    dst.rewind();
        // Closed outline of four quadratic curves. Each control point takes x halfway between its
        // two endpoints and y from the upper point 1 or lower point 3, so the curves bulge through
        // the lids. For example, corner (10,40) and upper point (23.75,31.75) give the control
        // point (16.875,31.75).
        dst.moveTo(pts[0].x, pts[0].y);
        dst.quadTo((pts[0].x + pts[1].x) / 2, pts[1].y, pts[1].x, pts[1].y);
        dst.quadTo((pts[1].x + pts[2].x) / 2, pts[1].y, pts[2].x, pts[2].y);
        dst.quadTo((pts[2].x + pts[3].x) / 2, pts[3].y, pts[3].x, pts[3].y);
        dst.quadTo((pts[3].x + pts[0].x) / 2, pts[3].y, pts[0].x, pts[0].y);
	}

	/**
	 * Bounds both eyes together and stretches by MFRect.stretchBy, passing the original bitmap's
	 * size; originalBmp must be set or this throws NullPointerException.
	 */
	public void getEyeRegion(RectF dst) {
		tempMFRect.set(leftEyePoints);
		tempMFRect.add(rightEyePoints);
		tempMFRect.stretchBy(0.5f, 2f, .5f, 2f, originalBmp.getWidth(), originalBmp.getHeight());
		tempMFRect.convertTo(dst);
	}
	
	/**
	 * Places a flat eye from a face box. Example for the left eye with box x=0, y=0, width=100,
	 * height=100: centery is 40, corner 0 is (10,40) and corner 2 is (37.5,40). The midpoint is
	 * (23.75,40) and sz is (10-37.5)*0.3 = -8.25, giving point 1 at (23.75,31.75) and point 3 at
	 * (23.75,48.25).
	 */
	public void setDefaultEye(final MFRect faceboxMF, boolean leftEye) {

		Vector2D[] eye = leftEye ? leftEyePoints : rightEyePoints;
		
		float centery = faceboxMF.y + (faceboxMF.height * 4 / 10);
		
		if (leftEye) {
			eye[0].set(faceboxMF.x + faceboxMF.width/10f, centery);
			eye[2].set(faceboxMF.centerx() - faceboxMF.width/8f, centery);
		} else {
			eye[0].set(faceboxMF.centerx() + faceboxMF.width/8f, centery);
			eye[2].set(faceboxMF.right() - faceboxMF.width/10f, centery);
			
		}
		
		eye[1].set( eye[0] );
		eye[1].add( eye[2] );
		eye[1].scale(.5f);
		eye[3].set( eye[1] );
		
		// Corner 0 lies left of corner 2, so sz is negative and moving by sz lifts point 1 above
		// the midline.
		float sz = eye[0].x - eye[2].x;
		sz *= .3;
		
		eye[1].move(0, sz);
		eye[3].move(0, -sz);
	}

	/**
	 * Centers the iris in the eye's bounding box with radius a quarter of its larger side,
	 * truncated to int. A 27.5 by 16.5 box gives 27.5/4 = 6.875, stored as 6.
	 */
	public void setDefaultIris(boolean leftEye) {
		Vector2D[] eye = leftEye ? leftEyePoints : rightEyePoints;
		MFRect eyebox = new MFRect();
		eyebox.set(eye);

		final float cx = eyebox.centerx();
		final float cy = eyebox.centery();
		final int r = (int) (Math.max(eyebox.width, eyebox.height) / 4f);
		if (leftEye) {
			leftEyeCenter.set(cx, cy);
			leftIrisRadius = r;
		} else {
			rightEyeCenter.set(cx, cy);
			rightIrisRadius = r;
		}
	}
	
	/**
	 * Example: actual width 4000 and loaded width 1000 give s = 0.25, so a point at (2000,1200)
	 * becomes (500,300) and a radius of 80 becomes 20. Height is assumed to shrink by the same
	 * ratio, and originalBmp must already be set.
	 */
	public void scalePointsToBitmap() {

		if (bmpWidth <= 0)
			throw new RuntimeException("Bitmap actual width is not set.");
		if (bmpHeight <= 0)
			throw new RuntimeException("Bitmap actual height is not set.");
		
		// Assumes bitmap has already been loaded.
		final float s = originalBmp.getWidth() / ((float) bmpWidth); // | scale | = scale vertically too
			
		Vector2DUtils.scale(leftEyePoints, s);
		Vector2DUtils.scale(rightEyePoints, s);
		
		leftEyeCenter.scale( s );
		rightEyeCenter.scale( s );
		
		leftIrisRadius *= s;
		rightIrisRadius *= s;

		currentScale = s;
	}
	
	/**
	 * Limits each outline point and both iris centers to the inclusive range 0..w by 0..h; iris
	 * radii are left unchanged.
	 */
	public void clampPoints(int w, int h) {
		clampPoints(leftEyePoints, w, h);
		clampPoints(rightEyePoints, w, h);
		clampPoint(leftEyeCenter, w, h);
		clampPoint(rightEyeCenter, w, h);
	}

	private void clampPoint(Vector2D pt, int w, int h) {
		if (pt.x < 0)
			pt.x = 0;
		if (pt.y < 0)
			pt.y = 0;
		if (pt.x > w)
			pt.x = w;
		if (pt.y > h)
			pt.y = h;
	}
	
	private void clampPoints(Vector2D[] points, int w, int h) {
		for (Vector2D pt : points)
			clampPoint(pt, w, h);
	}

	/**
	 * Move all points by (dx, dy)
	 */
	public void shiftAllPoints(float dx, float dy) {
		for ( Vector2D pt : leftEyePoints )
			pt.move( dx, dy );
		for ( Vector2D pt : rightEyePoints )
			pt.move( dx, dy );
		leftEyeCenter.move(dx, dy);
		rightEyeCenter.move(dx, dy);
	}
	
	/**
	 * Gate for saveProgress: cleared by setBitmap, set by a successful saveBitmapForProgress or
	 * loadProgress.
	 */
	private boolean bitmapSaved = false;
	
	// Save bitmap for complete saving progress later on
	public void saveBitmapForProgress(File progressDir) {
		bitmapSaved = saveBitmap(progressDir);
		Log.d(TAG, "Bitmap saved? "+bitmapSaved);
	}
	
	/**
	 * Returns false without writing when the directory is invalid or the target path exists but is
	 * not a regular file; any existing file is deleted first.
	 */
	private boolean saveBitmap(File progressDir) {
		boolean saved = false;
		if (progressDir == null || !progressDir.isDirectory()) {
			Log.e(TAG, "Not a valide progress directory");
			return saved;
		}
		File bmpFile = new File(progressDir, ModelData.PROGRESS_BITMAP);
		if (bmpFile.exists()) {
			if (!bmpFile.isFile()) {
				Log.e(TAG, "Should be a file: " + bmpFile.getAbsolutePath());
				return saved;
			}
			bmpFile.delete();
		}
		saved = NewPhotoManager.saveBitmap(originalBmp, bmpFile);
		return saved;
	}
	
	/**
	 * Writes attributes in raw loaded-bitmap coordinates together with currentScale, unlike
	 * saveToStream, so loadProgress can restore the exact editing state.
	 */
	public boolean saveProgress(File progressDir) {
		boolean saved = false;
		if (!bitmapSaved) {
			Log.e(TAG, "Bitmap haven't been saved for progress");
			return saved;
		}
		if (progressDir == null || !progressDir.isDirectory()) {
			Log.e(TAG, "Not a valide progress directory");
			return saved;
		}
		File dataFile = new File(progressDir, ModelData.PROGRESS_FILENAME);
		if (dataFile.exists()) {
			if (!dataFile.isFile()) {
				Log.e(TAG, "Should be a file: " + dataFile.getAbsolutePath());
				return saved;
			}
			dataFile.delete();
		}
		DataOutputStream dataStream = null;
		try {
			// Create data output stream to save attribute data
	        dataStream = new DataOutputStream(new FileOutputStream(dataFile));
	        
	        // Save attributes
	        GeneralUtility.writeStringToDataOutputStream(dataStream, dataName);
	        dataStream.writeBoolean(saveData);
	        GeneralUtility.writeStringToDataOutputStream(dataStream, bmpPath); // Save path of original bitmap
	        dataStream.writeInt(bmpWidth);
	        dataStream.writeInt(bmpHeight);
	        for (int i = 0; i < NUM_POINTS_PER_EYE; i++) {
	        	dataStream.writeFloat(leftEyePoints[i].x);
	        	dataStream.writeFloat(leftEyePoints[i].y);
	        }
	        for (int i = 0; i < NUM_POINTS_PER_EYE; i++) {
	        	dataStream.writeFloat(rightEyePoints[i].x);
	        	dataStream.writeFloat(rightEyePoints[i].y);
	        }
	        dataStream.writeFloat(leftEyeCenter.x);
	        dataStream.writeFloat(leftEyeCenter.y);
	        dataStream.writeFloat(rightEyeCenter.x);
	        dataStream.writeFloat(rightEyeCenter.y);
	        dataStream.writeFloat(leftIrisRadius);
	        dataStream.writeFloat(rightIrisRadius);
	        dataStream.writeFloat(currentScale);
	        dataStream.writeFloat(brightness);
	        dataStream.writeFloat(contrast);
			saved = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(dataStream);
		}
		// A write failure leaves no partial attribute file behind, so loadProgress will not read a
		// truncated one.
		if (!saved) {
			// discard the attempted saving
			dataFile.delete();
		}
		return saved;
	}
	
	/**
	 * Both files must exist. The bitmap is decoded and installed first, and bitmapSaved is set
	 * because its file is already in the directory. If reading attributes fails partway, the
	 * bitmap and the fields read so far stay replaced and false is returned.
	 */
	public boolean loadProgress(File progressDir) {
		boolean loaded = false;
		if (progressDir == null || !progressDir.isDirectory()) {
			Log.e(TAG, "Not a valide progress directory");
			return loaded;
		}
		File dataFile = new File(progressDir, ModelData.PROGRESS_FILENAME);
		if (!dataFile.isFile()) {
			Log.e(TAG, "Should be a file: " + dataFile.getAbsolutePath());
			return loaded; 
		}
		// Let's load bitmap first 
		File bmpFile = new File(progressDir, ModelData.PROGRESS_BITMAP);
		if (!bmpFile.isFile()) {
			Log.e(TAG, "Should be a file: " + bmpFile.getAbsolutePath());
			return loaded;
		}
		Bitmap bmp = null;
		try {
			bmp = BitmapUtils.decodeFile(bmpFile, Bitmap.Config.ARGB_8888, false, -1);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		if (bmp == null)
			return loaded;
		
		setBitmap(bmp);
		bitmapSaved = true; // reset data to ready to saving progress
		
		DataInputStream dataStream = null;
		try {
			// Create data input stream to load attribute data
	        dataStream = new DataInputStream(new FileInputStream(dataFile));
	        
	        // Load attributes
	        dataName = GeneralUtility.readStringFromDataInputStream(dataStream);
	        saveData = dataStream.readBoolean();
	        bmpPath = GeneralUtility.readStringFromDataInputStream(dataStream);
	        bmpWidth = dataStream.readInt();
	        bmpHeight = dataStream.readInt();
	        for (int i = 0; i < NUM_POINTS_PER_EYE; i++) {
	        	leftEyePoints[i].x = dataStream.readFloat();
	        	leftEyePoints[i].y = dataStream.readFloat();
	        }
	        for (int i = 0; i < NUM_POINTS_PER_EYE; i++) {
	        	rightEyePoints[i].x = dataStream.readFloat();
	        	rightEyePoints[i].y = dataStream.readFloat();
	        }
	        leftEyeCenter.x = dataStream.readFloat();
	        leftEyeCenter.y = dataStream.readFloat();
	        rightEyeCenter.x = dataStream.readFloat();
	        rightEyeCenter.y = dataStream.readFloat();
	        leftIrisRadius = dataStream.readFloat();
	        rightIrisRadius = dataStream.readFloat();
	        currentScale = dataStream.readFloat();
	        // Going through the adjust methods re-renders the working bitmap. Contrast is applied
	        // second, so the final image uses both restored values. Without a working bitmap
	        // neither value is restored.
	        adjustBrightness(dataStream.readFloat());
	        adjustContrast(dataStream.readFloat());
	        loaded = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(dataStream);		
		}
		return loaded;
	}

	/**
	 * Divides by currentScale so values are written in actual-image coordinates. Example: with
	 * scale 0.25 a stored x of 500 is written as 2000. Width and height come last, unlike the
	 * progress file.
	 */
	public void saveToStream(DataOutputStream dataStream) throws IOException {
		// Write point data to output stream of the model
		if (dataStream == null) {
			throw new NullPointerException("Output Data stream is null.");
		}
		float invScale = 1.0f / currentScale;
        for (int i = 0; i < NUM_POINTS_PER_EYE; i++) {
        	dataStream.writeFloat(leftEyePoints[i].x * invScale);
        	dataStream.writeFloat(leftEyePoints[i].y * invScale);
        }
        for (int i = 0; i < NUM_POINTS_PER_EYE; i++) {
        	dataStream.writeFloat(rightEyePoints[i].x * invScale);
        	dataStream.writeFloat(rightEyePoints[i].y * invScale);
        }
        dataStream.writeFloat(leftEyeCenter.x * invScale);
        dataStream.writeFloat(leftEyeCenter.y * invScale);
        dataStream.writeFloat(rightEyeCenter.x * invScale);
        dataStream.writeFloat(rightEyeCenter.y * invScale);
        dataStream.writeFloat(leftIrisRadius * invScale);
        dataStream.writeFloat(rightIrisRadius * invScale);
        dataStream.writeInt(bmpWidth);
        dataStream.writeInt(bmpHeight);
	}
	
	/**
	 * Reads the same order saveToStream writes. Values are in actual-image coordinates, so
	 * currentScale becomes 1 until scalePointsToBitmap runs.
	 */
	public void loadFromStream(DataInputStream dataStream) throws IOException {
		// Read point data from input stream
		if (dataStream == null) {
			throw new NullPointerException("Input Data stream is null.");
		}
		float x, y;
        for (int i = 0; i < NUM_POINTS_PER_EYE; i++) {
        	x = dataStream.readFloat();
        	y = dataStream.readFloat();
        	leftEyePoints[i].set(x, y);
        }
        for (int i = 0; i < NUM_POINTS_PER_EYE; i++) {
        	x = dataStream.readFloat();
        	y = dataStream.readFloat();
        	rightEyePoints[i].set(x, y);
        }
        x = dataStream.readFloat();
        y = dataStream.readFloat();
        leftEyeCenter.set(x, y);
        x = dataStream.readFloat();
        y = dataStream.readFloat();
        rightEyeCenter.set(x, y);
        leftIrisRadius = dataStream.readFloat();
        rightIrisRadius = dataStream.readFloat();
        bmpWidth = dataStream.readInt();
        bmpHeight = dataStream.readInt();

        // Set new scale
        currentScale = 1;
	}
	
	public void loadFromPlist(String path, int index) {
		// Reconstruct Model data from Plist files
		if (path.startsWith("asset://")) {
			path = path.substring("asset://".length());
		}
		InputStream i = null;
		try {
			i = AppKeys.getAssetManager().open(path);
		} catch (IOException e) {
			throw new RuntimeException("could not open: " + path);
		}
		Node node = PListParser.parse(i);
		if (node == null) {
			throw new RuntimeException("Failed to parse info from: " + path);
		}
		IOUtils.closeQuietly(i);

		ArrayList<Object> resourceArray = PListParser.simplifyRecursive(node);
		// Each entry is expected to be a list; any other element type throws ClassCastException.
		ArrayList<Object> data = (ArrayList<Object>)resourceArray.get(index);
		setupFromPlistData(data);
	}

	/**
	 * Expected entry layout: items 0-1 unused, 2 and 3 the left and right centers, 4 and 5 the
	 * radii, 6-9 left points, 10-13 right points, 14-15 width and height. The loop bounds are
	 * fixed at 9 and 13, so they only line up while d reaches 6 here.
	 */
	private void setupFromPlistData(ArrayList<Object> data) {
		String pt;
		int d = 2;
		pt = data.get(d++).toString();
		leftEyeCenter.fromString(pt);
		pt = data.get(d++).toString();
		rightEyeCenter.fromString(pt);
		
		leftIrisRadius = Float.parseFloat(data.get(d++).toString());
		rightIrisRadius = Float.parseFloat(data.get(d++).toString());
		
		int p = 0;
		for (int idx=d; idx<=9; ++idx) {
			pt = data.get(idx).toString();
			leftEyePoints[p].fromString(pt);
			p++;
		}
		p = 0;
		for (int idx=d+4; idx<=13; ++idx) {
			pt = data.get(idx).toString();
			rightEyePoints[p].fromString(pt);
			p++;
		}
		bmpWidth = Integer.parseInt(data.get(14).toString());
		bmpHeight = Integer.parseInt(data.get(15).toString());
		currentScale = 1;
	}

	/**
	 * Expects at least 22 comma-separated values: 8 left coordinates, 8 right coordinates, width,
	 * height, left center x,y, right center x,y, left radius, right radius. Too few values throws
	 * ArrayIndexOutOfBoundsException and a bad number throws NumberFormatException.
	 */
	public void loadFromCSV(String line) {
		final String DELIM = ",";
		final String[] parts = line.split( DELIM );

		int i = 0;
		float x, y;
		// i advances in the body and again in the loop header, so each pass consumes an x,y pair.
		// For example, k=0 reads parts[0] and parts[1] and leaves i at 2.
		for ( int k = 0; k < NUM_POINTS_PER_EYE; k++,i++ ) {
			x = Float.parseFloat( parts[ i ] );
			i++;
			y = Float.parseFloat( parts[ i ] );
			
			leftEyePoints[ k ].set( x, y );
		}
		for ( int k = 0; k < NUM_POINTS_PER_EYE; k++, i++ ) {
			x = Float.parseFloat( parts[ i ] );
			i++;
			y = Float.parseFloat( parts[ i ] );
			
			rightEyePoints[ k ].set( x, y );
		}
		
		// Width & Height
		bmpWidth = Integer.parseInt( parts[ i++ ] );
		bmpHeight = Integer.parseInt( parts[ i++ ] );
		
		x = Float.parseFloat( parts[ i ] );
		i++;
		y = Float.parseFloat( parts[ i ] );
		leftEyeCenter.set( x, y );
		i++;
		x = Float.parseFloat( parts[ i ] );
		i++;
		y = Float.parseFloat( parts[ i ] );
		rightEyeCenter.set( x, y );
		i++;

		leftIrisRadius = Float.parseFloat( parts[ i++ ] );
		rightIrisRadius = Float.parseFloat( parts[ i++ ] );
		
		currentScale = 1;
	}
	
}
