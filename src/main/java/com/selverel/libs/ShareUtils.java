/*
 * Builds Android share and email intents for images and text and starts them from the given
 * activity. Bitmaps are first saved as JPEG into a temp file in the app's external files
 * directory, tracked by the static tempFile that onResume marks for deletion at VM exit. File
 * sharing derives a MIME type from the extension, attaches the file as a file Uri, and opens a
 * chooser unless the intent already names a package. Targeted sharing asks the package manager for
 * activities whose class names begin with a prefix and sends the intent straight to a match.
 */
package com.selverel.libs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.selverel.utils.AppKeys;
import com.selverel.utils.DeviceInfo;
import com.selverel.utils.FilePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class ShareUtils {

    private static final String TAG = null;
    
    /**
     * The last temp image written by a bitmap-based share; it stays set until onResume clears it.
     */
    static File tempFile = null;
    
	/**
	 * deleteOnExit only schedules deletion for when the VM exits, so the file stays readable after
	 * this call; the reference is dropped either way.
	 */
	public static void onResume() {
		if (tempFile != null) {
			tempFile.deleteOnExit();
		}
		tempFile = null;
	}
	
	@Deprecated
	public static void shareImage(Activity activity, Bitmap bmp) {
		Context context = AppKeys.getContext();
        FileOutputStream  out = null;
        try {
			File path = context.getExternalFilesDir(null);
			tempFile = File.createTempFile("share", ".jpg", path); //createTemp adds a number to prefix to create a unique number
			out = new FileOutputStream(tempFile);
			// Compresses as quality-80 JPEG. An IOException is logged and the share is abandoned;
			// an OutOfMemoryError closes the stream, shows a toast and also abandons it.
			bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
			
	        out.close();
			
		} catch (IOException e) {
			Log.d(TAG, e.getMessage());
			return;
		} catch (OutOfMemoryError e) {
			IOUtils.closeQuietly(out);
			Toast.makeText(activity, "Not enough memory", Toast.LENGTH_SHORT).show();
			return;
		}

        final android.content.Intent shareIntent = new android.content.Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(tempFile));
        
        // The model is only lowercased and logged; it does not change the intent.
        String model = DeviceInfo.getDeviceModel().toLowerCase();
        
        Log.d(TAG, "device model = [" + model + "]");
        
		Intent chooserIntent = Intent.createChooser(shareIntent, "Share");
		activity.startActivity(chooserIntent);
	}

	public static void shareImage(Activity activity, File file) {
		shareImage(activity, file, null);
	}
	
	/**
	 * Extensions jpg and jpeg, in any case, become image/jpeg, and any other extension becomes
	 * image/ plus that extension; png, for example, gives image/png.
	 */
	public static void shareImage(Activity activity, File file, Intent share) {
		if (share == null) {
			share = new Intent(android.content.Intent.ACTION_SEND);
		}
        String ext = FilePaths.getExtension(file.toString());
        
		if (ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg")) {
			share.setType("image/jpeg"); 
		} else {
			share.setType("image/" + ext); 
		}
        share.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(file));
               
        Intent chooserIntent = share;
        // An intent that already names a package is started directly; otherwise the user picks a
        // target from a chooser titled Share.
        if (share.getPackage() == null)
        	chooserIntent = Intent.createChooser(share, "Share");
        
        activity.startActivity(chooserIntent);
	}
	
	/**
	 * Sets only the MIME type; the caller must attach the file itself.
	 */
	public static void setImage(Intent share, File file) {
		String ext = FilePaths.getExtension(file.toString());
        
		if (ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg")) {
			share.setType("image/jpeg"); 
		} else {
			share.setType("image/" + ext); 
		}
	}
	
	/**
	 * Keeps a type already set on the passed intent. extras is read as key/value pairs, with each
	 * even entry cast to a String key, so it needs an even number of entries; for example,
	 * {EXTRA_TEXT, "hi"} adds one text extra.
	 */
	public static void shareImage(Activity activity, File file, Intent share,
			CharSequence... extras) {
		if (share == null) {
			share = new Intent(android.content.Intent.ACTION_SEND);
		}
		if (share.getType() == null) {
			String ext = FilePaths.getExtension(file.toString());

			if (ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg")) {
				share.setType("image/jpeg");
			} else {
				share.setType("image/" + ext);
			}
		}
		share.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(file));

		for (int i = 0; extras != null && i < extras.length; i += 2) {
			share.putExtra((String) extras[i], extras[i + 1]);
		}

		Intent chooserIntent = share;
		if (share.getPackage() == null)
			chooserIntent = Intent.createChooser(share, "Share");

		activity.startActivity(chooserIntent);
	}

	
	@Deprecated
	public static void shareEmail(Activity activity, Bitmap bmp, String subject, String message) {
        FileOutputStream  out = null;
        try {
        	File path = activity.getExternalFilesDir(null);
			tempFile = File.createTempFile("share", ".jpg", path); //createTemp adds a number to prefix to create a unique number
			out = new FileOutputStream(tempFile);
			bmp.compress(Bitmap.CompressFormat.JPEG, 80,out);
			
	        out.close();
			
		} catch (IOException e) {
			Log.d(TAG, e.getMessage());
			return;
		} catch (OutOfMemoryError e) {
			IOUtils.closeQuietly(out);
			Toast.makeText(activity, "Not enough memory", Toast.LENGTH_SHORT).show();
			return;
		}
		shareEmail(activity, tempFile, subject, message);
        // includes a file into the email
	}
	
	public static void shareEmail(Activity activity, File file, String subject, String message) {
		ArrayList<File> files = new ArrayList<File>();
		files.add(file);
		shareEmail(activity, files, subject, message);
	}
	
	/**
	 * ACTION_SEND_MULTIPLE lets any number of files go into EXTRA_STREAM as a list of file Uris;
	 * the message is parsed as HTML before becoming the body text.
	 */
	public static void shareEmail(Activity activity, ArrayList<File> files, String subject, String message) {
		// sends message through an email app
        final android.content.Intent emailIntent =
			new android.content.Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        
        emailIntent.setType("plain/html");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,subject);


		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
				Html.fromHtml(message));

		ArrayList<Uri> uris = new ArrayList<Uri>(files.size());
		for (File file : files) {

			Uri uri = Uri.fromFile(file);
			uris.add(uri);
		}

		emailIntent.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, uris);

		activity.startActivity(emailIntent);
        // this line would start the email app in android
	}
	
	/**
	 * Text-only variant using ACTION_SEND with no attachment; the text is parsed as HTML.
	 */
	public static void shareEmail(Activity activity, String subject, String text) {
		// sends message through an email app
        final android.content.Intent emailIntent = new android.content.Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("plain/html");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,subject);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(text));
		activity.startActivity(emailIntent);
        // this line would start the email app in android
	}
	
	/**
	 * Probes with a dummy image/jpeg send intent and reports whether any default-capable
	 * activity's class name, not its package name, starts with the prefix.
	 */
	public static boolean supportShareWithApplication(String startsWithName) {
		android.content.Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND); 
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "abc"); 
        shareIntent.setType("image/jpeg");
		List<ResolveInfo> allInfo = AppKeys.getContext().getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo info: allInfo) {
			if (info.activityInfo.name.startsWith(startsWithName)) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean supportTwitter() {
		return supportShareWithApplication("com.twitter");
	}

	public static boolean supportFacebook() {
		return supportShareWithApplication("com.facebook");
	}
	
	public static boolean supportInstagram() {
		return supportShareWithApplication("com.instagram");
	}
	
	public static boolean supportPinterest() {
		return supportShareWithApplication("com.pinterest");
	}
	
	/**
	 * text is either a single value sent as EXTRA_TEXT or key/value pairs, and any other odd
	 * length throws. For example, {EXTRA_SUBJECT, "s", EXTRA_TEXT, "t"} adds two extras.
	 */
	public static boolean shareWithApplication(Activity activity, String startsWithName, 
			File imagePath, CharSequence... text) {
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		if (text != null && text.length > 0) {
			if (text.length == 1) {
				shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text[0]);
			} else if (text.length % 2 == 0) {
				for (int i = 0; i < text.length; i += 2) {
					shareIntent.putExtra((String) text[i], text[i + 1]);
				}
			} else {
				throw (new RuntimeException("CharSequence array size must be multiple of 2"));
			}
			shareIntent.setType("text/plain");
		}
		// An existing image file replaces the text/plain type with an image type taken from its
		// extension.
		if (imagePath != null && imagePath.isFile()) {
			shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(imagePath));
			String ext = FilePaths.getExtension(imagePath.toString());
			if (ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg")) {
				shareIntent.setType("image/jpeg"); 
			} else {
				shareIntent.setType("image/" + ext); 
			}
		}

		boolean supported = false;
		
		// A null or empty prefix skips the lookup and starts the implicit intent as built.
		if (TextUtils.isEmpty(startsWithName))
			supported = true;
		else {
			List<ResolveInfo> allInfo = AppKeys.getContext().getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);

			// Each match overwrites the target component, so the last matching activity in query
			// order is the one started.
			for (ResolveInfo info: allInfo) {
				if (info.activityInfo.name.startsWith(startsWithName)) {
					shareIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
					supported = true;
				}
			}
		}
	
		if (supported) {
			activity.startActivity(shareIntent);

			return true;
		} else {
			Log.e(TAG, "Could not find share-able application with keyword " + startsWithName);
		}
		return false;
	}
	
	public static void shareTwitter(Activity activity, File image, CharSequence... text) {
		shareWithApplication(activity, "com.twitter", image, text);
	}
	
	public static void shareFacebook(Activity activity, File image, CharSequence... text) {
		// Tries activities whose names start with com.facebook.katana first, then falls back to
		// the wider com.facebook prefix.
		boolean success = shareWithApplication(activity, "com.facebook.katana", image, text);
		if (!success)
			shareWithApplication(activity, "com.facebook", image, text);
	}
	
	public static void shareInstagram(Activity activity, File image, CharSequence... text) {
		shareWithApplication(activity, "com.instagram", image, text);
	}
	
	public static void sharePinterest(Activity activity, File image, CharSequence... text) {
		shareWithApplication(activity, "com.pinterest", image, text);
	}
}
