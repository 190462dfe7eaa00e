/*
 * Static helpers for Android bitmaps: sizing decodes to a pixel budget scaled by the memory class
 * from DeviceInfo, decoding with sampling, converting to ALPHA_8 or mutable bitmaps, saving and
 * loading (including a deflated ALPHA_8 file format), cropping, copying, resizing and drawing
 * random test images. A decode wraps its source in a ReopenableStream: getSampleScale reads only
 * the bounds through decodeBounds, then decode reopens the stream to read the pixels.
 * defaultPixelCount is shared static state, first set by the static initializer. saveBitmapAlpha8
 * and loadBitmapAlpha8 must agree on the same header order and compression.
 */
package com.selverel.libs.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;

import com.selverel.libs.tasks.SaveImageTask;
import com.selverel.libs.utils.streams.PerfectSkipStream;
import com.selverel.math.NumberUtils;
import com.selverel.utils.AppKeys;
import com.selverel.utils.DeviceInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Random;

import org.apache.commons.io.IOUtils;

public class BitmapUtils {
	
	final static String TAG = BitmapUtils.class.getSimpleName();

	public final static int REFERENCE_MEMORY_CLASS = 64;

	static {
        // Scales 1440000 by the device memory class over 64 at class load, so a memory class of
        // 128 gives 2880000 and 32 gives 720000.
        setDefaultPixelCount(1440000, REFERENCE_MEMORY_CLASS);
	}

	/**
	 * Stores the value unscaled; anything below 4 is rejected.
	 */
	public static void setDefaultPixelCount(int pixelCount) {
		if (pixelCount < 4) {
			throw new IllegalArgumentException("pixelCount must be >= 4; given: "+pixelCount);
		}
		defaultPixelCount = pixelCount;
	}
	/**
	 * The scaled result goes through the one-argument overload, so it is checked again after
	 * scaling and truncated to int. For example, 1440000 * 48 / 64 = 1080000.
	 */
	public static void setDefaultPixelCount(int pixelCount, double baseMemoryClass) {
		if (pixelCount < 4) {
			throw new IllegalArgumentException("n must be >= 4; given: "+pixelCount);
		}
		double mclass = DeviceInfo.getMemoryClass();
		setDefaultPixelCount((int) ( ((double)pixelCount) * mclass / baseMemoryClass));
	}
	public static int getDefaultPixelCount() {
		return defaultPixelCount;
	}
	/**
	 * Written only through setDefaultPixelCount; none of the decode methods here read it.
	 */
	private static int defaultPixelCount;
	
	/**
	 * percentMemory is used as a fraction. With a memory class of 64, 0.25 and ARGB_8888: 16 MB
	 * times 262144 pixels per MB gives 4194304.
	 */
	public static int getPixelCountForPercentMemory(double percentMemory, Config config) {
		// device memory class in MB
		int memSize = DeviceInfo.getMemoryClass();
		double maxSizeMB = ((double)memSize) *  percentMemory;
		int MBtoPixels = 1048576 / getBytesPerPixel(config); // 1024^2 bytes per MB
		return (int)(MBtoPixels * maxSizeMB);
	}

	public static int getPixelCountForSize(int size) {
		return getPixelCountForSize(size, (double)REFERENCE_MEMORY_CLASS);
	}
	/**
	 * @param size nxn
	 * @param refMemoryClass reference device
	 * @return number of pixels available
	 */
	public static int getPixelCountForSize(int size, double refMemoryClass) {
		// Scales size squared by the device class over the reference. Size 1200, class 128,
		// reference 64 gives 1440000 * 2 = 2880000.
		if (size < 4) {
			throw new IllegalArgumentException("Size must be 4 or greater. Given: "+size);
		}
		double mclass = DeviceInfo.getMemoryClass(); 
		return (int)(mclass * (size*size) / refMemoryClass);
	}
	
