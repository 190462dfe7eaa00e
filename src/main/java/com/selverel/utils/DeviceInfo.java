/*
 * Static helpers that read device facts on Android: free memory from /proc/meminfo and StatFs,
 * display density with conversions between dp, sp, pixels and centimetres, network state, cameras,
 * and whether any installed activity resolves particular share or email intents. Most methods
 * without a Context parameter obtain one from AppKeys.getContext(). Two pieces of process-wide
 * state are shared: DPI_CACHE and PPC_CACHE, filled together by the first dpi(Context) call, and
 * three tri-state flags that remember each capability answer after its first query.
 */
package com.selverel.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.selverel.math.NumberUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static, so the caches below live for the whole process and are shared by all
 * callers.
 */
public class DeviceInfo {
	private static final String TAG = "DeviceInfo";
	/**
	 * Divides an inch-based density into pixels per cm in dpi(Context), and turns the inch
	 * diagonal into cm in screenSize().
	 */
	public static final double INCHES_TO_CM = 2.54;
	
	/**
	 * Tri-state values for the capability flags below; MAYBE means the question has not been asked
	 * yet.
	 */
	public static final int NO = 0;
	public static final int YES = 1;
	public static final int MAYBE = -1;
	
	/**
	 * Negative means not computed yet; dpi(Context) fills both caches in one step, and ppc()
	 * treats any value not above zero as empty.
	 */
	private static double DPI_CACHE = -1;
	private static double PPC_CACHE = -1;

	/**
	 * Each flag moves from MAYBE to YES or NO on its first query and nothing in this class resets
	 * it, so later app installs or removals are not seen.
	 */
	private static int mSupportsEmailWithMultipleAttachments = MAYBE;
	private static int mSupportsSharingImage = MAYBE;
	private static int mSupportsSimpleEmail = MAYBE;
	
	/**
	 * Returns kilobytes, the unit /proc/meminfo uses, summing the MemFree line and, on API 14 and
	 * above, the Inactive line. Lines such as "Inactive(anon):" do not contain "Inactive:" and are
	 * skipped. If reading fails partway, the sum gathered so far is returned; a missing file gives
	 * 0.
	 */
	public static int readMemFree() {
		File file = new File("/proc/meminfo");
        int totalFree = 0;

        try {
            InputStream inputmain = new FileInputStream(file);
            InputStreamReader iread = new InputStreamReader(inputmain);
            BufferedReader reader = new BufferedReader(iread, 1024);
            String line;

            while ((line = reader.readLine()) != null) {
            	Log.d(TAG, "read: " + line);

            	boolean pass = false;
            	
            	if ( line.contains("MemFree:") ) {
            		pass = true;
            	}
            	
            	// inactive memory is counted as free as well
            	if ( getAPILevel() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && line.contains("Inactive:") ) {
            		pass = true;
            	}
            	
            	if ( pass ) {
            		// Keeps only the digits, e.g. "MemFree:   123456 kB" becomes "123456"; the two
            		// matched labels hold no digits of their own.
            		String data = line.replaceAll("[^0-9]", "");
                	Log.d(TAG, "available asked = " + data);
                	int n = Integer.parseInt(data);
                	totalFree += n;	
            	}
            }

            reader.close();
            iread.close();
            inputmain.close();
            
            return totalFree;
        } catch (FileNotFoundException e) {
        	e.printStackTrace();
        } catch (IOException e) {
        	e.printStackTrace();
        }
        
        return totalFree ;
	}
	
	/**
	 * The ActivityManager figure is only logged for comparison; the value returned comes from
	 * readMemFree().
	 */
	public static long availableMemory(Context context) {
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(memoryInfo);
		
		Log.d(TAG, "available memory (from memoryInfo): " + formatSize(memoryInfo.availMem) );
		
		// The long literal makes the product 64-bit, e.g. 2,000,000 kB gives 2,048,000,000 bytes,
		// which an int multiply would not hold.
		long avail = readMemFree() * 1024L; // meminfo counts kB
		Log.d(TAG, "available memory (from OS log): " + formatSize(avail) );
		
		return avail;
	}
	
