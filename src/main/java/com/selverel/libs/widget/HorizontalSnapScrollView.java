/*
 * Shows child views as full-width pages in a horizontal scroller and snaps to whole pages. Pages
 * go into an inner horizontal LinearLayout, and each page is set to this view's width in
 * onMeasure. Touch samples of negated x over time are fed into a Graph. When the finger lifts,
 * either a fast swipe or a drag past a third of the width picks the next or previous page;
 * otherwise the view returns to the current page. snapScrollTo clamps the index, smooth-scrolls to
 * index times width, and tells the listener.
 */
package com.selverel.libs.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.selverel.math.Graph;
import com.selverel.utils.DeviceInfo;

public class HorizontalSnapScrollView extends HorizontalScrollView
{
	static final String TAG = HorizontalSnapScrollView.class.getSimpleName();
	
	public static interface OnPageChangeListener 
	{
		public void onPageChange(HorizontalSnapScrollView snapView, int currentPageIndex);
	}
	
	public static enum Page 
	{
		PREVIOUS,
		CURRENT,
		NEXT
	}
	
	/**
	 * Compared against swipe speed after it is divided by DeviceInfo.ppc(); the code treats that
	 * result as centimetres per second.
	 */
	final double SWIPE_VELOCITY_THRESHOLD = 3;
	final double DEFAULT_WIDTH_PERCENTAGE = 80;
	final double DEFAULT_HEIGHT_PERCENTAGE = 20;	    
	/**
	 * Stays -1 while there are no pages; the navigation methods do nothing while it is negative.
	 */
	int 						mCurrentPageIndex;
	/**
	 * Negated x at the last ACTION_DOWN seen by onInterceptTouchEvent; the release distance is
	 * measured from it.
	 */
	double  firstX=0;
	LinearLayout 				mViewContainer;
	protected Graph  							mScrollTracker;
	OnPageChangeListener 			mPageChangeListener;

