/*
 * Finds a Facebook user's profile album through the Graph API and loads that album's photos into
 * an array for a listener, while a cancelable progress dialog is shown. doInBackground calls
 * findProfileAlbum. That method requests userId/albums one page at a time, scans each page with
 * getProfileAlbum(JSONObject) and follows the "after" cursor through getNextRequest until it finds
 * a match or runs out of pages. With an album id, the task makes one albumId/photos request and
 * parses it with getPhotos(JSONObject) into the photos field. onPostExecute reports gotPhotos, and
 * onCancelled clears photos and reports canceled; both dismiss the dialog before calling the
 * listener.
 */
package com.selverel.libs.facebook;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphObjectList;
import com.selverel.libs.thread.BasicTask;
import com.selverel.libs.utils.ThreadUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

public class GetPhotosTaskRaw extends BasicTask<Void,Void>
{
	static final String TAG = GetPhotosTaskRaw.class.getSimpleName();
	
	public Activity activity;
	
	public String userId = null;
	/**
	 * Stays null until doInBackground parses a photo page. It is also null after a cancel, or when
	 * the album, the response or every entry fails to yield a photo.
	 */
	public PhotoPickerActivity.Photo[] photos = null;
	public StatusListener listener = null;
	
	/**
	 * Created in onPreExecute and set back to null by dismissDialog.
	 */
	Dialog dialog = null;
	
	public static interface StatusListener
	{
		public void gotPhotos(GetPhotosTaskRaw task);
		public void canceled(GetPhotosTaskRaw task); 
	}
	
	public GetPhotosTaskRaw(Activity act, String fbid, StatusListener listener)
	{
		activity = act;
		userId = fbid;
		this.listener = listener;
	}

	
	/**
	 * Returns the id of the first entry whose type equals "profile", ignoring case, or null. The
	 * three fields are reset for each entry and read in the order name, type, id. A missing name
	 * therefore leaves type null as well, and that entry is skipped.
	 */
	public String getProfileAlbum(GraphObjectList<GraphObject> objs)
	{
		String name, type, id = null;
		
		for (int i = 0; i < objs.size(); i++)
		{
			name = type = id = null;
			
			GraphObject obj = objs.get(i);
			JSONObject jobj = obj.getInnerJSONObject();
			
			try
			{
				name  = jobj.getString("name");
				type  = jobj.getString("type");
				id  = jobj.getString("id");
			}
			catch (JSONException e)
			{
			}
				
			if (name!=null && type!=null && type.equalsIgnoreCase("profile"))
			{
				return id;
			}
		}
		
		return null;
	}	
	
	/**
	 * Runs the same scan as the list form, but over the "data" array of a raw Graph response. A
	 * null response or a missing "data" key gives null, and an array item that is not an object is
	 * skipped.
	 */
	public String getProfileAlbum(JSONObject arr)
	{
		JSONArray data = null;
		
		if (arr==null)
		{
			return null;
		}
		
		try
		{
			data = arr.getJSONArray("data");
		}
		catch (JSONException e)
		{
		}
		
		if (data==null)
		{
			return null;
		}
		
		String name, type, id = null;
		
		for (int i = 0; i < data.length(); i++)
		{
			JSONObject obj = null;
			name = type = id = null;
			
			try
			{
				obj = data.getJSONObject(i);
			}
			catch (JSONException e)
			{				
				continue;
			}
			
			try
			{
				name  = obj.getString("name");
				type  = obj.getString("type");
				id  = obj.getString("id");
			}
			catch (JSONException e)
			{
			}
				
			if (name!=null && type!=null && type.equalsIgnoreCase("profile"))
			{
				return id;
			}
		}
		
		return null;
	}
	
	/**
	 * Keeps only entries that have both "source" (full image) and "picture" (thumbnail), packs
	 * them to the front and trims the array. Unlike the JSONObject form, it returns an empty array
	 * rather than null when no entry qualifies.
	 */
	public PhotoPickerActivity.Photo[] getPhotos(GraphObjectList<GraphObject> objs)
	{
		PhotoPickerActivity.Photo[] retList = new PhotoPickerActivity.Photo[objs.size()];
		int outi=0;
		
		for (int i = 0; i < objs.size(); i++)
		{
			GraphObject obj = objs.get(i);
			JSONObject jobj = obj.getInnerJSONObject();
			PhotoPickerActivity.Photo photo = new PhotoPickerActivity.Photo();
			
			try
			{			
				photo.fullImage  = jobj.getString("source");
				photo.thumb = jobj.getString("picture");
			}
			catch (JSONException e)
			{
				continue;
			}
					
			retList[outi] = photo;
			outi+=1;
		}
		
		return Arrays.copyOf(retList, outi);
	}
	
