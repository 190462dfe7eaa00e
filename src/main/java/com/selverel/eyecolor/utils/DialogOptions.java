/*
 * Supplies labels for dialog options. Each label is loaded lazily from string resources through
 * the context held by AppKeys and then cached in a static field. If a resource is missing, the
 * not-found exception is logged and an English fallback is cached in its place. Later calls return
 * the cached value for the life of the process, even if the device locale changes.
 */
package com.selverel.eyecolor.utils;

import android.content.res.Resources;
import android.util.Log;

import com.selverel.eyecolor.base.R;
import com.selverel.utils.AppKeys;

public class DialogOptions {
	
	static final String TAG = DialogOptions.class.getSimpleName();
	
	/**
	 * A null field means the label has not been loaded yet; after the first call it is never null
	 * again.
	 */
	private static String mMyPhoto = null;
	private static String mModel = null;
	private static String mGallery = null;
	private static String mCamera = null;
	private static String mFacebook = null;
	private static String mEmail = null;
	private static String mOther = null;	
	private static String mCancel = null;	
	
	public static String myPhoto() {
		if (mMyPhoto==null) {
			try {
				// Needs AppKeys to hold a context by the first call; no resource lookup is made
				// before then.
				mMyPhoto = AppKeys.getContext().getString(R.string.dialog_myphoto);
			}
			catch(Resources.NotFoundException e) {
				Log.d(TAG, "Could not find R.string.dialog_myphoto in res");
				// The fallback is cached as well, so a missing resource is logged only once, not
				// on every call.
				mMyPhoto = "My Photo";
			}
		}
		return mMyPhoto;
	}
	
	public static String model() {
		if (mModel==null) {
			try {
				mModel = AppKeys.getContext().getString(R.string.dialog_model);
			}
			catch(Resources.NotFoundException e) {
				Log.d(TAG, "Could not find R.string.dialog_model in res");
				mModel = "Model";
			}
		}
		return mModel;
	}
	
	public static String gallery() {
		if (mGallery==null) {
			try {
				// Same load-once pattern as myPhoto, with the gallery string and its fallback.
				mGallery = AppKeys.getContext().getString(R.string.dialog_gallery);
			}
			catch(Resources.NotFoundException e) {
				Log.d(TAG, "Could not find R.string.dialog_gallery in res");
				mGallery = "Gallery";
			}
		}
		return mGallery;
	}

	public static String camera() {
		if (mCamera==null) {
			try {
				mCamera = AppKeys.getContext().getString(R.string.dialog_camera);
			}
			catch(Resources.NotFoundException e) {
				Log.d(TAG, "Could not find R.string.dialog_camera in res");
				mCamera = "Camera";
			}
		}
		return mCamera;
	}
	
	public static String facebook() {
		if (mFacebook==null) {
			try {
				// Same load-once pattern; the fallback text is the plain service name.
				mFacebook = AppKeys.getContext().getString(R.string.dialog_facebook);
			}
			catch(Resources.NotFoundException e) {
				Log.d(TAG, "Could not find R.string.dialog_facebook in res");
				mFacebook = "Facebook";
			}
		}
		return mFacebook;	
	}
	
	public static String email() {
		if (mEmail==null) {
			try {
				mEmail = AppKeys.getContext().getString(R.string.dialog_email);
			}
			catch(Resources.NotFoundException e) {
				Log.d(TAG, "Could not find R.string.dialog_email in res");
				mEmail = "Email";
			}
		}
		return mEmail;
	}
	
	public static String other() {
		if (mOther==null) {
			try {
				mOther = AppKeys.getContext().getString(R.string.dialog_other);
			}
			catch(Resources.NotFoundException e) {
				Log.d(TAG, "Could not find R.string.dialog_other in res");
				// Fallback keeps the trailing ellipsis, matching a label that leads to more
				// choices.
				mOther = "Other...";
			}
		}
		return mOther;
	}
	
	public static String cancel() {
		if (mCancel==null) {
			try {
				// Last label with the same pattern; its fallback is the English word for
				// dismissing the dialog.
				mCancel = AppKeys.getContext().getString(R.string.dialog_cancel);
			}
			catch(Resources.NotFoundException e) {
				Log.d(TAG, "Could not find R.string.dialog_cancel in res");
				mCancel = "Cancel";
			}
		}
		return mCancel;
	}

}