	/**
	 * Only the fully mounted state counts, so a read-only mount returns false.
	 */
	public static boolean externalMemoryAvailable() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Free bytes are available blocks times block size for the data partition; storing both in
	 * long variables keeps the product from overflowing int.
	 */
	public static long getAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		
		return availableBlocks * blockSize;
	}

	public static long getTotalInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		
		return totalBlocks * blockSize;
	}

	/**
	 * Returns -1 when external storage is not mounted, which formatSize renders as "-1bytes".
	 */
	public static long getAvailableExternalMemorySize() {
		long l = -1;
		if (externalMemoryAvailable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			l = availableBlocks * blockSize; 
		} 
		
		return l;
	}

	public static long getTotalExternalMemorySize() {
		long l = -1;
		if (externalMemoryAvailable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			l = totalBlocks * blockSize;
		} 
		
		return l;
	}

	/**
	 * Integer divisions truncate at each step and MB is the largest unit. For 20,000,000,000
	 * bytes: /1024 gives 19,531,250 KB, *1000/1024 gives 19,073,486, a dot is inserted three
	 * digits from the end and a comma three further left, giving "19,073.486MB". Below 1024 the
	 * raw count keeps its commas, e.g. 1023 gives "1,023bytes".
	 */
	public static String formatSize(long size) {
		String suffix = "bytes";

        if (size >= 1024) {
            suffix = "KB";
            size /= 1024;
            if (size >= 1024) {
                suffix = "MB";
                
                // keeps three decimal digits of the MB value
                size = size * 1000 / 1024;
            }
        }
        
        StringBuilder resultBuffer = new StringBuilder( Long.toString(size) );
        int commaOffset = resultBuffer.length() - 3;
        
        if ( suffix.equals("MB") ) {
        	resultBuffer.insert( commaOffset, "." );
            // The dot and three decimals add four characters, so the first thousands comma goes
            // seven characters from the end.
            commaOffset = resultBuffer.length() - 7;
        }
        
        while (commaOffset > 0) {
            resultBuffer.insert(commaOffset, ',');
            commaOffset -= 3;
        }
        if ( suffix != null ) resultBuffer.append(suffix);
        return resultBuffer.toString();
    }
	
	/**
	 * Reports the per-app heap class, in MB, from ActivityManager through the AppKeys context.
	 */
	public static int getMemoryClass() {
		ActivityManager am = ( (ActivityManager) AppKeys.getContext().getSystemService(Context.ACTIVITY_SERVICE) );
		return am.getMemoryClass();
	}
	
	/**
	 * Converts the VM's heap ceiling from bytes to whole MB, truncating.
	 */
	public static int getMaxMemory() {
		Runtime rt = Runtime.getRuntime();
		long maxMemBytes = rt.maxMemory();
		return (int) (maxMemBytes / 1024L / 1024L);
	}
	
	/**
	 * Builds fresh metrics from the default display on every call; nothing here is cached.
	 */
	public static DisplayMetrics displayMetrics(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wmgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wmgr.getDefaultDisplay().getMetrics(dm);	
		return dm;
	}
	
	public static DisplayMetrics displayMetrics() {
		return displayMetrics(AppKeys.getContext());
	}
		
	/**
	 * Returns the mean of the horizontal and vertical physical densities, e.g. xdpi 320 and ydpi
	 * 330 give 325.
	 */
	private static double getPreciseDpi(DisplayMetrics dm) {
		double x = dm.xdpi;
		double y = dm.ydpi;

		// only logged for comparison
		double dpi = Math.sqrt(x*x + y*y);
				
		// average of the horizontal and vertical dpi
		double avgDPI = (x + y) / 2;
		Log.d(TAG, "DPI = " + dpi + " avg = " + avgDPI);
		
	    return avgDPI;
	}
	
	/**
	 * Compares the averaged physical dpi with the rounded densityDpi bucket through
	 * NumberUtils.similarity and reports true only when that result is at most 0.15. It always
	 * measures through the AppKeys context, even when dpi(Context) was handed a different one.
	 */
	public static boolean isDpiReliable() {
		boolean reliable = true;
		DisplayMetrics dm = displayMetrics();
		double preciseDpi = getPreciseDpi(dm);
		double densityDpi = dm.densityDpi;
		
		if ( !(NumberUtils.similarity(preciseDpi, densityDpi) <= .15) ) {
			Log.e(TAG, "x/y dpi are bad: " + dm.toString() + " " + dm.densityDpi );
			reliable = false;
		}
		
		return reliable;
	}
	
	/**
	 * Computes once and then returns the cache whatever context is passed. If the physical figures
	 * pass isDpiReliable the average is kept, otherwise densityDpi; e.g. 320 dpi stores a PPC of
	 * 320 / 2.54, about 125.98.
	 */
	public static double dpi(Context context) {
		if ( DPI_CACHE < 0 ) {
			DisplayMetrics dm = displayMetrics(context);
			
			if ( isDpiReliable() ) {
				DPI_CACHE = getPreciseDpi(dm);
			} else {
				DPI_CACHE = dm.densityDpi;
			}
			
			PPC_CACHE = DPI_CACHE / INCHES_TO_CM;
		}
	
		return DPI_CACHE;
	}
	
	public static double dpi() {
		return dpi(AppKeys.getContext());
	}
	
	/**
	 * Pixels per inch and dots per inch are treated as the same value.
	 */
	public static double ppi(Context context) {
		return dpi(context);
	}
	
	/**
	 * An empty PPC cache is filled by calling through to dpi(Context).
	 */
	public static double ppc(Context context) {
		if ( PPC_CACHE > 0 ) {
			return PPC_CACHE;
		}	

		// fills PPC_CACHE as a side effect
		ppi(context);
		return PPC_CACHE;
	}
	
	/**
	 * The cache check comes before the AppKeys lookup, so a filled cache needs no context.
	 */
	public static double ppc() {
		if ( PPC_CACHE > 0 ) {
			return PPC_CACHE;
		}
		
		return ppc(AppKeys.getContext());
	}
	
    /**
     * Scales by densityDpi over the 160 dpi baseline and rounds, e.g. 10 dp at 480 dpi gives 30
     * px. These dp helpers use the density bucket, not the cached physical dpi used for cm.
     */
    public static int dpToPixels(int dp) {
	    Resources resources = AppKeys.getContext().getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    float px = dp * (metrics.densityDpi / 160f);
	    return Math.round(px);
    }
    
    public static double dpToPixels(double dp) {
	    Resources resources = AppKeys.getContext().getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    return dp * (metrics.densityDpi / 160.0);
    }
    
    /**
     * Inverse of dpToPixels without rounding, e.g. 30 px at 480 dpi gives 10 dp.
     */
    public static double pixelsToDp(double px) {
	    Resources resources = AppKeys.getContext().getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    return 160.0 * px / metrics.densityDpi;
    }
    
	/**
	 * Divides by scaledDensity, which includes the user's font scale, so the result can differ
	 * from pixelsToDp.
	 */
	public static float pixelsToSp(float px) {
	    Resources resources = AppKeys.getContext().getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    return px/metrics.scaledDensity;
	}
    
    /**
     * Uses the cached pixels per cm, e.g. 252 px at about 126 px/cm gives about 2 cm.
     */
    public static double pixelsToCm(double px) {
    	return px / ppc();
    }
    
    public static double cmToPixels(double cm) {
    	return ppc() * cm;
    }
    
    public static float spToPixels(float sp) {
    	float scaledDensity = AppKeys.getContext().getResources().getDisplayMetrics().scaledDensity;
        return sp * scaledDensity;
    }

    
    /**
     * Returns the screen diagonal in cm and recomputes it on each call rather than using
     * DPI_CACHE. With reliable dpi each axis is turned into inches first: 1080 x 1920 at 440 dpi
     * gives 2.455 and 4.364 inches, a diagonal of about 5.007 inches, or about 12.72 cm. Otherwise
     * the pixel diagonal is divided by densityDpi.
     */
    public static double screenSize() {
		DisplayMetrics dm = displayMetrics();
    	
		double x = dm.widthPixels;
		double y = dm.heightPixels;
		    	
    	double size;
    	
    	if ( isDpiReliable() ) {
    		x /= dm.xdpi;
    		y /= dm.ydpi;
    		size = x*x + y*y;
    		size = Math.sqrt(size);
    	} else {
        	size = Math.sqrt(x*x + y*y);
			size /= dm.densityDpi;	
    	}

    	// in inches to cm
    	return INCHES_TO_CM * size;
    }
    
	public static int getScreenWidth() {
		DisplayMetrics dm = displayMetrics();
		return dm.widthPixels;
	}

	public static int getScreenHeight() {
		DisplayMetrics dm = displayMetrics();	    
		return dm.heightPixels;
	}	
	
	/**
	 * The smaller pixel dimension, whichever way the device is held.
	 */
	public static int getSmallestWidth() {
		DisplayMetrics dm = displayMetrics();		
		return dm.widthPixels < dm.heightPixels ? dm.widthPixels : dm.heightPixels;
	}
	
	public static int getLargestWidth() {
		DisplayMetrics dm = displayMetrics();		
		return dm.widthPixels > dm.heightPixels ? dm.widthPixels : dm.heightPixels;	
	}
	
	public static int getAPILevel() {
		return android.os.Build.VERSION.SDK_INT;
	}
	
	/**
	 * Connected only when a ConnectivityManager exists and reports an active network that is
	 * connected; no network gives false.
	 */
	public static boolean isInternetConnected(Context c) {
		ConnectivityManager cm = (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm != null && 
				cm.getActiveNetworkInfo() != null && 
				cm.getActiveNetworkInfo().isConnected();
	}
	
	public static boolean isInternetConnected() {
		ConnectivityManager cm = (ConnectivityManager)AppKeys.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm != null && 
				cm.getActiveNetworkInfo() != null && 
				cm.getActiveNetworkInfo().isConnected();
	}
	
	public static boolean supportsCamera() {
		return AppKeys.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	/**
	 * From API 9 the Camera class reports the count; earlier levels report 1 if the camera feature
	 * is present, else 0.
	 */
	public static int getCameraCount() {
		int numCams;
		// Find the total number of cameras available
		if (getAPILevel() >= Build.VERSION_CODES.GINGERBREAD) {
			numCams = Camera.getNumberOfCameras();
		} else if (supportsCamera()){
			numCams = 1;
		} else {
			numCams = 0;
		}

		return numCams;
	}

	/**
	 * Reuses one CameraInfo for every index and stops at the first front-facing camera; a count of
	 * 0 returns false.
	 */
	public static boolean hasFrontFacingCamera() {
		boolean hasFrontFacingCam = false;

		// Look for a front facing camera
		Camera.CameraInfo camInfo = new Camera.CameraInfo();
		for ( int i = 0; i < getCameraCount(); i++ ) {
			Camera.getCameraInfo(i, camInfo );
			if ( camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ) {
				hasFrontFacingCam = true;
				break;
			}
		}
		return hasFrontFacingCam;
	}

	/**
	 * Same scan as hasFrontFacingCamera, matching back-facing cameras instead.
	 */
	public static boolean hasBackFacingCamera() {
		boolean hasBackFacingCam = false;

		// Look for a back facing camera
		Camera.CameraInfo camInfo = new Camera.CameraInfo();
		for ( int i = 0; i < getCameraCount(); i++ ) {
			Camera.getCameraInfo(i, camInfo );
			if ( camInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK ) {
				hasBackFacingCam = true;
				break;
			}
		}
		return hasBackFacingCam;
	}
	
	/**
	 * Resolution is checked only on the first call; later calls return the cached flag. The probe
	 * is an ACTION_SEND with the type string as written, and intent matching ignores the
	 * placeholder extras.
	 */
	public static boolean supportsSimpleEmail() {
		if ( mSupportsSimpleEmail == YES ) {
			return true;
		} else if ( mSupportsSimpleEmail == NO ) {
			return false;
		}
		
		Context context = AppKeys.getContext();
		
		Intent emailIntent =  new Intent(android.content.Intent.ACTION_SEND);
	    emailIntent.setType("plain/text");
	    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "dummy subject");
	    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"contact@mail.example"});
        String text = "random text";
	    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);

        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(emailIntent, 0);
        boolean supports;
        
        if ( resInfo.size() > 0 ) {
        	mSupportsSimpleEmail = YES;
            supports = true;
        } else {
        	mSupportsSimpleEmail = NO;
            supports = false;
        }
        
        return supports;	
	}
	
	/**
	 * Probes ACTION_SEND_MULTIPLE with two Uris for the same file in the app's external files
	 * directory. Only resolution is asked, so the file is never opened.
	 */
	public static boolean supportsEmailWithMultipleAttachments() {
		if ( mSupportsEmailWithMultipleAttachments == YES ) {
			return true;
		} else if ( mSupportsEmailWithMultipleAttachments == NO ) {
			return false;
		}
		
		Context context = AppKeys.getContext();
		
		Intent emailIntent =  new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
	    emailIntent.setType("plain/html");
	    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "random subject");
        String text = "random message<br>\n<br>\n";
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml( text ));
	
		File pictsDir = context.getExternalFilesDir(null);
		File fakeFile = new File( pictsDir, "makeup_attachment.jpg" );	

		ArrayList<Uri> uris = new ArrayList<Uri>(2);
		Uri uri1 = Uri.fromFile( fakeFile );
		uris.add(uri1);
		Uri uri2 = Uri.fromFile( fakeFile );
		uris.add(uri2);
	
	    emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(emailIntent, 0);
        boolean supports;
        
        if ( resInfo.size() > 0 ) {
        	mSupportsEmailWithMultipleAttachments = YES;
        	supports = true;
        } else {
        	mSupportsEmailWithMultipleAttachments = NO;
        	supports = false;
        }
        
        return supports;	
	}
	
	/**
	 * Probes a single-image ACTION_SEND of type image/jpeg; the result is cached like the other
	 * flags.
	 */
	public static boolean supportsSharingImage() {
		if ( mSupportsSharingImage == YES ) {
			return true;
		} else if ( mSupportsSharingImage == NO ) {
			return false;
		}
		
		Context context = AppKeys.getContext();
		
		Intent shareIntent =  new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("image/jpeg");
		
		File pictsDir = context.getExternalFilesDir(null);
		File fakeFile = new File( pictsDir, "file.jpg" );	
		Uri uri1 = Uri.fromFile( fakeFile );
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri1);

        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(shareIntent, 0);
        boolean supports;
        
        if ( resInfo.size() > 0 ) {
        	mSupportsSharingImage = YES;
        	supports = true;
        } else {
        	mSupportsSharingImage = NO;
        	supports = false;
        }
        
        return supports;	
	}
	
	// TODO: think of how to make caching of this thing possible
	public static boolean supportsIntent(Intent intent) {
		Context context = AppKeys.getContext();
		
		List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);
		return resInfo.size() > 0;	
	}
	
	// TODO: think of how to make caching of this thing possible
	public static int count(Intent intent) {
		Context context = AppKeys.getContext();
		
		List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);
		return resInfo.size();
	}

	/**
	 * Returns a share intent bound to the first known client found, or null. The MIME type comes
	 * from the file extension: jpg or jpeg gives image/jpeg, anything else image/ plus the
	 * extension, e.g. image/png.
	 */
	public static Intent getTwitterIntent(File image) {
		String[] twitterApps = {
				// package // name - purpose
				"com.twitter.android", // official
				"com.twidroid", // twidroid
				"com.handmark.tweetcaster", // Tweecaster
				"com.thedeck.android" // TweetDeck
		};
		
		Intent tweetIntent = new Intent(Intent.ACTION_SEND);

		String ext = FilePaths.getExtension( image.toString() );

		if (ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg")) {
			tweetIntent.setType("image/jpeg");
		} else {
			tweetIntent.setType("image/" + ext );
		}

		Uri uri = Uri.fromFile(image);
		tweetIntent.putExtra(Intent.EXTRA_STREAM, uri);

		// The array order sets priority, not the order of resolved activities, and prefix matching
		// also accepts packages whose names begin with a listed one. The labelled break leaves
		// both loops at the first match.
		outerloop:
		{
			Context ctx = AppKeys.getContext();
			PackageManager packageManager = ctx.getPackageManager();
			List<ResolveInfo> list = packageManager.queryIntentActivities(tweetIntent, 0);
			if (list == null) {
				return null;
			}
			for (int i = 0; i < twitterApps.length; i++) {
				for (ResolveInfo resolveInfo : list) {
					String p = resolveInfo.activityInfo.packageName;
					if (p != null && p.startsWith(twitterApps[i])) {
						tweetIntent.setPackage(p);
						break outerloop;
					}
				}
			}
		}

		// A package is set only inside the loop, so null here means no listed package resolved.
		if (tweetIntent.getPackage() == null) {
			// no known twitter app installed
			return null;
		}

		return tweetIntent;
	}
	
	/**
	 * Never returns null: a null query result becomes an empty list.
	 */
	public static List< ResolveInfo > resolveIntent(Intent intent) {
		Context ctx = AppKeys.getContext();
		PackageManager packageManager = ctx.getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);

		if (list == null) {
			list = new ArrayList<ResolveInfo>();
		}

		return list;
	}
	
	public static String getDeviceModel() {
		return android.os.Build.MODEL;
	}
	
	/**
	 * The dp sizes use densityDpi, and the precise figure is the x/y average from getPreciseDpi.
	 */
	public static void printScreenInfo() {
		int screenWidth = getScreenWidth();
		int screenHeight = getScreenHeight();
		
		double screenWidthDp = DeviceInfo.pixelsToDp( getScreenWidth() );
		double screenHeightDp = DeviceInfo.pixelsToDp( getScreenHeight() );
		
		String lineSep = System.getProperty("line.separator");
		
		DisplayMetrics dm = displayMetrics();

		Log.d(TAG, "Screen Size: " + screenWidth + " x " + screenHeight + " (pixels) " +
				screenWidthDp + " x " + screenHeightDp + " (dp)" + lineSep + 
				"Screen Density: estimate " + dm.densityDpi + " precise (may not be accurate) " + DeviceInfo.getPreciseDpi(dm) + System.getProperty("line.separator"));
	}
	
	/**
	 * When external storage is not mounted, both external sizes print as "-1bytes".
	 */
	public static void printMemoryInfo() {
		String memClass = "Memory Class: " + DeviceInfo.getMemoryClass() + " / Maximum Memory: " + DeviceInfo.getMaxMemory();

		String internal = "Internal Memory (Available/Total): " + formatSize(DeviceInfo.getAvailableInternalMemorySize() ) + " / " +
				formatSize(DeviceInfo.getTotalInternalMemorySize() );
		
		String external = "External Memory (Available/Total): " + formatSize(DeviceInfo.getAvailableExternalMemorySize() )
				+ " / " + formatSize(DeviceInfo.getTotalExternalMemorySize() );

		String lineSep = System.getProperty("line.separator");
			
		Log.d(TAG,	memClass + lineSep +
					internal + lineSep +
					external + lineSep);
	}
}
