/*
 * Lets the user move one or more filled circles over a zoomable background and resize them all at
 * once with a vertical slider. setCircles builds one circle bitmap and shares it across all items,
 * and derives the slider's radius range from the starting radius. Slider changes become a new
 * radius through setCurrentRadius, which scales every item. When the background's matrix changes,
 * the circle drawable is updated so the circles stay aligned with the image under them.
 */
package com.selverel.eyecolor.widgets.adjustview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.selverel.eyecolor.base.R;
import com.selverel.eyecolor.utils.ViewUtility;
import com.selverel.libs.drawable.ItemDisplay;
import com.selverel.libs.helper.SynchMatrixListener;
import com.selverel.libs.widget.BitmapView;
import com.selverel.libs.widget.ScrollZoomView;
import com.selverel.libs.widget.VerticalSeekBar;
import com.selverel.math.Vector2D;
import com.selverel.utils.DeviceInfo;

/*
 * CircleView is a custom view that has functionality for drawing and controlling "circles",
 *  circular areas specified by centers and radius. The circles can be moved around, and a
 *  vertical slider changes their radius (uniform transformation for all circles).
 */

public class CircleView extends RelativeLayout {
	/**
	 * The slider runs from 0 to MAX_SLIDER_VALUE. In setCircles, DEFAULT_SLIDER_VALUE is also the
	 * divisor that puts the upper radius at about twice the start radius above the minimum.
	 */
	final int 						DEFAULT_SLIDER_VALUE = 50;
	final int 						MAX_SLIDER_VALUE = 100;
	final int						MIN_RADIUS = 2;
	final int						MIN_RANGE = 10;
	final int						MIN_BITMAP_RADIUS = 20;

	// State Variables
	ItemDisplay						mCircleDrawable;
    Paint							mCirclePaint;
    /**
     * Circle bitmaps are drawn at mStartRadius times this factor. Items are then scaled by radius
     * / (multiplier * mStartRadius) to show the requested radius.
     */
    int 							mCircleRadiusMultiplier;
	/**
	 * Slider range: progress 0 maps to mMinRadius and MAX_SLIDER_VALUE maps to mMaxRadius. Both
	 * values are recomputed on each setCircles call.
	 */
	int								mMinRadius; 
	int								mMaxRadius;
	int								mStartRadius;
	int 							mCurrentRadius;

	// Widgets
	VerticalSeekBar					mVSeekBar;
	BitmapView 						mBackgroundView;
	
	private static final String		TAG = "CircleView";

	public CircleView(Context context) {
		super(context);
		init();
	}
	
