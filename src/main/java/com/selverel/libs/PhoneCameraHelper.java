/*
 * Launches the camera app to capture a photo into a fixed file, then works out how far the picture
 * is rotated and decodes it when the activity result arrives. takePhoto records the output Uri and
 * the capture time, and onActivityResult, or its wrappers getBitmap and doActivityResult, must
 * then be given the same request code. onActivityResult resolves the path and reads the
 * orientation from the media store via orientationHack, falling back to EXIF. It stores the
 * degrees in rotateDegrees and leaves the decoded bitmap in a field that getBitmap() hands out
 * once. Static helpers rotate bitmaps by quarter turns, halving resolution on memory errors, and
 * decode files with their EXIF rotation applied.
 */
package com.selverel.libs;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.selverel.libs.utils.BitmapUtils;
import com.selverel.utils.ActivityPasser;
import com.selverel.utils.AppKeys;
import com.selverel.utils.DialogUtils;
import com.selverel.utils.FilePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidParameterException;

/**
 * Class will send user to take picture with the camera.
 * 
 * Phone Camera Wrapper & solution to rotating the image
 */
public class PhoneCameraHelper {

	private static final String TAG = "PhoneCameraHelper";
	public  int rotateDegrees;
	/**
	 * The field initializer runs before the constructor body, so RequestCodes.nextCode(this) is
	 * evaluated on each construction and its value is then replaced by the code the constructor
	 * derives from the passed object.
	 */
	public int TAKE_PICTURE = RequestCodes.nextCode(this);
	
	public PhoneCameraHelper(Object obj) {
		TAKE_PICTURE = getRequestCode(obj);
	}
	
	/**
	 * Computes a request code the same way the constructor does, keyed on this class and the given
	 * object, without needing an instance.
	 */
	public static int getRequestCode(Object obj) {
		return RequestCodes.nextCode(PhoneCameraHelper.class,obj );
	}

	
	/**
	 * Milliseconds set by takePhoto; while it is still zero, orientationHack ignores the media
	 * store rows.
	 */
	private long captureTime;
	private Uri imageUri = null;
	Bitmap bitmap = null;

	/**
	 * Hands out the bitmap decoded by onActivityResult and clears the field, so a second call
	 * returns null until another result is decoded.
	 */
	public Bitmap getBitmap() {
		Bitmap ret = bitmap;
		bitmap = null;
		return ret;
	}

	/**
	 * Returns the degrees stored by the last onActivityResult that reached the rotation step;
	 * passing them to rotate() turns the decoded image upright.
	 */
	public int getInverseRotation() {
		return rotateDegrees;
	}

	public void setCaptureTime() {
		captureTime = System.currentTimeMillis();
	}
	
	/**
	 * Keeps a Uri already set by takePhoto; otherwise it uses the result intent's data and, when
	 * that is missing or at most three characters long, falls back to the same cam.jpg file that
	 * takePhoto targets.
	 */
	public void updateImageUri(Intent data) {
		if (imageUri == null) {
			if (data != null)
				imageUri = data.getData();
			
			if (imageUri == null || imageUri.toString().length() <= 3) {
				// some android app might still be running with the bug of
				// not using an Action to start the intent
				// for that we will recreate a file and assume that worked
				File photo = FilePaths.getFile("cam.jpg");
		    	imageUri = Uri.fromFile(photo);
			}
		}
	}

	
	/**
	 * Stores the output Uri before launching, so that onActivityResult can find the file even when
	 * the result intent carries no data.
	 */
	public boolean takePhoto(Activity context) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File photo = FilePaths.getFile("cam.jpg");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
    	imageUri = Uri.fromFile(photo);

