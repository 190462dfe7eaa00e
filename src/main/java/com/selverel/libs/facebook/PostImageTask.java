/*
 * Uploads one bitmap, or an image file decoded into a bitmap, to the active Facebook session's
 * photos with an optional caption, behind a cancelable progress dialog. doInBackground records the
 * outcome in the failed and retry flags. onPostExecute dismisses the dialog, drops the image
 * references and shows a failure toast when failed is still set. The success toast is posted from
 * the background thread through the activity.
 */
package com.selverel.libs.facebook;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.android.Facebook;
import com.selverel.libs.utils.BitmapUtils;
import com.selverel.utils.DeviceInfo;
import com.selverel.utils.DialogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class PostImageTask extends AsyncTask<Void, Void, Void>
{
	static final String TAG = PostImageTask.class.getSimpleName();
	
	//you must supply one of these two photos
	public Bitmap postBitmap = null;
	/**
	 * Used only when postBitmap is null. The constructor takes only a bitmap, so this field must
	 * be set directly.
	 */
	public File postImageFile = null;
	public Facebook.DialogListener retryObject = null;
	public Activity c;
	
	boolean retry = false;
	/**
	 * Starts true and is cleared only after a successful upload or when the session is not open.
	 * An error response, an out-of-memory error or an unreadable file leaves it set.
	 */
	boolean failed = true;
	String caption;
	
	ProgressDialog diag;
	
	public PostImageTask(Bitmap bmp, Activity activity, String caption)
	{
		super();
		
		postBitmap = bmp;
		c = activity;
		this.caption = caption;
	}
	
	@Override
	protected Void doInBackground(Void... paramsDontUse)
	{
		// A closed session ends the task with retry set and failed cleared, so no failure toast is
		// shown.
		if (!Session.getActiveSession().isOpened())
		{
			retry = true;
			failed = false;
			return null;
		}
		else
		{
			retry = false;
		}
		
		Log.d(TAG, "entered do in Background");

		try
		{
			// A supplied bitmap takes priority over the file. BitmapUtils.decode can throw the
			// IOException caught below.
			Bitmap bitmap = (postBitmap != null) ? postBitmap : BitmapUtils.decode(postImageFile, Bitmap.Config.ARGB_8888, false, -1);
			Request request = Request.newUploadPhotoRequest(Session.getActiveSession(), bitmap, null);
			if(!TextUtils.isEmpty(caption))
			{
				// The caption is sent as the "name" parameter of the upload request.
				request.getParameters().putString("name", caption);
				Log.w(TAG, "Added caption to facebook photo post. Make sure the caption is user made or else we will get banned.");
			}

			Response response = request.executeAndWait();

			if (response.getError() != null)
			{
				retry = true;
				return null;
			}
			else
			{
				// Toasts must be shown on the UI thread, so the success message is posted through
				// runOnUiThread.
				c.runOnUiThread(new Runnable(){
					public void run()
					{
						Toast.makeText(c, c.getString(R.string.image_posted_to_facebook), Toast.LENGTH_SHORT).show();
					}
				});
			}
			
			failed = false;
		}
		catch (OutOfMemoryError e)
		{
			Log.d(TAG, "Ran out of memory");
		}
		catch (IOException e)
		{
			// the image file could not be read: failed stays set
		}
		return null;
	}

	/**
	 * Returns the image as bytes: either the bitmap compressed to PNG, or the file read into an
	 * array sized to its length. It returns null when offline or on an I/O or memory error. PNG is
	 * lossless, so the quality value of 100 has no effect.
	 */
	private byte[] getByteArray()
	{
		try
		{
			if (!DeviceInfo.isInternetConnected(c))
			{
				return null;
			}

			byte[] data = null;

			if (postBitmap != null)
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				postBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
				data = baos.toByteArray();

				baos.close();
			}
			else
			{
				data = new byte[(int) postImageFile.length()];

				FileInputStream fis = new FileInputStream(postImageFile);
				fis.read(data);
				fis.close();
			}

			return data;
		}
		catch (IOException e)
		{
			Log.d("PIT", e.getMessage());
		}
		catch(OutOfMemoryError memErr)
		{
			DialogUtils.makeToast("Failed to post to facebook, not enough memory");
		}
		return null;
	}

	protected void onPreExecute()
	{
		diag = new ProgressDialog(c);
		diag.setMessage("uploading to facebook");
		
		diag.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				// A cancel makes onCancelled run instead of onPostExecute, so a cancelled upload
				// shows no failure toast.
				cancel(true);
			}
		});
		diag.show();
		
		retry = false;
	}
	
	@Override
	protected void onCancelled()
	{
		if (diag!=null)
		{
			diag.dismiss();
		}
		
		diag = null;
	}
	
	protected void onPostExecute(Void params)
	{
		Log.i("postexec", "postexec");
		if (diag!=null)
		{
			diag.dismiss();
		}
		
		// Clearing the image references lets the bitmap be garbage-collected even if the task
		// object is kept.
		diag = null;
		postBitmap = null;
		postImageFile = null;
		
		if (failed)
		{
			Toast.makeText(c, R.string.facebook_upload_fail, Toast.LENGTH_SHORT).show();
		}
		
		if (retry)
		{
		}
	}
}
