/*
 * Stacks a clickable image button under optional delete and lock overlay views inside a frame.
 * setImage creates the button on its first call and inserts it at child index 0, so overlays added
 * before or after it stay on top. The image is wrapped in a layer drawable, optionally with an eye
 * overlay drawn above it. addDelete and addLock each create a 3-by-3 grid view once and give it an
 * icon and display indices. addLock also sets the locked flag that every click forwards to the
 * listener.
 */
package com.selverel.eyecolor.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.selverel.eyecolor.utils.MemoryManager;
import com.selverel.libs.drawable.ReloadableBitmapDrawable;
import com.selverel.libs.widget.GridImageView;

public class EyeImageButton extends FrameLayout
{
	/**
	 * Receives this wrapper, the inner view that was clicked, and whether addLock has been called
	 * on this wrapper.
	 */
	public static interface OnClickListener {
		public void onClick(EyeImageButton button, View v, boolean locked);
	}
    ImageButton mImageButton;
    GridImageView mDeleteOverlay;
    GridImageView mPremiumOverlay;

    OnClickListener mClickListener;
    /**
     * Starts false in init and becomes true only in addLock; nothing in this class sets it back to
     * false.
     */
    boolean mLocked;

    public EyeImageButton(Context context)
    {
    	super( context );
        init();
    }

    public EyeImageButton(Context context, AttributeSet attrs)
    {
    	super( context, attrs );
        init();
    }

    private void init()
    {
        mLocked = false;
    }

    public void setImage( ReloadableBitmapDrawable imageDrawable, boolean addOverlay, OnClickListener clickListener )
    {
        // The button is built only once; later calls keep it and replace just the drawable and the
        // listener.
        if ( mImageButton == null )
        {
            mImageButton = new ImageButton( getContext() );
            mImageButton.setLayoutParams( new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT ) );

            mImageButton.setBackgroundColor( Color.TRANSPARENT );
            mImageButton.setPadding( 0, 0, 0, 0 );
            mImageButton.setScaleType( ImageView.ScaleType.FIT_CENTER );

            mImageButton.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick( View v )
                {
                    // The field is read at click time, so the listener from the latest setImage
                    // call is used; until one is set, clicks do nothing.
                    if ( mClickListener != null )
                        mClickListener.onClick( EyeImageButton.this, v, mLocked );
                }
            } );

            addView( mImageButton, 0 );
        }

        Drawable[] drs;
        // The overlay is the second layer, so the layer drawable draws it over the image.
        if ( addOverlay )
        {
	        ReloadableBitmapDrawable overlay = new ReloadableBitmapDrawable( "asset://Layout/eyeOverlay.png" );
	        overlay.maxPixelCount = MemoryManager.getPixelCountForLargeIcon();
	        drs = new Drawable[] { imageDrawable, overlay };
        }
        else
        	drs = new Drawable[] { imageDrawable };

		mImageButton.setImageDrawable( new LayerDrawable( drs ) );
        mClickListener = clickListener;
    }

    public void addDelete(View.OnClickListener deleteClickListener)
    {
    	// Calling addDelete again reuses the existing grid view and only replaces its drawable and
    	// click listener.
    	if ( mDeleteOverlay == null )
    	{
        	mDeleteOverlay = new GridImageView( getContext() );
        	mDeleteOverlay.setLayoutParams( new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT ) );
    		mDeleteOverlay.formatGrid( 3, 3 );
    		addView( mDeleteOverlay );
    	}

    	ReloadableBitmapDrawable dr = new ReloadableBitmapDrawable( "asset://Layout/buttonDeleteSmall.png" );
    	dr.maxPixelCount = -1;
    	mDeleteOverlay.setDrawable( dr );
		mDeleteOverlay.setDisplayIndices( 0, 2 );
		mDeleteOverlay.setClickable( true );
		mDeleteOverlay.setOnClickListener( deleteClickListener );
    }

    public void addLock()
    {
    	if ( mPremiumOverlay == null )
    	{
    		mPremiumOverlay = new GridImageView( getContext() );
    		mPremiumOverlay.setLayoutParams( new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT ) );

    		mPremiumOverlay.formatGrid( 3, 3 );
    		addView( mPremiumOverlay );
		}

    	ReloadableBitmapDrawable dr = new ReloadableBitmapDrawable( "asset://Layout/goldenstar.png" );
    	dr.maxPixelCount = -1;
    	mPremiumOverlay.setDrawable( dr );
		mPremiumOverlay.setDisplayIndices( 1, 1 );
		// Later clicks on the image button pass true to the listener.
		mLocked = true;

    }

}
