/*
 * Wraps a GetPhotosTaskRaw run as a subtask of this background task; its gotPhotos callback copies
 * each photo's full image and thumb into FBPhoto objects in mPhotos, that list is the task result,
 * and onPostExecute then runs onDone if it is set.
 */
package com.selverel.libs.facebook;

import android.app.Activity;

import com.selverel.libs.thread.BasicTask;

import java.util.ArrayList;
import java.util.List;

public class GetPhotosTask extends BasicTask<Void,List<FBPhoto>> implements GetPhotosTaskRaw.StatusListener {
	public Runnable onDone;
	GetPhotosTaskRaw mRawTask;
	/**
	 * The list that gotPhotos fills is the same object doInBackground returns.
	 */
	ArrayList<FBPhoto> mPhotos = new ArrayList<FBPhoto>();
	
	public GetPhotosTask(Activity act, String fbid)
	{
		super();
		mRawTask = new GetPhotosTaskRaw(act, fbid, this);
	}
	
	// runs in background thread
	@Override
	protected List<FBPhoto> doInBackground()
	{	
		mRawTask.executeAsSubTask(this);
		return mPhotos;
	}


	@Override
	public void gotPhotos(GetPhotosTaskRaw task) 
	{
		// A null task or null photo list adds nothing.
		if(task != null && task.photos != null)
		{
			for(PhotoPickerActivity.Photo originalPhoto : task.photos )
			{
				FBPhoto photo = new FBPhoto();
				photo.fullImage = originalPhoto.fullImage;
				photo.thumb = originalPhoto.thumb;
				
				mPhotos.add(photo);
			}
		}		
	}

	@Override
	public void canceled(GetPhotosTaskRaw task) 
	{
	}
	   
    @Override
    protected void onPostExecute(List<FBPhoto> result) 
    {   
        // onDone takes no arguments, so the result list is not passed to it.
        if(onDone != null)
            onDone.run();
    }

}