	public static int getBytesPerPixel(Bitmap bmp) {
		return getBytesPerPixel(bmp.getConfig());
	}
	/**
	 * A null config returns -1. ARGB_4444 falls through to 2, and every other config, known or
	 * not, counts as 4.
	 */
	public static int getBytesPerPixel(Config config) {
		int bytesPerPixel = -1;
		if (config != null) {
			switch (config) {
			case ALPHA_8: bytesPerPixel = 1; break;
			case ARGB_4444: 
			case RGB_565: bytesPerPixel = 2; break;
			case ARGB_8888: 
			default: bytesPerPixel = 4; break;
			}
		}
		return bytesPerPixel;
	}
	
	/**
	 * A null return from Bitmap.createBitmap becomes an OutOfMemoryError, so callers handle only
	 * one failure form.
	 */
	public static Bitmap createBitmap(int width, int height, Config config) {
		if (config == null) {
			Log.w(TAG, "Bitmap config is null. Setting it to default ARGB_8888");
			config = Config.ARGB_8888;
		}
		Bitmap bmp = Bitmap.createBitmap(width, height, config);
		if (bmp == null) { throw new OutOfMemoryError("Echoing silent out of memory error"); }
		return bmp;
	}

	/**
	 * Only the width is padded, so the result can be wider than asked: width 10 gives r = 2 and
	 * 12; width 8 stays 8.
	 */
	public static Bitmap createBitmapAlpha8(int width, int height) {
		// pad width to a multiple of 4 for hardware acceleration on ALPHA_8 bitmaps
		int r = width % 4;
		int sizew = (r == 0) ? width : width+(4-r);
		return BitmapUtils.createBitmap(sizew, height, Config.ALPHA_8);
	}
	
	public static int getSampleScale(String bmpPath, int pixelCount) {
		ReopenableStream rstream = ReopenableStream.createReopenable(bmpPath);
		return getSampleScale(rstream, pixelCount);
	}

	/**
	 * @param pixelCount if negative, its magnitude is used directly as the sample scale
	 */
	public static int getSampleScale(ReopenableStream rstream, int pixelCount) {
		int scale = -1;
		if (rstream == null) {
			Log.e(TAG, "ReopenableStream was null.");
			return scale;
		}
		else if (pixelCount < 0) {
			// magnitude must be a power of 2
			int MAX_RATIO = -pixelCount;
			if (NumberUtils.isPowerOf(2, MAX_RATIO)) {
				scale = MAX_RATIO;
			}
			else {
				throw new IllegalArgumentException("Magnitude of negative pixel count must be power of two.");
			}
		}
		else {
			boolean success = false;

			BitmapFactory.Options boundCheck = BitmapUtils.decodeBounds(rstream);
			if (boundCheck != null && boundCheck.outHeight > 0 && boundCheck.outWidth > 0) {
				success = true;
			}

			if (success) {
				scale = 1;
				if (pixelCount > 0) {
					// Doubles the scale until the sampled area fits. For 4000x3000 and a 1440000
					// budget: 12M at 1, 3M at 2, 750000 at 4, so 4 is returned. It always ends
					// because the quotients eventually reach 0.
					while (true) {
						int scaledw = boundCheck.outWidth / scale;
						int scaledh = boundCheck.outHeight / scale;
						int scaledpxCount = scaledw * scaledh;
						if (scaledpxCount > pixelCount) {
							scale = scale * 2;
						}

						if (scaledpxCount <= pixelCount) {
							break;
						}
					}
				}
			} else {
				Log.e(TAG, "Failed to calculate sample scale.");
			}
		}
		return scale;
	}
	
	/**
	 * A null or empty path logs and returns null instead of throwing.
	 */
	public static Bitmap decode(String path, Config config, boolean makeMutable, int pixelCount) throws IOException {
		Bitmap bitmap = null;
		if (TextUtils.isEmpty(path)) {
			Log.w(TAG, "Bitmap path is null or empty");
		}
		else {
			ReopenableStream rstream = ReopenableStream.createReopenable(path);
			bitmap = decode(rstream, config, makeMutable, pixelCount);
		}
		return bitmap;
	}