	public HorizontalSnapScrollView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		init();
	}
	
	public HorizontalSnapScrollView(Context context) 
	{
		super(context);
		init();
	}
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void init() 
	{
		mCurrentPageIndex = -1;
		mScrollTracker = new Graph();
		
		//initially there are no children here
		mViewContainer = new LinearLayout(getContext());
		mViewContainer.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mViewContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mViewContainer);
		
		setFadingEdgeLength(0);
		setHorizontalFadingEdgeEnabled(false);
		setVerticalFadingEdgeEnabled(false);
		
		if( DeviceInfo.getAPILevel() >= Build.VERSION_CODES.GINGERBREAD ) {
			
			setOverScrollMode(OVER_SCROLL_NEVER);
		}
	}
	
	public int getNumberOfPages() 
	{
		return mViewContainer.getChildCount();
	}
	
	public void setOnPageChangeListener(OnPageChangeListener listener) 
	{
		mPageChangeListener = listener;
	}
	
	/**
	 * Adds a page; its width is set to the width of this view when measured.
	 */
	public void addPage( View newPage ) 
	{
		mViewContainer.addView(newPage);
		
		//no existing pages
		if (mCurrentPageIndex < 0) 
		{
			// The first page added becomes current; later additions keep the index.
			mCurrentPageIndex = 0;
		}
	}
	
	public void removeAllPages() {
		
		mViewContainer.removeAllViews();
		mCurrentPageIndex = -1;
		
		if( mPageChangeListener != null ) {
			
			mPageChangeListener.onPageChange(this, mCurrentPageIndex);
		}
	}
	
	public void removePage(View page) {
		
		mViewContainer.removeView(page);
		
		int maxIndex = mViewContainer.getChildCount() - 1;
		
		// Clamps the index into the remaining pages. Removing the last page gives -1. No scroll
		// happens here.
		if( mCurrentPageIndex > maxIndex ) {
			
			mCurrentPageIndex = maxIndex;
		}
		
		if( mPageChangeListener != null ) {
			
			mPageChangeListener.onPageChange(this, mCurrentPageIndex);
		}
	}
	
	public View getCurrentPage()
	{
		return mCurrentPageIndex < 0 ? null : mViewContainer.getChildAt(mCurrentPageIndex);
	}
	
	public int getCurrentPageIndex()
	{
		return mCurrentPageIndex;
	}
	
	
	
	public void snapScrollTo(Page page) 
	{
		if (mCurrentPageIndex >= 0) 
		{		
			final int numChildViews = mViewContainer.getChildCount();
			
			if (page == Page.NEXT) 
			{
				mCurrentPageIndex++;
			}
			else if (page == Page.PREVIOUS) 
			{
				mCurrentPageIndex--;
			}
			
			// Clamps into range, so NEXT on the last page stays there. With three pages and width
			// 720, index 2 scrolls to x 1440.
			if (mCurrentPageIndex > (numChildViews - 1)) 
			{
				mCurrentPageIndex = numChildViews-1;
			}
			else if (mCurrentPageIndex < 0) 
			{
				mCurrentPageIndex = 0;
			}
			
			final int viewWidth = getWidth();
			final int newX = viewWidth * mCurrentPageIndex;
			smoothScrollTo(newX,0);
			
			// Notifies even when the index did not change.
			if( mPageChangeListener != null ) {

				mPageChangeListener.onPageChange(this, mCurrentPageIndex);
			}
		}
	}
	
	public void smoothScrollToBeginning() 
	{
		if (mCurrentPageIndex >= 0) 
		{		
			
			mCurrentPageIndex =0;
			final int viewWidth = getWidth();
			final int newX = viewWidth * mCurrentPageIndex;
			smoothScrollTo(newX,0);
			
			if( mPageChangeListener != null ) {

				mPageChangeListener.onPageChange(this, mCurrentPageIndex);
			}
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		final int width = getMeasuredWidth();
		
		// The first pass fixes this view's width. Every page is then given that width, and the
		// second measure lays the pages out at it.
		for (int i = 0; i < mViewContainer.getChildCount(); i++) 
		{
			final ViewGroup.LayoutParams params = mViewContainer.getChildAt(i).getLayoutParams();
			params.width = width;
		}
		// yes call it again
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) 
	{
		final int touchAction = event.getActionMasked();
		
		if (touchAction == MotionEvent.ACTION_DOWN) 
		{			
			mScrollTracker.clear();
			// Stores x negated, so dragging the finger left, toward the next page, gives positive
			// distance and speed.
			firstX= -event.getX();
		}
		
		// Samples are recorded here too, because this view may get these events only through
		// interception while a child handles them.
		if (touchAction == MotionEvent.ACTION_MOVE || touchAction == MotionEvent.ACTION_DOWN) 
		{			
			final double x = -event.getX();
			final double t = SystemClock.elapsedRealtime();
			mScrollTracker.add(t, x);
		}
		
		//not getting velocities or anything, still want the normal behavior
		return super.onInterceptTouchEvent(event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		final boolean didSomething = super.onTouchEvent(event);
		
		final int touchAction = event.getActionMasked();
		
		if (touchAction == MotionEvent.ACTION_DOWN) 
		{			
			// Resets the samples but keeps firstX from onInterceptTouchEvent.
			mScrollTracker.clear();
		}
		
		if (touchAction == MotionEvent.ACTION_MOVE || touchAction == MotionEvent.ACTION_DOWN) 
		{			
			final double x = -event.getX();
			final double t = SystemClock.elapsedRealtime();
			mScrollTracker.add(t, x);
		}
		else if (touchAction == MotionEvent.ACTION_UP) 
		{
			final double x = -event.getX();
			final double t = SystemClock.elapsedRealtime();
			mScrollTracker.add(t, x);
			
			// Sample times are elapsedRealtime milliseconds, so the factor of 1000 gives a
			// per-second rate.
			final double velocity = 1000*mScrollTracker.getAverageSpeedAllTime();
			final double density = DeviceInfo.ppc();
			final double velocityPC = velocity/density; //cm/s
			// Distance is the graph's value at index -1 minus firstX; positive means a drag toward
			// the next page.
			double distance=  mScrollTracker.getY(-1) - firstX;
                        int  thres=getWidth()/3;
			Log.d(TAG,"distance = " +distance + " thres = "+thres );
                         // Speed wins over distance. If speed is below threshold and width is 720,
                         // thres is 240: a distance of 300 gives NEXT and -100 stays on CURRENT.
                         if (Math.abs(velocityPC) >= SWIPE_VELOCITY_THRESHOLD) {
                             if (velocityPC >0) 
                                 {
                                 snapScrollTo(Page.NEXT);
                                 }
                             else {
                                 snapScrollTo(Page.PREVIOUS);
                             }
                         }
                         else if(Math.abs(distance)>=thres){
                             if (distance >0) 
                                 {
                                 snapScrollTo(Page.NEXT);
                                 }
                             else {
                                 snapScrollTo(Page.PREVIOUS);
                             }
                         }
                         else {
                             snapScrollTo(Page.CURRENT);
                         }
                             
			
			// Clears the samples so the next gesture starts empty, and consumes the up event.
			mScrollTracker.clear();
			return true;
		}
		else if (touchAction == MotionEvent.ACTION_CANCEL) 
		{
			mScrollTracker.clear();
		}
		
		return didSomething;
	}
}
