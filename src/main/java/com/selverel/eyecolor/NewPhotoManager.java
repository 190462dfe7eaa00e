/*
 * Gets a photo from one of several sources (saved user photos, built-in model images, the gallery,
 * the camera or a Facebook picker), decodes it into a Bitmap within a memory budget, and reports
 * the result to a Delegate. askNewPhotoOption shows a dialog, and the chosen start method launches
 * an external activity and sets mGettingPhoto. The result comes back through onSignal into
 * onActivityResult, which routes by request code to decodeFileForModel, decodeFileForBitmap, the
 * camera helper or GalleryUtils, which calls back OnFileObtained. Static helpers save a user photo
 * as a PNG plus a matching ".dat" model data file under the user_photos directory, and
 * loadModelData reads that data back.
 */
package com.selverel.eyecolor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.selverel.eyecolor.activity.PhotoPickerActivity;
import com.selverel.eyecolor.base.R;
import com.selverel.eyecolor.data.ModelData;
import com.selverel.eyecolor.utils.DialogOptions;
import com.selverel.eyecolor.utils.FlurryTracking;
import com.selverel.eyecolor.utils.MemoryManager;
import com.selverel.libs.PhoneCameraHelper;
import com.selverel.libs.RequestCodes;
import com.selverel.libs.facebook.FacebookHelper;
import com.selverel.libs.signal.SignalManager;
import com.selverel.libs.utils.BitmapUtils;
import com.selverel.utils.AppKeys;
import com.selverel.utils.DeviceInfo;
import com.selverel.utils.DialogUtils;
import com.selverel.utils.FilePaths;
import com.selverel.utils.GalleryUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.acra.ACRA;
import org.apache.commons.io.IOUtils;