	public static Bitmap decode(ReopenableStream rstream, Config config, boolean makeMutable, int pixelCount) throws IOException {

		Bitmap bmp = null;

		// 0 means no limit (scale 1), negatives give an explicit scale, and 1 or 2 are rejected.
		if (pixelCount > 0 && pixelCount <= 2) {
			throw new IllegalArgumentException("pixel count ("+pixelCount+") is strange value expected negative or much larger");
		}
		
		Options option = new Options();
		// A -1 from a failed bounds read is passed straight through; BitmapFactory treats sample
		// sizes of 1 or less as 1.
		option.inSampleSize = getSampleScale(rstream, pixelCount);

		// BitmapFactory decodes to ARGB_8888 here, and the result is drawn into an ALPHA_8 bitmap
		// below, which keeps only alpha.
		if (config == Config.ALPHA_8) {
			option.inPreferredConfig = Config.ARGB_8888;
		}
		else {
			option.inPreferredConfig = config;
		}

		// inMutable exists only from API 11; older levels convert after decoding through
		// convertToMutable.
		if (makeMutable && DeviceInfo.getAPILevel() >= 11) {
			option.inMutable = true;
		}

		int trys = 0; 
		InputStream stream = null;
		// There are at most two attempts. If the first decode is null, inSampleSize is halved (4
		// becomes 2) and retried only while it is still above 1. A second null, or no retry,
		// reaches the IOException at the bottom.
		while(true) {
			trys++;
			try {
				// The source is reopened on every attempt because the bounds pass and any earlier
				// attempt have already consumed it.
				stream = new PerfectSkipStream(rstream.reopen());
				bmp = BitmapFactory.decodeStream(stream, null, option);
				stream.close();
				if (bmp == null) {
					option.inSampleSize = option.inSampleSize / 2;
				}

				if (bmp == null && option.inSampleSize > 1 && trys < 2) { continue; }
				if (bmp != null) {
					if (config == Config.ALPHA_8) {
						// convert to ALPHA_8
						Bitmap bmpAlpha = createBitmap(bmp.getWidth(), bmp.getHeight(), Config.ALPHA_8);
						Canvas c = new Canvas(bmpAlpha);
						c.drawBitmap(bmp, 0, 0, null);
						// The decoded width is not padded the way createBitmapAlpha8 pads it, so
						// only a warning is possible here.
						if ((bmp.getWidth() % 4) != 0) { 
							Log.w(TAG, "Decoding ALPHA_8 bitmap with width that is not multiple of 4."+
									" This may cause strange issue with hardware accelerated devices.");
						}
						bmp.recycle();
						bmp = bmpAlpha;
					}
					else {
						// older APIs cannot decode as mutable; convert afterwards
						if (makeMutable && DeviceInfo.getAPILevel() < 11) {
							// convertToMutable can return null, which falls through to the
							// IOException below. The decoded bitmap is recycled inside it either
							// way.
							bmp = convertToMutable(bmp);
						}
					}
				}
				if (bmp != null) {
					return bmp;
				}
			} 
			catch (IOException e) {
				// The stream is closed before the exception is wrapped and rethrown, so a failed
				// attempt leaves nothing open.
				IOUtils.closeQuietly(stream);
				e.printStackTrace();
				throw new IOException(e);
			}
			catch (OutOfMemoryError e) {
				IOUtils.closeQuietly(stream);
				e.printStackTrace();
				throw new OutOfMemoryError(e.getMessage());
			}
			throw new IOException("Bitmap failed to decode bitmap: " + rstream.getFilePath());
		}
	}

	@Deprecated
	public static Bitmap decodeFile(File file, Config config, boolean makeMutable, int pixelCount) throws IOException {
		ReopenableStream.FileReopenableStream restream = new ReopenableStream.FileReopenableStream(file);
		return decode(restream, config, makeMutable, pixelCount);
	}
	public static Bitmap decode(File file, Config config, boolean makeMutable, int pixelCount) throws IOException {
		ReopenableStream.FileReopenableStream restream = new ReopenableStream.FileReopenableStream(file);
		return decode(restream, config, makeMutable, pixelCount);
	}
	
	public static BitmapFactory.Options decodeBounds(String path) {
		ReopenableStream stream = ReopenableStream.createReopenable(path);
		return decodeBounds(stream);
	}

	public static BitmapFactory.Options decodeBounds(File path) {
		ReopenableStream stream = ReopenableStream.createReopenable("file://" + path);
		return decodeBounds(stream);
	}


