/*
 * Lets the user pick one picture from a Facebook profile album and returns a file path for it to
 * the caller. onCreate reads the Facebook user id from the intent data and starts GetPhotosTaskRaw
 * with this activity as its listener. gotPhotos fills a grid through ImageAdapter, whose cells
 * load thumbnail URLs. A tap stores selectedPosition, and picChosen passes the full-size URL to
 * GalleryUtils, which answers through OnFileObtained; that sets RESULT_OK with the path and
 * finishes. An empty result, a cancel or the back key ends the activity with RESULT_CANCELED.
 */
package com.selverel.libs.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.selverel.utils.DialogUtils;
import com.selverel.utils.GalleryUtils;

import greendroid.util.GDUtils;
import greendroid.widget.AsyncImageView;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

//allow the user to pick from the list of photos in their facebook profile album
public class PhotoPickerActivity extends Activity implements		
		GalleryUtils.OnFileObtainedListener,
		GetPhotosTaskRaw.StatusListener

{
	static final String TAG = "FB_PhotoPickerActivity"; 
	/**
	 * Set only in gotPhotos. The adapter and picChosen index into it, so it must be non-null
	 * before the grid gets its adapter.
	 */
	Photo[] photos;
	/**
	 * Weak references to every view handed out by getView, kept so onDestroy can recycle their
	 * bitmaps; stays null until photos arrive.
	 */
	ArrayList<WeakReference<AsyncImageView>> imageviews;
	/**
	 * Placeholder bitmap shown in each cell until its thumbnail loads; recycled in onDestroy.
	 */
	Bitmap def;
	
	/**
	 * Decodes a drawable resource as ARGB_8888. After an OutOfMemoryError it retries with the
	 * sample size doubled, so scale 1 becomes 2, then 4, and each step decodes a quarter of the
	 * pixels of the step before. A scale of 1 leaves inSampleSize at its default.
	 */
	public static Bitmap getImageFromRes(Context c, int filename, int scale)
	{
		Log.d(TAG, "getImageFromRes scale = " + scale);
		
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

		if (scale!=1)
		{
			opts.inSampleSize = scale;
		}
		
		Bitmap bitmap;
		System.gc();
		try
		{
			bitmap = BitmapFactory.decodeResource(c.getResources(), filename, opts );
		}
		catch (OutOfMemoryError e)
		{
			bitmap = getImageFromRes(c, filename, scale*2);
		}
		return bitmap;
	}
	
	public static class Photo implements Serializable
	{
		private static final long serialVersionUID = -186037446430984878L;
		public String fullImage;
		public String thumb;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	
    	// Without intent data there is no Facebook id to query, so the activity closes at once.
    	if(getIntent() == null || getIntent().getData() == null)
    		finish();
    	else
    	{
    		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    		
    		setContentView(R.layout.mf_fb_activity_photo_picker);
    		
    		// The whole data string is used as the user id in the userId/albums Graph path.
    		String fbProfileId = getIntent().getDataString();
    		
    		GetPhotosTaskRaw photoTask = new GetPhotosTaskRaw(this, fbProfileId, this);
    		 // get photos
    		photoTask.execute();
    	}
    }
    
    /**
     * Index of the tapped cell, written by the grid's click listener just before picChosen reads
     * it.
     */
    int selectedPosition;
    public class ImageAdapter extends BaseAdapter
    {
        public ImageAdapter(Context c){ context = c; }
        private Context context;
        
        public int getCount()
        {
            return photos.length;
        }
        
        /**
         * Returns the position itself, not the Photo.
         */
        public Object getItem(int position)
        {
            return position;
        }
        
        public long getItemId(int position)
        {
            return position;
        }
        
        /**
         * Reuses convertView when one is given; otherwise it builds a 130 by 130 center-cropped
         * view with 5-pixel padding. Loading is paused while the default bitmap and the new URL
         * are set, then resumed.
         */
        public View getView(int position, View convertView, ViewGroup parent)
        {
        	AsyncImageView imageView;
        	
            if (convertView == null)
            {
            	imageView = new AsyncImageView(context);
            	
                imageView.setLayoutParams(new AbsListView.LayoutParams(130, 130));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setPadding(5, 5, 5, 5);
            }
            else
            {
            	imageView = (AsyncImageView) convertView;
            }
            
            Log.d(TAG, "position = " + position);
            
            Photo p = photos[position];
            Log.d(TAG, "photo = " + p);

            imageView.setPaused(true);
            imageView.setDefaultImageBitmap(def);
            imageView.setUrl(p.thumb);
            imageView.setPaused(false);

            // A view is added each time it is bound, so a reused view can appear several times in
            // the list.
            imageviews.add(new WeakReference<AsyncImageView>(imageView));
            
            return imageView;
        }
    }

    /**
     * Wraps the full-size image URL in an Intent, as if a gallery pick had returned RESULT_OK
     * under REQUEST_GALLERY. The resulting path arrives in OnFileObtained.
     */
    public void picChosen()
    {
		Uri fullUri = Uri.parse(photos[selectedPosition].fullImage);
		
		Intent imageIntent = new Intent();
		imageIntent.setData(fullUri);
		
		GalleryUtils gu = new GalleryUtils(this,this);
		gu.start(gu.REQUEST_GALLERY, RESULT_OK, imageIntent, this);	
    }
    
    //everything from gu.start
	@Override
	public void OnFileObtained(String filePath)
	{
		// A null path leaves the grid open, so the user can try another photo.
		if(filePath == null)
		{
			DialogUtils.makeToast("Could not download picture try again");
			return;
		}

		Intent intent = new Intent();
		
		intent.setData(Uri.parse(filePath));
		
		setResult(RESULT_OK, intent);
		finish();
	}
    
    @Override
    protected void onDestroy()
    {
    	GDUtils.getImageCache(this).flush();
    	
    	// These checks matter because def and imageviews exist only after gotPhotos succeeds, and
    	// the activity can finish before that.
    	if (def!=null)
    	{
    		def.recycle();
    	}
    	def = null;
    	
    	if (imageviews!=null)
    	{
    		for(WeakReference<AsyncImageView> aivRef : imageviews)
    		{
    			AsyncImageView aiv= aivRef.get();
    			if(aiv != null)
    				aiv.recycleBitmap();
    		}
    		imageviews.clear();
    		imageviews=null;
    	}
    	
        super.onDestroy();
    }
    
    @Override
    public void onBackPressed()
    {
    	setResult(RESULT_CANCELED);
    	finish();
    }
    
	@Override
	public void gotPhotos(GetPhotosTaskRaw task)
	{
		photos = task.photos;
		
		// A missing profile album, a cancelled fetch and an album with no parsable photos all
		// arrive here as null or empty.
		if (photos == null || photos.length <= 0 )
		{
			setResult(RESULT_CANCELED);
			DialogUtils.makeToast(getString(R.string.no_profile_pics));
			finish();
			return;
		}
		
		Log.d(TAG, "photos.length = " + photos.length);
		
		// def and imageviews are created before the adapter is set, so the first getView call can
		// use them.
		def = getImageFromRes(this, R.drawable.defaultloading, 1);
		imageviews = new ArrayList<WeakReference<AsyncImageView>>();
		
        GridView gridView = (GridView) findViewById(R.id.gridView1);
        gridView.setAdapter(new ImageAdapter(this));
        
        gridView.setOnItemClickListener(
    	new AdapterView.OnItemClickListener()
    	{
            @SuppressWarnings("rawtypes") 
            public void onItemClick(AdapterView parent, View v,
                    int position, long id)
            {    	
        		selectedPosition = position;
        		picChosen();
            }
        });
	}

	@Override
	public void canceled(GetPhotosTaskRaw task)
	{
		setResult(RESULT_CANCELED);
		finish();
	}
}