		boolean result = true;
		try {
			// Any failure to start the capture activity, such as no app handling the action, shows
			// a toast and makes the method return false.
			context.startActivityForResult(intent, TAKE_PICTURE);
		} catch (Exception e) {
	        DialogUtils.makeToast("Camera not supported");
	        result = false;
		}
		// The capture time is recorded even when launching fails; orientationHack later compares
		// media store rows against it.
		setCaptureTime();
		return result;
	}
	
	/**
	 * Accepts either an EXIF orientation code or a plain degree value and returns 0, 90, 180 or
	 * 270; -1 and any unmatched value, including the flipped EXIF codes, give 0. For example, both
	 * EXIF rotate-90 and the media store value 90 return 90.
	 */
	public static int rotationDegrees(int orientation) {
		int rotate = 0;

		if (orientation != -1) {
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotate = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotate = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotate = 270;
				break;
			// orientation already given in degrees, e.g. by the media store
			case 90:
				rotate = 90;
				break;
			case 180:
				rotate = 180;
				break;
			case 270:
				rotate = 270;
				break;
			default:
				rotate = 0;
				break;
			}
		}
		return rotate;
	}

	/**
	 * Finds the newest media store image added since one second before captureTime whose stored
	 * size equals the file's length in bytes, and returns its orientation column, which is in
	 * degrees. Returns -1 when captureTime is unset, the cursor is null or empty, or no size
	 * matches.
	 */
	public int orientationHack(String filepath, Activity act) {
		int result = -1;

		File file = new File(filepath);
		long filesize = file.length();

		ContentResolver contentResolver = act.getContentResolver();

        // DATE_ADDED is stored in seconds, hence the division; a captureTime of 5500 ms gives the
        // lower bound 4, so a row stamped 5 or 4 still qualifies.
        Cursor cursor = contentResolver.query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            new String[]{MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.SIZE},
            MediaStore.Images.Media.DATE_ADDED + ">=?",
            new String[]{String.valueOf(captureTime / 1000 - 1)},
            MediaStore.Images.Media.DATE_ADDED + " desc");

        if (cursor != null && captureTime != 0 && cursor.getCount() != 0) {
			while (cursor.moveToNext()) {
				long size = cursor.getLong(1);
				if (size == filesize) {
					result = cursor.getInt(0);
					break; // newest matching entry, rows are sorted by date descending
				}
			}
		}
		if (cursor != null)
			cursor.close();
		return result;
	}
	
	/**
	 * Decodes at the default pixel count, with a null config when the image still needs rotating
	 * and with ARGB_8888 otherwise.
	 */
	private Bitmap decodeFileSmart(File file) throws FileNotFoundException,
			IOException {

		if (getInverseRotation() != 0) {
			return BitmapUtils.decodeFile(file, null, true,
					BitmapUtils.getDefaultPixelCount());
		}

		return BitmapUtils.decodeFile(file, Bitmap.Config.ARGB_8888,
				true, BitmapUtils.getDefaultPixelCount());
	}
	
	/**
	 * Rotate an image by multiples of 90 to correct EXIF mistakes in a copy of the bitmap
	 * <br><b>Format</b> has to be {@link Bitmap.Config#ARGB_8888}
	 * @param degrees positive angle the image is rotated to correct for a left-ward rotation in the EXIF
	 * @return a rotated copy of the image such that the EXIF does not display a rotation
	 */
	public static Bitmap rotate(Bitmap bmp, int degrees) {
		// Folds the angle into 0..359 before validating it: -90 becomes 270 and 450 becomes 90.
		while (degrees < 0)
			degrees += 360;
		while (degrees >= 360)
			degrees -= 360;

		if (degrees != 0) {
			if (degrees % 90 != 0) {
				throw new InvalidParameterException("degrees = " + degrees
						+ " rotate() only supports multiples of 90");
			}
			if (degrees == 90 || degrees == 180 || degrees == 270) {
				if (bmp != null) {
					int w;
					int h;
					// A quarter turn swaps the dimensions, so a 400x300 source rotated by 90 needs
					// a 300x400 target.
					if (degrees % 180 == 0) {
						w = bmp.getWidth();
						h = bmp.getHeight();
					} else {
						w = bmp.getHeight();
						h = bmp.getWidth();
					}
					Bitmap oldImage = bmp;
					bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(bmp);
					// The translation moves the origin to where the rotated source's top-left
					// corner must land; after rotating about (0,0), the drawn image then exactly
					// covers the canvas. For 90 degrees that corner is (w,0), w being the new
					// width.
					if (degrees == 90)
						canvas.translate(w, 0);
					else if (degrees == 180)
						canvas.translate(w, h);
					else if (degrees == 270)
						canvas.translate(0, h);

					canvas.rotate(degrees, 0, 0);

					canvas.drawBitmap(oldImage, 0, 0, null);
					// The source is recycled, so the caller must not reuse the bitmap it passed
					// in.
					oldImage.recycle();
				} else {
					// A null bitmap shows a toast and returns null instead of throwing.
					DialogUtils.makeToast("Could not rotate picture");
					bmp = null;
				}
			} else
				throw new RuntimeException("invalid angle " + degrees
						+ " expected multiple of 90");
		}
		return bmp;
	}

	/**
	 * Same quarter-turn rotation as the two-argument version, but an OutOfMemoryError is caught
	 * and the rotation is retried on a half-resolution copy from scaleDown.
	 */
	public static Bitmap rotate(Bitmap bmp, Context context, int degrees) {

		while (degrees < 0)
			degrees += 360;
		while (degrees >= 360)
			degrees -= 360;

		if (degrees != 0) {

			if (degrees == 90 || degrees == 180 || degrees == 270) {
				try {
					if (bmp != null) {
						int w;
						int h;
						if (degrees % 180 == 0) {
							w = bmp.getWidth();
							h = bmp.getHeight();
						} else {
							w = bmp.getHeight();
							h = bmp.getWidth();
						}
						Bitmap oldImage = bmp;
						bmp = Bitmap.createBitmap(w, h,
								Bitmap.Config.ARGB_8888);
						Canvas canvas = new Canvas(bmp);
						if (degrees == 90)
							canvas.translate(w, 0);
						else if (degrees == 180)
							canvas.translate(w, h);
						else if (degrees == 270)
							canvas.translate(0, h);

						canvas.rotate(degrees, 0, 0);

						canvas.drawBitmap(oldImage, 0, 0, null);
						oldImage.recycle();
					} else {
						DialogUtils.makeToast("Could not rotate picture");
						bmp = null;
					}
				} catch (OutOfMemoryError e) {
					// When createBitmap itself runs out of memory, the assignment never happens,
					// so bmp is still the source bitmap that gets scaled down.
					try {
						if (bmp.isRecycled())
							Log.e(TAG, "theFace.isRecycled()!!");
						System.gc();
						bmp = rotate(scaleDown(bmp, context, 2), context,
								degrees);
					} catch (IOException e1) {
						Log.e(TAG, e1.getMessage());
						bmp = null;
					}
				}
			} else
				throw new RuntimeException("invalid angle " + degrees
						+ " expected multiple of 90");
		}
		return bmp;

	}

	/**
	 * With scale 2, the bitmap is saved as a quality-90 JPEG to the app-private file
	 * resizingTheFace and recycled. Every call then decodes that file at inSampleSize = scale, and
	 * on OutOfMemoryError recurses with the scale doubled (4, 8, ...) on the same file, so the
	 * first call must pass 2.
	 */
	public static Bitmap scaleDown(Bitmap bmp, Context context, int scale)
			throws IOException {
		// halves the image size step by step until it can be decoded

		Log.d(TAG, "scaleDown = " + scale);
		Bitmap bmpTemp;
		FileInputStream fis;
		FileOutputStream fos;

		if (scale == 2) {
			fos = context.openFileOutput("resizingTheFace",
					Context.MODE_PRIVATE);
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();
			bmp.recycle();
		} else
			bmp = null;

		fis = context.openFileInput("resizingTheFace");

		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// A sample size of 2 keeps every second pixel in each direction, so a 4000x3000 image
		// decodes as 2000x1500.
		options.inSampleSize = scale;

		try {
			bmpTemp = BitmapFactory.decodeStream(fis, null, options);
			fis.close();
			bmp = bmpTemp;
		} catch (OutOfMemoryError e) {
			Log.d(TAG, "handled OutOfMemoryError: " + e.getMessage());
			fis.close();

			System.gc();
			bmp = scaleDown(bmp, context, scale * 2);
		}
		return bmp;
	}

	/**
	 * Returns the raw EXIF tag, ORIENTATION_NORMAL when the tag is absent, and -1 when the file
	 * cannot be read; rotationDegrees maps -1 to 0.
	 */
	public static int getEXIFOrientation(String filepath) {
		int orientation = -1;
		try {
			ExifInterface exif = new ExifInterface(filepath);
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
		} catch (IOException e) {
		}

		return orientation;
	}

	public static int getEXIFDegrees(String filepath) {
		int orientation = getEXIFOrientation(filepath);
		return rotationDegrees(orientation);
	}

	/**
	 * Uses the application context from AppKeys so the rotation can fall back to scaling down when
	 * memory runs out.
	 */
	public static Bitmap rotateByEXIF(Bitmap bmp, String filepath) {
		int degrees = getEXIFDegrees(filepath);
		if (degrees != 0)
			return rotate(bmp, AppKeys.getContext(), degrees);
		return bmp;
	}

	/**
	 * decode bitmap with orientation taken into consideration, using default pixel count
	 */
	public static Bitmap decodeFileForIP(String filepath)
			throws FileNotFoundException, IOException {
		return decodeFileForIP(filepath, BitmapUtils.getDefaultPixelCount());
	}

	/**
	 * decode bitmap with orientation taken into consideration
	 */
	public static Bitmap decodeFileForIP(String filepath, int numpixels)
			throws FileNotFoundException, IOException {

		if (filepath == null) {
			throw new NullPointerException("filePath should not be null");
		}

		Bitmap bitmap = BitmapUtils.decode(filepath, Bitmap.Config.ARGB_8888,
				true, numpixels);

		// A failed decode is reported as an IOException rather than as a null result.
		if (bitmap == null) {
			throw new IOException("could not load bitmap: " + filepath);
		}

		int degrees = PhoneCameraHelper.getEXIFDegrees(filepath);

		if (degrees != 0) {
			bitmap = PhoneCameraHelper.rotate(bitmap,
					AppKeys.getContext(), degrees);
		}

		return bitmap;
	}

	/**
	 * Resolves the captured file's path without decoding it, returning null for other request
	 * codes or a non-OK result; notifyChange tells observers of that Uri that its content changed.
	 */
	public String getBitmapPath(Activity context,
			int requestCode, int resultCode, Intent data) {
		String filepath = null;
		if (requestCode == TAKE_PICTURE) {
			if (resultCode == Activity.RESULT_OK) {
				updateImageUri(data);
				Uri selectedImage = imageUri;
				filepath = FilePaths.pathFromURI(selectedImage);
				Log.d(TAG, "filepath = " + filepath);

				context.getContentResolver().notifyChange(selectedImage, null);
			}
		}

		return filepath;
	}
	
	
	
	
	/**
	 * Returns true only when a bitmap was decoded into the field. That bitmap is not rotated;
	 * callers apply getInverseRotation() themselves, as getBitmap(Activity, ...) does.
	 */
	public boolean onActivityResult(Activity context, int requestCode, int resultCode, Intent data ) {
        boolean result = false;

        if (requestCode == TAKE_PICTURE) { // take picture
            if (resultCode == Activity.RESULT_OK) {
            	updateImageUri(data);
                Uri selectedImage = imageUri;
                String filepath = FilePaths.pathFromURI(selectedImage);
                File file = new File(filepath);
                Log.d(TAG, "filepath = " + filepath);

                context.getContentResolver().notifyChange(selectedImage, null);

				int orientation = -1;

				String attr = null;

				// orientation from the media store first, EXIF as fallback
				orientation = orientationHack(filepath, context);

				try {
					ExifInterface exif = new ExifInterface(filepath);

					// A positive media store value is already in degrees; 0 or -1 falls back to
					// the EXIF code, and rotationDegrees understands both forms.
					if (orientation <= 0) {
						orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
					}
					// The raw tag text is used only for the log line below.
					attr = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
				} catch (IOException e) {
				}

                if (attr == null)
                    attr = "(null)";

				rotateDegrees = rotationDegrees(orientation);

				Log.d(TAG, "rotate orientation " + orientation + " = " + attr);
				Log.d(TAG, "photo is rotated by " + rotateDegrees);

                try {
                	// Any exception while decoding shows a toast and leaves the result false.
                	bitmap = decodeFileSmart(file);
                    if (bitmap != null)
                    	result = true;
                } catch (Exception e) {
                    Toast.makeText(context, "Failed to load", Toast.LENGTH_SHORT).show();
                    Log.e("Camera", e.toString());
                }
            }
        }
        return result;
    }


	/**
	 * Puts the rotated bitmap and the rotation value into ActivityPasser under the keys image and
	 * rotate, then starts next; returns false without starting it when no bitmap came back.
	 */
	public boolean doActivityResult(Activity context, int requestCode, int resultCode, Intent data, Intent next) {

		Bitmap bitmap = getBitmap( context,  requestCode, resultCode, data);
		if (bitmap == null) {
	    	return false;
	    } else { 
			ActivityPasser.put("image", bitmap);
			ActivityPasser.put("rotate", getInverseRotation());
	    	context.startActivity(next);
	    }
		return true;
	}
	
	/**
	 * Decodes through onActivityResult, takes the bitmap out of the field and rotates it by
	 * rotateDegrees; returns null when nothing was decoded.
	 */
	public Bitmap getBitmap(Activity context, int requestCode, int resultCode, Intent data) {
		Bitmap ret = null;
		if (!onActivityResult( context, requestCode, resultCode, data)) {
	    	return null;
	    } else {
	    	Bitmap myBitmap = getBitmap();
	    	ret = rotate(myBitmap , context, getInverseRotation());
	    }
		return ret;
	}
	
}
