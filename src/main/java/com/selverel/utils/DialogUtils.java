/*
 * Builds and shows Android alert dialogs and toasts, with each public entry asserting through
 * ThreadUtils that it runs on the UI thread. The showOk overloads give one "Ok" button that only
 * dismisses. The showAlert overloads wire the positive button to the caller's listener and add an
 * optional negative button that only dismisses. Toasts use the context from AppKeys rather than a
 * caller's, and askExit builds its confirmation on showAlert.
 */
package com.selverel.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.selverel.libs.utils.ThreadUtils;

public class DialogUtils {

	/**
	 * Returns the dialog already shown, so callers can keep it to dismiss later.
	 */
	public static AlertDialog showOk(Context context, CharSequence message) {
		ThreadUtils.assertOnUIThread();
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setMessage(message);
		alert.setPositiveButton("Ok", null);

		return alert.show();
	}

	public static AlertDialog showOk(Context context, CharSequence title, CharSequence message) {
		ThreadUtils.assertOnUIThread();
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setPositiveButton("Ok", null);

		return alert.show();
	}

	public static AlertDialog showOk(Context context, int titleId, int messageId) {
		ThreadUtils.assertOnUIThread();
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(titleId);
		alert.setMessage(messageId);
		alert.setPositiveButton("Ok", null);

		return alert.show();
	}

	public static AlertDialog showAlert(Context context,
			CharSequence message,
			CharSequence positiveButton,
			CharSequence negButton,
			DialogInterface.OnClickListener onClick) {
		ThreadUtils.assertOnUIThread();
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setMessage(message);
		alert.setPositiveButton(positiveButton, onClick);

		// A null negButton leaves a one-button dialog.
		if ( negButton != null ) {
			alert.setNegativeButton(negButton, null);
		}

		return alert.show();
	}
	
	public static AlertDialog showAlert(Context context,
			int messageId,
			int yesId,
			int noId,
			DialogInterface.OnClickListener onClick) {
		ThreadUtils.assertOnUIThread();
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setMessage(messageId);
		alert.setPositiveButton(yesId, onClick);
		
		// Zero serves as "no resource id" here, so passing 0 drops the negative button.
		if ( noId != 0 ) {
			alert.setNegativeButton(noId, null);
		}
		
		return alert.show();
	}
	
	public static void makeToast( CharSequence message ) {
		ThreadUtils.assertOnUIThread();
		// Picks duration by length: a 31-character message gets LENGTH_LONG, a 30-character one
		// LENGTH_SHORT.
		makeToast(message, message.length() > 30);
	}
	
	public static void makeToast( int messageId ) {
		// No assertion here because makeToast(message) asserts before showing.
		String message = AppKeys.getContext().getString(messageId);
		makeToast(message);
	}
	
	public static void makeToast( CharSequence message, boolean longLength ) {
		ThreadUtils.assertOnUIThread();
		int length = longLength ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
    	Toast.makeText(AppKeys.getContext(), message, length ).show();
	}
	
	public static void askExit(final Activity activity) {
		ThreadUtils.assertOnUIThread();
		// Only the yes button finishes the activity; the no button just closes the dialog.
		DialogUtils.showAlert(activity, 
				R.string.dialog_exit_app_message,
				R.string.dialog_exit_app_yes,
				R.string.dialog_exit_app_no,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				});
	} 
}