	public static BitmapFactory.Options decodeBounds(ReopenableStream rstream) {
		return decodeBounds(rstream, null);
	}

	/**
	 * A caller's opts is changed in place and left with inJustDecodeBounds set. When reading
	 * fails, outWidth and outHeight stay unset, and getSampleScale catches that with its > 0
	 * checks.
	 */
	public static BitmapFactory.Options decodeBounds(ReopenableStream rstream, BitmapFactory.Options opts) {

		if (opts == null) { opts = new BitmapFactory.Options(); }
		opts.inJustDecodeBounds = true;
		InputStream stream = null;
		try {
			stream = new PerfectSkipStream(rstream.reopen());
			BitmapFactory.decodeStream(stream, null, opts);
			stream.close();
		} catch (FileNotFoundException e) {
			// leave it to the caller to detect invalid options; 
			// some cases caller may not care
		} catch (IOException e) {
			// leave it to the caller to detect invalid options; 
			// some cases caller may not care
		}
		finally {
			IOUtils.closeQuietly(stream);
		}
		return opts;
	}

	/**
	 * @return null if unable to convert to mutable
	 */
	public static Bitmap convertToMutable(Bitmap image) {
		if (image != null) {
			if (!image.isMutable()) {
				File tmpFile = null;
				RandomAccessFile raf = null;
				try { 
					tmpFile = File.createTempFile("tmpmutable", null, AppKeys.getContext().getFilesDir());
					raf = new RandomAccessFile(tmpFile, "rw");
					int width = image.getWidth();
					int height = image.getHeight();
					// rowBytes covers any row padding, so the map is exactly as large as
					// copyPixelsToBuffer writes.
					int byteSize = image.getRowBytes() * height;
					Config config = image.getConfig();
					FileChannel channel = raf.getChannel();
					MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_WRITE, 0, byteSize);
					image.copyPixelsToBuffer(map);
					// recycle the source bitmap, this will be no longer used.
					image.recycle();
					System.gc();// try to force the bytes from the imgSource to be released
					// create a new bitmap to load the bitmap again. Probably the memory will be available. 
					image = createBitmap(width, height, config);
					// Rewinds because copyPixelsToBuffer left the position at the end.
					map.position(0);
					// load it back from temporary 
					image.copyPixelsFromBuffer(map);
					// close the temporary file and channel , then delete that also
					channel.close();
					raf.close();
					tmpFile.delete();
					// Clearing the reference tells the finally block that the file is already
					// deleted.
					tmpFile = null;

				} catch (java.io.IOException e) {
					e.printStackTrace();
					image = null;
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					image = null;
				} finally {
					IOUtils.closeQuietly(raf); // closes its channel too
					if (tmpFile != null) {
						tmpFile.delete(); // clean up after a failed conversion
					}
				}
				if (image == null) {
					Log.e(TAG,"Failed to convert to mutable image");
				}
			}
		}
		else { 
			throw new NullPointerException("Image cannot be null");
		}