	/**
	 * Parses a photo page's "data" array into Photo objects and skips entries without "source" or
	 * "picture". Example: with three entries where the second lacks "picture", slots 0 and 1 are
	 * filled, outi ends at 2 and the returned copy has length 2.
	 */
	public PhotoPickerActivity.Photo[] getPhotos(JSONObject arr)
	{
		JSONArray data = null;
		
		if (arr==null)
		{
			return null;
		}	
		
		try
		{
			data = arr.getJSONArray("data");
		}
		catch (JSONException e)
		{
		}
		
		if (data==null)
		{
			return null;
		}
		
		PhotoPickerActivity.Photo[] retList = new PhotoPickerActivity.Photo[data.length()];
		int outi=0;
		
		for (int i = 0; i < data.length(); i++)
		{
			JSONObject obj = null;
			
			try
			{
				obj = data.getJSONObject(i);
			}
			catch (JSONException e)
			{				
				continue;
			}
			
			PhotoPickerActivity.Photo photo = new PhotoPickerActivity.Photo();
			
			try
			{			
				photo.fullImage  = obj.getString("source");
				photo.thumb = obj.getString("picture");
			}
			catch (JSONException e)
			{
				continue;
			}
					
			retList[outi] = photo;
			outi+=1;
		}	

		//if we couldn't parse a single photo
		if (outi==0)
		{
			return null;
		}
		
		return Arrays.copyOf(retList, outi);
	}
	
	/**
	 * Builds the request for the next albums page from paging.cursors.after. getJSONObject and
	 * getString throw rather than return null when a key is absent. A page without paging or
	 * cursor data therefore ends in the catch and returns null, which stops the loop in
	 * findProfileAlbum.
	 */
	public Request getNextRequest(JSONObject albums)
	{
		try
		{
			JSONObject paging = albums.getJSONObject("paging");
			
			if (paging==null)
			{
				return null;
			}
			
			JSONObject cursors = paging.getJSONObject("cursors");
			
			if (cursors==null)
			{
				return null;
			}
			
			String requestStr = userId + "/albums";
			Bundle params = new Bundle();
			
			// The cursor is the only parameter, so every page repeats the same userId/albums path.
			String next = cursors.getString("after");
			params.putString("after", next);

			Session session = Session.getActiveSession();
			Request request = new Request(session, requestStr);
			request.setParameters(params);
			
			return request;
		}
		catch (JSONException e)
		{
			return null;
		}
	}
	
	/**
	 * Walks the album pages until one holds the profile album. isCancelled is checked before and
	 * after each blocking executeAndWait, so a cancel stops further paging. A response without a
	 * graph object also ends the search with null.
	 */
	public String findProfileAlbum()
	{
		
		String request = userId + "/albums";
		Request fbRequest = new Request(Session.getActiveSession(), request);
		
		while (fbRequest!=null)
		{
			if (isCancelled())
			{
				return null;
			}
			
			Response response = fbRequest.executeAndWait();
			
			if (isCancelled())
			{
				return null;
			}
			
			GraphObject obj = response.getGraphObject();
			
			if (obj==null)
			{
				return null;
			}
			
			JSONObject album = obj.getInnerJSONObject();
			
			if (album==null)
			{
				return null;
			}
			
			String val = getProfileAlbum(album);
			
			if (val!=null)
			{
				return val;
			}
			
			fbRequest = getNextRequest(album);
		}
		
		return null;
	}	
	
	/**
	 * Requests only the first page of the album's photos; no further pages follow. If no album is
	 * found or the task is cancelled, photos stays null, and the listener treats that as having no
	 * photos.
	 */
	@Override
	protected Void doInBackground()
	{
		Log.d(TAG, "user id = " + userId);
		
		String albumId = findProfileAlbum();
		
		if (albumId != null && !isCancelled())
		{
			String request = albumId + "/photos";
			Request fbRequest = new Request(Session.getActiveSession(), request);

			Response response = fbRequest.executeAndWait();
			
			// A cancel during the blocking request leaves photos unset.
			if (isCancelled())
			{
				return null;
			}
			
			GraphObject obj = response.getGraphObject();
			
			if (obj != null)
			{
				photos = getPhotos(obj.getInnerJSONObject());
			}
		}
		return null;
	}
	
    @Override
    protected void onPreExecute()
    {
		dialog = new ProgressDialog(activity);
		// Cancelling the dialog, for example with the back key, cancels the task; the background
		// loops notice this through isCancelled.
		dialog.setCancelable(true);
		
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				cancel(true);
			}			
		});
		
		dialog.show();
    }
    
    @Override
    protected void onPostExecute(Void result) 
    {	
    	// The dialog is dismissed before the callback because the listener in PhotoPickerActivity
    	// may finish the activity that owns it.
    	dismissDialog();
    	
    	listener.gotPhotos(this);
    }
    
    @Override
    protected void onCancelled()
    {
		// The reset and the callback run inside a Runnable posted to ThreadUtils.getMainHandler()
		// rather than directly in onCancelled.
		ThreadUtils.getMainHandler().post(new Runnable()
		{	
			@Override
			public void run()
			{
				photos = null;
				dismissDialog();	
				listener.canceled(GetPhotosTaskRaw.this);
			}
		});
    }
    
    /**
     * Can be called repeatedly: the null check and the reset make every later call do nothing.
     */
    public void dismissDialog()
    {
    	if (dialog!=null)
    	{
    		dialog.dismiss();
    		dialog = null;
    	}
    }
}