	public CircleView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    init();
	}
	
	private void init()
	{
	    mBackgroundView = new BitmapView(getContext());
	    mBackgroundView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	    mBackgroundView.setBackgroundColor(Color.TRANSPARENT);
	    // Touches reach mCircleDrawable through the touch listener set below, not through the
	    // background view's own touch handling.
	    mBackgroundView.enableTouchEvent(false);
	    // Hands the same matrix and view size to the circle items so they follow the background's
	    // scroll and zoom.
	    mBackgroundView.setOnMatrixChangedListener(new ScrollZoomView.OnMatrixChangedListener() {
            @Override
            public void onMatrixChanged(ScrollZoomView who, Matrix matrix) 
            {
                mCircleDrawable.setSuperDimensions(getWidth(), getHeight());
                mCircleDrawable.setMatrix(matrix);
            }
        });
	    
	    mCircleDrawable = new ItemDisplay(getResources());
	    mCircleDrawable.singleTouchOnly = true;
	    mBackgroundView.setDrawable(mCircleDrawable);
	    mBackgroundView.setOnTouchListener(mCircleDrawable);
	    mCircleDrawable.canCloseItem = false;
	    mCircleDrawable.addRotateHelper = false;
	    mCircleDrawable.addMoveHelper = true;
        
        // setupSeekBar creates mVSeekBar, so it must run before addView(mVSeekBar) below.
        setupSeekBar();
        
        // This paint is only used later, by getCircleBitmap when setCircles builds the circle
        // bitmap.
        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setStyle (Paint.Style.FILL);
        mCirclePaint.setStrokeWidth(0);
        mCirclePaint.setColor(getResources().getColor(R.color.background_blue_faint));
        mCircleRadiusMultiplier = 4;
        
        addView(mBackgroundView);
		addView(mVSeekBar);
	}
	
	/*
	 * enable/disable moving the circles
	 */
	public void allowTouch(boolean selfView) 
	{
		mCircleDrawable.setAllowMovement(selfView);
	}

	public void clear()
	{
		mCircleDrawable.clear();
	}
	
	/**
	 * Returns a square bitmap with side 2*radius, holding a filled circle that touches every edge
	 * on a transparent background.
	 */
	private Bitmap getCircleBitmap(int radius) 
    {
	    Bitmap mask = Bitmap.createBitmap(radius*2, radius*2, Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(mask);
	    
	    canvas.drawColor(Color.TRANSPARENT);
	    canvas.drawCircle(radius, radius, radius, mCirclePaint);

	    return mask;
    }

	public void setCircle(int radius, Vector2D center, int refMaxRadius)
	{
		Vector2D[] centers = {center};
		setCircles(radius, centers, refMaxRadius);
	}
	
    /**
     * Replaces all circles with one per center, all sharing one bitmap and one radius, then sets
     * the slider range and thumb. Example with radius 40 and refMaxRadius 0: min = max(2, 0) = 2,
     * max = 38*100/50 = 76, multiplier stays 4, bitmap radius 160, startProgress = 38/74*100 = 51,
     * scale = 40/4/40 = 0.25.
     */
    public void setCircles(int radius, Vector2D[] centers, int refMaxRadius)
    {
        if(radius < MIN_RADIUS)
        {
            radius = MIN_RADIUS;
            Log.w(TAG, "Radius too small: " + radius);
        }
        
        // Clearing first makes item indices 0..n-1 match centers[], which moveItemTo, getCenter
        // and getCenters rely on.
        mCircleDrawable.clear();

		mStartRadius = radius;
		mMinRadius = Math.max(MIN_RADIUS, (int) (mStartRadius*0.01));
		mMaxRadius =(int) (((mStartRadius - mMinRadius) * (double) MAX_SLIDER_VALUE)/DEFAULT_SLIDER_VALUE);
		mMaxRadius = Math.max(mMaxRadius, refMaxRadius);
	    
		// range too small ...
		if(mMaxRadius - mMinRadius < MIN_RANGE)
			mMaxRadius = mMinRadius + MIN_RANGE;

		
		// Example for radius 3: min 2, max 2, raised to 12 by the range check. Since 3*4 = 12 <
		// 20, the multiplier becomes 20/3 = 6 and the bitmap radius 18.
		mCircleRadiusMultiplier = 4;
		if(mStartRadius * mCircleRadiusMultiplier < MIN_BITMAP_RADIUS)
		    mCircleRadiusMultiplier = MIN_BITMAP_RADIUS / mStartRadius;
		
		
		Bitmap bmp = getCircleBitmap(mStartRadius * mCircleRadiusMultiplier);
		int numCircles = centers.length;
		
		for(int i = 0; i < numCircles; i++)
		{	
		    mCircleDrawable.addItem(bmp);
		    mCircleDrawable.moveItemTo(i, centers[i]);
	    }

		// Inverse of the slider mapping in onProgressChanged. mMaxRadius - mMinRadius is at least
		// MIN_RANGE here, so the division is never by zero.
		int startProgress = (int)(((double) (mStartRadius - mMinRadius)) /
				(mMaxRadius - mMinRadius) * MAX_SLIDER_VALUE);
		
		mVSeekBar.setProgressAndThumb(startProgress);
		setCurrentRadius(mStartRadius);
    }
	
	public int getCurrentRadius() { return mCurrentRadius; }
	public int getNumCircles() { return mCircleDrawable.getItemCount(); }

	/**
	 * Reads centers from the drawable in item index order, so they include any moves the user made
	 * since setCircles.
	 */
	public Vector2D[] getCenters()
	{
	    int N = mCircleDrawable.getItemCount();
	    Vector2D[] centers = new Vector2D[N];
	    
	    for(int i = 0; i < N; i++)
        {
	        centers[i] = mCircleDrawable.getItemCenter(i);
        }
	    
	    return centers;
	}
	
	public Vector2D getCenter(int index)
	{
	    return mCircleDrawable.getItemCenter(index);
	}
	

	/**
	 * The background and the circle drawable get the same content size so they share one
	 * coordinate space.
	 */
	public void setContentSize(int width, int height) {
	    
	   mBackgroundView.setContentSize(width, height); 
	   mCircleDrawable.setContentSize(width, height);
	}
	
    /**
     * Needs mStartRadius and mCircleRadiusMultiplier from setCircles. Only the upper bound is
     * enforced here.
     */
    private void setCurrentRadius(int radius)
    {
    	if(radius > mMaxRadius) 
    		radius = mMaxRadius;

    	// The bitmap was drawn at mStartRadius * multiplier, so this factor brings it back to the
    	// requested radius; e.g. 40 / 4 / 40 = 0.25 turns 160 into 40.
    	float scale = (float) radius / mCircleRadiusMultiplier / mStartRadius;		
    	
    	// update widget
    	mCircleDrawable.scaleAllItemsTo(scale);
    	
    	mCurrentRadius = radius;
    }
    
    public void setMaxZoom(float maxZoom)
    {
        mBackgroundView.setMaxZoom(maxZoom);
    }
    
    public void setMinZoom(float minZoom)
    {
        mBackgroundView.setMinZoom(minZoom);
    }
    
    ///////////// SETUP SEEKBAR ///////////
    
    private void setupSeekBar()
    {
		// The slider width is 5% of the screen width or half of DeviceInfo.ppc(), whichever is
		// larger, and the height is six times that. For example, a 1080 px wide screen gives 54 by
		// 324 if the second term is smaller. The right margin equals the width.
		int seekWidthInPixels = (int)Math.max((DeviceInfo.getScreenWidth() * 0.05), DeviceInfo.ppc()*0.5);
		int seekHeightInPixels = seekWidthInPixels * 6;

		mVSeekBar = new VerticalSeekBar(getContext());
		LayoutParams params = new LayoutParams(seekWidthInPixels, seekHeightInPixels);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.setMargins(0, 0, seekWidthInPixels, 0);
		mVSeekBar.setLayoutParams(params);
		ViewUtility.applyThemeToSeekBar(mVSeekBar, seekWidthInPixels, seekHeightInPixels,
				getResources().getColor(R.color.background_gray_dark), 
				getResources().getColor(R.color.background_blue));
		mVSeekBar.setMaximum(MAX_SLIDER_VALUE);
		mVSeekBar.setProgressAndThumb(DEFAULT_SLIDER_VALUE);

		mVSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, 
					boolean fromUser) 
			{
				
				// Maps progress linearly onto [mMinRadius, mMaxRadius]; with min 2 and max 76,
				// progress 50 gives 0.5*74 + 2 = 39.
				int newRadius = (int) (progress/((double) MAX_SLIDER_VALUE) * (mMaxRadius - mMinRadius) + mMinRadius);
				setCurrentRadius(newRadius);
			}
		});
	}
    
    /**
     * Only the background view is added to the listener.
     */
    public void addToSynchMatrixListener(SynchMatrixListener listener)
    {
        listener.add(mBackgroundView);
    }
}