		return image;
	}

	public static boolean saveBitmap(Bitmap bmp, File bmpFile) {
		// PNG is lossless, so the 100 quality does not change the output.
		return saveBitmap(bmp, bmpFile, CompressFormat.PNG, 100);
	}
	
	/**
	 * Returns false for a null bitmap or file, or on I/O errors; otherwise it returns compress's
	 * result. ALPHA_8 bitmaps must use the custom format instead.
	 */
	public static boolean saveBitmap(Bitmap bmp, File bmpFile, CompressFormat format, int quality) {
		boolean saved = false;
		if (bmp != null && bmpFile != null) {
			if (bmp.getConfig() == Config.ALPHA_8) {
				throw new RuntimeException("saveBitmap does not support ALPHA_8 config; use saveBitmapAlpha8 instead");
			}
			FileOutputStream outStream = null;

			try {
				outStream = new FileOutputStream(bmpFile);
				saved = bmp.compress(format, quality, outStream);
				outStream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				IOUtils.closeQuietly(outStream);
			}
		}
		return saved;
	}
	
	/**
	 * Writes three big-endian ints (width, height, compressed length), then the deflated raw pixel
	 * bytes. loadBitmapAlpha8 reads them back in the same order.
	 */
	public static boolean saveBitmapAlpha8(Bitmap bmp, File bmpFile) {
		boolean saved = false;
		if (bmp != null && bmpFile != null) {
			if (bmp.getConfig() != Config.ALPHA_8) {
				throw new RuntimeException("Bitmap must be ALPHA_8 configuration");
			}

			DataOutputStream dos = null;
			try {
				// rowBytes times height is the full pixel size, so the buffer's backing array
				// holds exactly the bitmap's bytes.
				int byteSize = bmp.getRowBytes() * bmp.getHeight();
				ByteBuffer buffer = ByteBuffer.allocate(byteSize);
				bmp.copyPixelsToBuffer(buffer);
				buffer.rewind();

				byte[] bytes = buffer.array();
				byte[] compressed = CompressionUtils.deflate(bytes);

				FileOutputStream fileOut = new FileOutputStream(bmpFile);
				dos = new DataOutputStream(fileOut);
				dos.writeInt(bmp.getWidth());
				dos.writeInt(bmp.getHeight());
				dos.writeInt(compressed.length);
				dos.write(compressed);

				dos.close(); // also calls close on the other streams

				saved = true;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} finally {
				IOUtils.closeQuietly(dos);
			}
		}
		return saved;
	}
	
	/**
	 * Returns null for a null file, and also on I/O or out-of-memory errors, after closing the
	 * stream.
	 */
	public static Bitmap loadBitmapAlpha8(File bmpFile) {
		Bitmap bmp = null;
		if (bmpFile != null) {
			DataInputStream dis = null;
			try {
				FileInputStream fileIn = new FileInputStream(bmpFile);
				dis = new DataInputStream(fileIn);
				int bmpWidth = dis.readInt();
				int bmpHeight = dis.readInt();
				int length = dis.readInt();
				
				// The stored length alone sizes the array, and readFully throws if the file is
				// shorter.
				byte[] compressed = new byte[length];
				dis.readFully(compressed);
				byte[] raw = CompressionUtils.inflate(compressed);
				ByteBuffer buffer = ByteBuffer.wrap(raw);

				bmp = createBitmap(bmpWidth, bmpHeight, Config.ALPHA_8);
				bmp.copyPixelsFromBuffer(buffer);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} finally {				
				IOUtils.closeQuietly(dis);
			}
		}
		return bmp;
	}

	public static void saveToPictures(Activity context, Bitmap bitmap, String defaultName) {
		BitmapUtils.saveToPictures(context, bitmap, defaultName, null);
	}
	
	public static void saveToPictures(Activity context, Bitmap bitmap, String defaultName, SaveImageTask.OnSaveCompleteListener onComplete) {

		SaveImageTask saveTask = new SaveImageTask();
		saveTask.context = context;
		saveTask.bitmap = bitmap;
		String subdir = "SelveRel";
		
		if (defaultName.startsWith("@")) {
			defaultName = defaultName.substring(1);
			int tslash = defaultName.indexOf("/");
			// the first token is a folder 
			// i.e. MyFolder/myimage.png
			subdir = defaultName.substring(0, tslash);
			defaultName = defaultName.substring(tslash+1);
		}
		int slashLoc = defaultName.indexOf("/");
		if (slashLoc >= 0) {
			// handle files specified as SelveRel/folder/image.png

			int lastSlash = defaultName.lastIndexOf("/");
			int firstSlash = defaultName.indexOf("/");
			String slashStuff = defaultName.substring(0, lastSlash);
			if (firstSlash > 0) {
				// SelveRel/folder
				subdir = subdir + "/" + slashStuff;

			}
			else {
				// /folder
				subdir = subdir + slashStuff;
			}

			defaultName = defaultName.substring(lastSlash+1);
		}

		saveTask.DEFAULT_PIC_NAME = defaultName;
		saveTask.subDir = subdir;
		saveTask.onComplete = onComplete;

		// The check runs after the task is filled in but before execute, so calling from another
		// thread throws without starting the save.
		if (!ThreadUtils.isUIThread()) { throw new RuntimeException("Must be called from UI thread"); }
		saveTask.execute();
	}

	/**
	 * Passing -1 sends getSampleScale down the negative branch with magnitude 1 instead of reading
	 * bounds. An IOException becomes unchecked, and an empty path still returns null.
	 */
	public static Bitmap easyDecode(String path) {
		Bitmap bitmap = null;
		try {
			bitmap = decode(path, null, false, -1);
		} catch (IOException e) {
			throw new RuntimeException("could not load "+ path, e);
		}
		return bitmap;
	}
	
	public static Bitmap crop(Rect rect, Bitmap bitmap) {
		return crop(rect, bitmap, Bitmap.Config.ARGB_8888);
	}
	
	/**
	 * The negative offsets put the rect's top-left at the origin. Parts of the rect outside the
	 * source stay blank.
	 */
	public static Bitmap crop(Rect rect, Bitmap bitmap, Bitmap.Config config) {
		Bitmap cropped = BitmapUtils.createBitmap(rect.width(), rect.height(), config);
		Canvas canvas = new Canvas(cropped);
		canvas.drawBitmap(bitmap, -rect.left, -rect.top, null);
		return cropped;
	}

	public static Bitmap copy(Bitmap src, Bitmap.Config config, boolean isMutable) {
		Bitmap output = copy(src, config);
		// The drawn copy from createBitmap is mutable already; only the immutable case makes a
		// second copy.
		return isMutable ? output : output.copy(output.getConfig(), false);
	}

	public static Bitmap copy(Bitmap src, Bitmap.Config config) {
		// Falls back from the argument to the source's config, then picks by alpha when the source
		// reports none.
		if (config == null) {
			config = src.getConfig();
		}
		if (config == null) {
			if (src.hasAlpha()) {
				config = Bitmap.Config.ARGB_8888;
			} else {
				config = Bitmap.Config.RGB_565;
			}
		}
		int w = src.getWidth();
		int h = src.getHeight();
		Bitmap output = createBitmap(w, h, config);
		Canvas canvas = new Canvas(output);
		canvas.drawBitmap(src, 0, 0, null);
		return output;
	}

	public static Bitmap resize(Bitmap src, int width, int height, Bitmap.Config config) {
		return resize(src, width, height, config, false);
	}
	
	/**
	 * Scales the whole source into width x height. Filtering adds bilinear sampling, anti-aliasing
	 * and dithering.
	 */
	public static Bitmap resize(Bitmap src, int width, int height, Bitmap.Config config, boolean filter) {
		
		Bitmap dst = createBitmap(width, height, config);
		
		Canvas canvas = new Canvas(dst);
		if (filter) {
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			paint.setDither(true);
			canvas.drawBitmap(src, null, new Rect(0, 0, width, height), paint);			
		}
		else {
			canvas.drawBitmap(src, null, new Rect(0, 0, width, height), null);
		}

		return dst;
	}

	/**
	 * Returns null when the bitmap cannot be allocated. For 100x100, the circle is centered at
	 * 50,50 with radius 40, and the rectangle spans 25 to 75; the halves use integer division.
	 */
	public static Bitmap getRandomBitmap(int width, int height, Config config) {
		Bitmap bmp = null;
		try {
			bmp = BitmapUtils.createBitmap(width, height, config);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		if (bmp == null) {
			return null;
		}
		Canvas canvas = new Canvas(bmp);

		Paint paint = new Paint();
		paint.setStyle(Style.FILL);
		paint.setAntiAlias(true);

		Random rnd = new Random();

		// Draw random colored circle
		paint.setARGB(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));

		float cx = width / 2;
		float cy = height / 2;
		float r = Math.min(width, height) * 0.4f;
		canvas.drawCircle(cx, cy, r, paint);

		// Draw random colored rectangle
		paint.setARGB(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
		float left = width / 4;
		float top = height / 4;
		float right = left + width / 2;
		float bottom = top + height / 2;
		canvas.drawRect(left, top, right, bottom, paint);

		return bmp;
	}
	
	/**
	 * Uses ARGB_8888 bitmap to create a random 100x100 px image with a colored circle and rectangle.
	 */
	public static Bitmap getRandomBitmap() {
		return getRandomBitmap(100, 100, Config.ARGB_8888);
	}
}