public class NewPhotoManager implements SignalManager.SignalListener,
		GalleryUtils.OnFileObtainedListener {

	private static final String TAG = NewPhotoManager.class.getSimpleName();

	/**
	 * Subfolder of the default save directory that holds each saved user photo and its ".dat" data
	 * file.
	 */
	private static final String SAVE_DIRECTORY = "user_photos";
	/**
	 * Prefix passed to getNextAvailableFilename when naming saved user photos.
	 */
	private static final String KEYWORD_MODEL = "model";

	/**
	 * Creates the folder with mkdir, which makes one level only, so the parent must already exist.
	 * Returns null when the path is still not a directory afterwards, for example when creation
	 * failed or a plain file has that name, so callers must check for null.
	 */
	public static File getSaveDirectory() {

		File saveDirectory = FilePaths.getDefaultSaveDirectory();
		saveDirectory = new File(saveDirectory, SAVE_DIRECTORY);
		if (!saveDirectory.exists()) {
			saveDirectory.mkdir();
		}
		if (!saveDirectory.isDirectory()) {
			saveDirectory = null;
		}
		return saveDirectory;
	}

	/**
	 * Receives the outcome of each photo request: either a decoded bitmap or a call to
	 * onBadPhotoSelected after a failed or cancelled request.
	 */
	public static interface Delegate {

		public void onBadPhotoSelected(NewPhotoManager newPhotoManager);

		/**
		 * 
		 * @param newPhotoManager
		 * @param bmp
		 * @param isDemo
		 *            Whether this photo is one of the standard model photos
		 */
		public void onBitmapSelected(NewPhotoManager newPhotoManager,
				Bitmap bmp, boolean isDemo, String filePath);

	}

	// request codes
	private final int PICK_MODEL = RequestCodes.nextCode(this, 0);
	/**
	 * Both codes come from RequestCodes.nextCode with this instance and indices 0 and 1.
	 * onActivityResult compares incoming codes against them, so the result must reach the same
	 * instance that started the request.
	 */
	private final int PICK_MYPHOTO = RequestCodes.nextCode(this, 1);

	private Delegate delegate;
	/**
	 * A weak reference lets the activity be collected while this manager lives on; getActivity
	 * then returns null.
	 */
	WeakReference<Activity> mActivityRef;
	/**
	 * Created by startCamera, recreated in onActivityResult if absent, and cleared once the camera
	 * result has been read.
	 */
	PhoneCameraHelper mPhoneCamera;
	boolean mEnableAdjust;
	/**
	 * True while an external picker or camera activity has been launched; onActivityResult clears
	 * it before anything else.
	 */
	boolean mGettingPhoto;

	public NewPhotoManager(Activity activity, Delegate delegate) {
		if (activity == null) {
			throw new NullPointerException("activity cannot be null.");
		}
		if (delegate == null) {
			throw new NullPointerException("delegate cannot be null.");
		}
		mActivityRef = new WeakReference<Activity>(activity);
		this.delegate = delegate;
		mEnableAdjust = true;
		mGettingPhoto = false;

	}

	private Activity getActivity() {
		return mActivityRef == null ? null : mActivityRef.get();
	}

	/**
	 * Display dialog showing options for obtaining a new photo. Most callers
	 * will want this method to be called instead of calling [start*]methods
	 * directly.
	 */
	public void askNewPhotoOption() {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The list is built per call, so an index can map to different options; onClick therefore
		// compares the label string instead of the index.
		final ArrayList<String> arrayBuilder = new ArrayList<String>();
		// "My photo" is offered only when the save directory already holds at least one image
		// file.
		if (containsUserPhoto()) {
			arrayBuilder.add(DialogOptions.myPhoto());
		}
		Log.d(TAG, "CONTAINS? " + containsUserPhoto());
		arrayBuilder.add(DialogOptions.model());
		arrayBuilder.add(DialogOptions.gallery());
		arrayBuilder.add(DialogOptions.camera());
		// The Facebook option is left out when the app store setting is Samsung.
		if (AppKeys.getShared().appStore != AppKeys.AppStore.Samsung) {
			arrayBuilder.add(DialogOptions.facebook());
		}
		// Cancel has no branch in onClick, so picking it only reaches the tracking call.
		arrayBuilder.add(DialogOptions.cancel());
		final String[] items = arrayBuilder.toArray(new String[arrayBuilder
				.size()]);

		builder.setTitle(R.string.dialog_new_photo_title).setItems(items,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String whichStr = items[which];
						if (whichStr.equals(DialogOptions.myPhoto())) {
							startMyPhoto();
						} else if (whichStr.equals(DialogOptions.model())) {
							startModel();
						} else if (whichStr.equals(DialogOptions.gallery())) {
							startGallery();
						} else if (whichStr.equals(DialogOptions.camera())) {
							startCamera();
						} else if (whichStr.equals(DialogOptions.facebook())) {
							startFacebook();
						}

						// This runs for every choice, Cancel included.
						FlurryTracking.newPhotoOptionSelected(whichStr);
					}
				});

		builder.show();
	}

	/**
	 * A null result from listFiles, for example on an I/O error, counts as no photo.
	 */
	private boolean containsUserPhoto() {
		boolean found = false;
		File saveDirectory = getSaveDirectory();
		if (saveDirectory == null) {
			Log.d(TAG, "Could not find a valid save directory");
		} else {
			File[] files = saveDirectory.listFiles(new FilePaths.ImageFilter());
			found = files != null && files.length != 0;
		}
		return found;
	}

	public boolean isGettingPhoto() {
		return mGettingPhoto;
	}

	/**
	 * Returns true if the given filepath is only accessible via the internet,
	 * i.e. http://, https:// and ftp:// files. Returns false if the file is
	 * local on the device.
	 */
	public static boolean isInternetRequired(String filePath) {
		// This is a substring test anywhere in the path, not a prefix test, and filePath must not
		// be null.
		return filePath.contains("http://") || filePath.contains("https://")
				|| filePath.contains("ftp://");
	}

	/**
	 * Used for gallery and Facebook results. A null path shows a bad-photo dialog, and a remote
	 * path while offline shows a need-internet dialog. Either way, and on any decode failure, the
	 * delegate then gets onBadPhotoSelected.
	 */
	private void decodeFileForBitmap(String filePath) {
		if (filePath == null) {
			DialogUtils.showOk(getActivity(), R.string.dialogok_bad_photo_title,
					R.string.dialogok_bad_photo_message);
			handleBadPhotoSelected();
		} else if (isInternetRequired(filePath)
				&& !DeviceInfo.isInternetConnected()) {
			DialogUtils.showOk(getActivity(),
					R.string.dialogok_needinternet_photo_title,
					R.string.dialogok_needinternet_photo_message);
			handleBadPhotoSelected();
		} else {
			Bitmap selectedBitmap = null;
			try {
				// Decoding is capped at MemoryManager's pixel count for a photo. If any catch
				// below runs, selectedBitmap stays null, so the user sees a dialog and the
				// delegate also gets onBadPhotoSelected.
				selectedBitmap = PhoneCameraHelper.decodeFileForIP(filePath,
						MemoryManager.getPixelCountForPhoto());
			} catch (FileNotFoundException e) {
				DialogUtils.showOk(getActivity(), R.string.dialogok_bad_photo_title,
						R.string.dialogok_bad_photo_message);
				reportHandledSilentException(e);
			} catch (IOException e) {
				DialogUtils.showOk(getActivity(), R.string.dialogok_bad_photo_title,
						R.string.dialogok_bad_photo_message);
				reportHandledSilentException(e);
			} catch (OutOfMemoryError e) {
				DialogUtils.showOk(getActivity(), R.string.dialogok_nomem_photo_title,
						R.string.dialogok_nomem_photo_message);
				reportHandledSilentException(e);
				// The memory budget is lowered so later decodes ask for fewer pixels.
				MemoryManager.reduceForLowMemory();
				MemoryManager.onOutOfMemoryDetected(true);
			}
			if (selectedBitmap == null) {
				handleBadPhotoSelected();
			} else {
				// Photos from the gallery, camera or Facebook are passed with isDemo false and no
				// file path.
				delegate.onBitmapSelected(this, selectedBitmap, false, null);
			}
		}
	}

	/**
	 * Used for built-in models and saved user photos. It decodes at the full pixel budget, and on
	 * OutOfMemoryError lowers the budget and retries once.
	 */
	private void decodeFileForModel(String filePath) {

		// decode model bitmap

		boolean mayThrowOutOfMemory = filePath.startsWith("asset://");
		Bitmap modelBmp = null;
		int maxPixels = MemoryManager.getPixelCountForPhoto();
		try {
			modelBmp = BitmapUtils.decode(filePath, Bitmap.Config.ARGB_8888,
					false, maxPixels);
		} catch (IOException e) {
			modelBmp = null;
		} catch (OutOfMemoryError e) {
			modelBmp = null;
			MemoryManager.reduceForLowMemory();
			MemoryManager.onOutOfMemoryDetected(true);
			// just reduce image size now and try again automatically
			int sampleScale = BitmapUtils.getSampleScale(filePath, maxPixels);
			if (sampleScale < 0) {
				// warning: this is not memory safe. May throw second
				// OutOfMemoryError.
				sampleScale = MemoryManager.getPixelCountForPhoto();
			} else {
				sampleScale *= -2;
			}

			try {
				modelBmp = BitmapUtils.decode(filePath,
						Bitmap.Config.ARGB_8888, false, sampleScale);
			} catch (IOException e1) {
				modelBmp = null;
			} catch (OutOfMemoryError e1) {
				modelBmp = null;
				MemoryManager.onOutOfMemoryDetected(true);
				// For a saved user photo, a second OutOfMemoryError is not rethrown; it falls
				// through to handleBadPhotoSelected below.
				if (mayThrowOutOfMemory) {
					String msg = "MDFC - Device out of memory. Failed to decode model image."
							+ filePath + " " + MemoryManager.getMemoryInfo();
					throw new OutOfMemoryError(msg);
				}
			}
		}
		if (modelBmp == null) {
			if (mayThrowOutOfMemory) { // built-in model should always work
				throw new RuntimeException("Could not load model image: "
						+ filePath);
			} else {
				handleBadPhotoSelected();
			}
		} else {
			// isDemo is true for both built-in models and saved user photos. The source path is
			// passed so the caller can load the matching model data.
			delegate.onBitmapSelected(this, modelBmp, true, filePath);
		}
	}

	public void enableAdjust(boolean value) {
		mEnableAdjust = value;
	}

	/**
	 * Handles results of the photo picker, camera, gallery and facebook
	 * requests started by this class. Invoked through the "onActivityResult"
	 * signal.
	 */
	void onActivityResult(int requestCode, int resultCode, Intent data) {
		mGettingPhoto = false;
		// Set when the request code is one this class issued. A non-OK result (such as a cancel)
		// or a failed camera read then falls through to handleBadPhotoSelected at the end;
		// unrelated request codes are ignored.
		boolean handleRequestError = false;
		if (requestCode == PICK_MODEL || requestCode == PICK_MYPHOTO) {
			handleRequestError = true;
			Log.d(TAG, "Request code is for model or MyPhoto.");
			if (resultCode == Activity.RESULT_OK) {
				// The "selected_file" extra comes from PhotoPickerActivity. Both model and
				// my-photo picks decode through decodeFileForModel.
				String filePath = data.getStringExtra("selected_file");
				decodeFileForModel(filePath);
				return;
			}
		}
		if (requestCode == PhoneCameraHelper.getRequestCode(this)) {
			handleRequestError = true;
			Log.d(TAG, "Request code is for camera.");
			if (resultCode == Activity.RESULT_OK) {
				if (mPhoneCamera == null) {
					mPhoneCamera = new PhoneCameraHelper(this);
				}
				Bitmap selectedBitmap = mPhoneCamera.getBitmap(getActivity(),
						requestCode, resultCode, data);
				mPhoneCamera = null;
				if (selectedBitmap != null) {
					delegate.onBitmapSelected(this, selectedBitmap, false, null);
					return;
				} else {
					// After this dialog the method still reaches handleBadPhotoSelected, since
					// handleRequestError is set.
					DialogUtils.showOk(getActivity(),
							R.string.dialogok_camera_fail_title,
							R.string.dialogok_camera_fail_message);
				}
			}
		}
		if (requestCode == GalleryUtils.getRequestCode(getActivity(), this)) {
			handleRequestError = true;
			Log.d(TAG, "Request code is for gallery.");
			if (resultCode == Activity.RESULT_OK) {
				// Passing this as the listener sends the resolved file path back through
				// OnFileObtained and then to decodeFileForBitmap.
				GalleryUtils gallery = new GalleryUtils(getActivity(), this);
				gallery.start(requestCode, resultCode, data, this, false);
				return;
			}
		}
		if (requestCode == FacebookHelper.REQUEST_PHOTO_PICKER) {
			handleRequestError = true;
			Log.d(TAG, "Request code is for facebook.");
			if (resultCode == Activity.RESULT_OK) {
				// The picker returns the picture location as the data string. It may be a remote
				// URL, which decodeFileForBitmap checks against connectivity.
				String filePath = data.getDataString();
				decodeFileForBitmap(filePath);
				return;
			}
		}

		if (handleRequestError) {
			handleBadPhotoSelected();
		}
	}

	private void handleBadPhotoSelected() {
		delegate.onBadPhotoSelected(this);
	}

	/**
	 * Fills resultModelData for a photo path. Built-in models read one entry from the bundled
	 * plist; saved user photos read the sibling ".dat" file. Both are then scaled to the bitmap.
	 */
	public static void loadModelData(String filePath,
			ModelData resultModelData) {

		boolean preloadedImage = filePath.startsWith("asset://");
		String dataFilePath = FilePaths.removeExtension(filePath);

		if (preloadedImage) {
			Log.d(TAG, "load data for SelveRel model");
			// The model index is the last run of digits. For a path ending in model0, non-digit
			// runs become spaces, giving " 0"; split yields "" and "0", so the index is 0. A path
			// with no digits leaves an empty last element, and parseInt throws
			// NumberFormatException.
			String[] comps = dataFilePath.replaceAll("[^0-9]+", " ").split(" ");
			int modelIndex = Integer.parseInt(comps[comps.length - 1]);
			resultModelData.loadFromPlist("asset://Models/Models.plist",
					modelIndex);
			// Built-in model data has no name and is marked not to be saved back.
			resultModelData.setDataName(null);
			resultModelData.setSaveData(false);
		} else {
			// Not a MFDC photo: saved user photo
			Log.d(TAG, "load data for user model");
			// This is the file saveModelDataOnly writes, with the same base name as the photo.
			dataFilePath += ".dat";

			boolean success = false;
			FileInputStream inStream = null;
			try {
				inStream = new FileInputStream(dataFilePath);
				DataInputStream dataStream = new DataInputStream(inStream);
				resultModelData.loadFromStream(dataStream);

				// The name stored is the base name without extension, the same value saveUserPhoto
				// returns.
				String saveName = FilePaths.getBaseName(dataFilePath);
				saveName = FilePaths.removeExtension(saveName);
				resultModelData.setDataName(saveName);
				resultModelData.setSaveData(true);

				success = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				IOUtils.closeQuietly(inStream);
			}
			// Any failure to open or read the data file surfaces to the caller as an unchecked
			// RuntimeException.
			if (!success) {
				throw new RuntimeException("Failed to load facepoints. "
						+ dataFilePath);
			}

		}

		resultModelData.scalePointsToBitmap();
	}

	public static void reportHandledSilentException(Throwable e) {
		// The "handled" key tags only this silent report and is removed right after, so later
		// reports are not tagged.
		ACRA.getErrorReporter().putCustomData("handled", "true");
		ACRA.getErrorReporter().handleSilentException(e);
		ACRA.getErrorReporter().removeCustomData("handled");
	}

	/**
	 * Saves the provided data to the photo library. Returns the filename used
	 * to save this photo.
	 * 
	 * @param bmp
	 * @param modelData
	 * @return the filename without the extension
	 */
	public static String saveUserPhoto(Bitmap bmp, ModelData modelData) {
		return saveUserPhoto(bmp, modelData, getSaveDirectory(), KEYWORD_MODEL);
	}

	/**
	 * Writes the PNG, then the ".dat" file under the same free base name. If either write fails,
	 * the PNG is deleted and null is returned, so a non-null result means both files were written.
	 * Invalid arguments or an empty keyword also return null.
	 */
	public static String saveUserPhoto(Bitmap bmp, ModelData modelData,
			File saveDirectory, String keyword) {
		String filename = null;
		boolean savedPhoto = true;
		if (bmp == null || modelData == null || saveDirectory == null
				|| !saveDirectory.isDirectory() || TextUtils.isEmpty(keyword)) {
			savedPhoto = false;
		} else {
			{
				filename = FilePaths.getNextAvailableFilename(saveDirectory,
						keyword);
				String galleryFilename = filename + ".png";
				File galleryFile = new File(saveDirectory, galleryFilename);
				savedPhoto = saveBitmap(bmp, galleryFile);
				if (!savedPhoto) {
					// save failed, so remove filename
					galleryFile.delete();
					filename = null;
				} else {
					// save data file too
					if (saveModelDataOnly(filename, modelData, saveDirectory) == false) {
						galleryFile.delete();
						filename = null;
					}
				}
			}
		}
		return filename;
	}

	public static boolean saveModelDataOnly(String filename,
			ModelData modelData) {
		return saveModelDataOnly(filename, modelData, getSaveDirectory());
	}

	/**
	 * Writes only the ".dat" file and refuses unless the matching ".png" already exists, so data
	 * never sits without its photo. On any failure the ".dat" file is deleted.
	 */
	public static boolean saveModelDataOnly(String filename, ModelData modelData,
			File saveDirectory) {
		boolean success = true;

		if (TextUtils.isEmpty(filename) || modelData == null
				|| saveDirectory == null || !saveDirectory.isDirectory()) {
			success = false;
		} else {
			String galleryFilename = filename + ".png";
			File galleryFile = new File(saveDirectory, galleryFilename);
			// save data file too
			String dataFilename = filename + ".dat";
			File dataFile = new File(saveDirectory, dataFilename);

			if (galleryFile.exists() == false) {
				// shouldn't save data without corresponding photo
				// delete .dat in case it already existed
				success = false;
				dataFile.delete();
			} else {
				success = true;
				FileOutputStream outStream = null;
				try {
					outStream = new FileOutputStream(dataFile);
					DataOutputStream dataStream = new DataOutputStream(
							outStream);
					modelData.saveToStream(dataStream);
					// Closing here lets a flush error raise IOException and mark failure;
					// closeQuietly in finally covers the exception paths.
					outStream.close();
				} catch (FileNotFoundException e) {
					success = false;
					e.printStackTrace();
				} catch (IOException e) {
					success = false;
					e.printStackTrace();
				} finally {
					IOUtils.closeQuietly(outStream);
				}
				if (success == false) {
					dataFile.delete(); // remove failed attempt
				}
			}
		}
		return success;
	}

	/**
	 * Returns false for null arguments, an open failure, or when compress reports failure. A
	 * partly written file is left in place; saveUserPhoto deletes it.
	 */
	public static boolean saveBitmap(Bitmap bmp, File galleryFile) {
		boolean success = true;

		if (bmp == null || galleryFile == null) {
			success = false;
		} else {

			FileOutputStream outStream = null;
			try {
				outStream = new FileOutputStream(galleryFile);
				// PNG is lossless, so the quality value 100 has no effect on output.
				success = bmp.compress(Bitmap.CompressFormat.PNG, 100, outStream);
				outStream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				success = false;
			} catch (IOException e) {
				e.printStackTrace();
				success = false;
			} finally {
				IOUtils.closeQuietly(outStream);
			}
		}
		return success;
	}

	void startCamera() {
		mPhoneCamera = new PhoneCameraHelper(this);
		// The flag takes takePhoto's return value, so it stays false if the camera could not be
		// launched.
		mGettingPhoto = mPhoneCamera.takePhoto(getActivity());
	}

	/**
	 * Decodes the first built-in model directly without a picker, so the delegate is called before
	 * this returns, and a failure throws because the path is an asset.
	 */
	public void startDefaultModel() {
		String model0FilePath = "asset://Models/model0.jpg";
		decodeFileForModel(model0FilePath);
	}

	/**
	 * Connectivity is checked before launching, and mGettingPhoto is set only when the picker is
	 * started.
	 */
	void startFacebook() {
		if (!DeviceInfo.isInternetConnected()) {
			DialogUtils.showOk(getActivity(), R.string.dialogok_nointernet_title,
					R.string.dialogok_nointernet_message);
		} else {
			FacebookHelper.getPicture(getActivity());
			mGettingPhoto = true;
		}
	}

	void startGallery() {
		GalleryUtils.startGalleryIntent(getActivity(), this);
		mGettingPhoto = true;
	}

	void startModel() {
		String relPath = "Models";
		Activity activity = getActivity();
		Intent intent = new Intent(activity, PhotoPickerActivity.class);
		// Model picks pass the relative "Models" folder with is_model_photos true; startMyPhoto
		// passes the absolute save directory with false.
		intent.putExtra("is_model_photos", true);
		intent.putExtra("input_directory", relPath);
		activity.startActivityForResult(intent, PICK_MODEL);
		mGettingPhoto = true;
	}

	void startMyPhoto() {
		File saveDirectory = getSaveDirectory();
		// Without a save directory nothing is launched and mGettingPhoto stays unchanged.
		if (saveDirectory == null) {
			Log.d(TAG, "Could not find a valid save directory");
		} else {
			Activity activity = getActivity();
			Intent intent = new Intent(activity, PhotoPickerActivity.class);
			intent.putExtra("is_model_photos", false);
			intent.putExtra("input_directory", saveDirectory.getPath());
			activity.startActivityForResult(intent, PICK_MYPHOTO);
			mGettingPhoto = true;
		}

	}

	@Override
	public void onSignal(Object caller, Comparable<?> theSignal, Object[] userInfo) {
		// Any other signal is ignored.
		if (theSignal.equals("onActivityResult")) {
			// params: request code, result code, intent
			final int requestCode = SignalManager.toInt(userInfo[0]);
			final int resultCode = SignalManager.toInt(userInfo[1]);
			final Intent data = Intent.class.cast(userInfo[2]);
			onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void OnFileObtained(String filePath) {
		decodeFileForBitmap(filePath);
	}

}
