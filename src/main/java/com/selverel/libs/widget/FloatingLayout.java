/*
 * Floats a FrameLayout child over another view by setting its left and top margins from a stored
 * position, and can follow a tracked view by staying centred horizontally on it and placing itself
 * just below it. positionAround works out the offset by mapping both views' corners into the
 * parent with getPointMatrix, then moves by that offset, optionally in quarter steps. Each step is
 * re-run through a Handler-posted RetrackRun. Layout, scroll, visibility and attach events on the
 * tracked view schedule further runs, and these are held back while a touch drag is moving the
 * view.
 */
package com.selverel.libs.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.selverel.libs.utils.AssertUtils;
import com.selverel.libs.utils.events.TouchEvent;
import com.selverel.libs.utils.events.TouchMoveAllGesture;
import com.selverel.math.NumberUtils;
import com.selverel.math.Polygon;
import com.selverel.math.Vector2D;
import com.selverel.math.Vectord2D;
import com.selverel.utils.DeviceInfo;

/** A view that floats on top of the given view.
 */
public class FloatingLayout extends FrameLayout implements 
	TouchMoveAllGesture.OnStartedListener, 
	TouchMoveAllGesture.OnUpdatedListener,
	ViewTreeObserver.OnGlobalLayoutListener,
	ViewTreeObserver.OnScrollChangedListener
{
	static final String TAG = FloatingLayout.class.getSimpleName();
	/**
	 * Shared scratch list for lastFrameLayout; holds up to five FrameLayouts found on the way up,
	 * most recent (outermost) at index 0.
	 */
	static FrameLayout [] layoutList = new FrameLayout[5];
	/**
	 * Shared point buffer for polygonInView and getLocationInView, so these static helpers must
	 * not run at the same time on different threads.
	 */
	static float [] tmpPoint = {0, 0};
	
	View trackView;
	
	int width 	= 100;
	int height 	= 100;

	TouchMoveAllGesture touchMove 	= new TouchMoveAllGesture();
	TouchEvent touchEvent			= new TouchEvent();
	Handler handler					= new Handler();
	/**
	 * While true, postRetrack schedules nothing, so tracking does not fight a finger drag.
	 */
	boolean isMovingByTouch			= false;
	
	boolean mAllowOffscreen			= false;
	/**
	 * Requested top-left in the parent's coordinates; getPointMatrix reads it instead of
	 * getLeft/getTop, which only change after a layout pass.
	 */
	Vectord2D mPosition				= new Vectord2D();
	
	public boolean touchMoveEnabled = true;
	
	public boolean animateMove = true;
	
	Vector2D startPos	= new Vector2D();
	Vector2D newPos 	= new Vector2D();
	
	RetrackRun retrackRun = new RetrackRun();
	
	boolean mShown = false;
	
	public FloatingLayout(Context context) {
		super(context);
		
		// Sets FrameLayout params up front, since setLayoutParams rejects any other kind and the
		// size helpers cast to FrameLayout.LayoutParams.
		setLayoutParams(
			new FrameLayout.LayoutParams(width, height));
		init();
	}
	
	public FloatingLayout(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		
		init();
	}
	
	private void init() {
		
		touchMove.setOnStartedListener(this);
		touchMove.setOnUpdatedListener(this);
		setClickable(true);
		
	}
	
	/** Find the veiw's parent, or null of there is none.
	 */
	public static View parentView(View v) {

		ViewParent pv = v.getParent();
		if( pv instanceof View ) {
			
			return (View)pv;
		} else {
			
			return null;
		}
	}
	
	/** Returns the last FrameLayout in the chain of handlers.
	 */
	public static FrameLayout lastFrameLayout(View v) {
		
		FrameLayout last = null;
		
		if( v instanceof FrameLayout ) {
			last = (FrameLayout)v;
		}
		
		// Clears entries left by an earlier call before the walk fills the list again.
		for(int i = 0; i < layoutList.length; ++i) {
			layoutList[i] = null;
		}
		
		//walk up to the root
		while(v != null) {
			
			if( v instanceof FrameLayout ) {
				
				// Shifts older entries up one slot, so index 0 always holds the FrameLayout found
				// last, which is the outermost so far.
				for(int i = layoutList.length-1; i > 0; --i) {
						
					layoutList[i] = layoutList[i-1];
				}
				
				last = (FrameLayout)v;
				layoutList[0] = last;
			}
			
			try {
				
				// The root's parent is not a View, so this cast throws there and the catch ends
				// the walk.
				v = (View)v.getParent();
			}
			catch(Exception e) {
				
				break;
			}
		}
		
		//pick the outermost FrameLayout found
		for(int i = 0; i >= 0; --i) {

			if( layoutList[i] != null ) {
				
				last = layoutList[i];
				break;
			}
		}
		
		//clear cache
		for(int i = 0; i < layoutList.length; ++i) {
			layoutList[i] = null;
		}
		
		return last;
	}

	/** Attach object to view's root.
	 */
	public void attach(View anyView) {
		
		if(getParent() != null) {
			
			((ViewGroup)getParent()).removeView(this);
		}
		
		// Adds this view to the outermost FrameLayout above anyView, so it can float over that
		// whole tree.
		FrameLayout parent = lastFrameLayout(anyView);
		parent.addView(this);
	}
	
	public void setSize(int width, int height) 
	{
		
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)this.getLayoutParams();
		
		
		params.width	= width;
		params.height	= height;
		
		this.setLayoutParams(params);
	}
	
	/** Figure out optimal height for the current width.
	 */
	public void fixHeight() {
		
		int w = getLayoutParams().width;
		// A height spec of 0 is UNSPECIFIED, so the measured height is whatever the content needs
		// at exactly width w.
		measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),0);
		
		int h = this.getMeasuredHeight();
		if( w <= 0 ) w = 0;
		if( h <= 0 ) h = 0;
		
		setSize(w, h);
	}
	
	public void fixSize() {
		
		//TODO set measure flag somehow
		final int FLAG_MEASURE = 0xFF0000;
		
		// Measures both axes with AT_MOST and the constant above as the bound, so the content
		// reports its own wrapped size.
		measure(MeasureSpec.makeMeasureSpec(FLAG_MEASURE, MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(FLAG_MEASURE, MeasureSpec.AT_MOST));
		
		int w = this.getMeasuredWidth();
		int h = this.getMeasuredHeight();
		if( w <= 0 ) w = 0;
		if( h <= 0 ) h = 0;
		
		setSize(w, h);
	}
	
	/** Sets both dimensions to wrap content.
	 */
	public void wrapContent() {
		
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)this.getLayoutParams();
		
		
		params.width	= LayoutParams.WRAP_CONTENT;
		params.height	= LayoutParams.WRAP_CONTENT;
		
		this.setLayoutParams(params);
	}
	
	/** Set position inside the parent view.
	 */
	public void setPosition(double x, double y) {
		
		// Rejects NaN or infinite input before it can reach the margins.
		if( !NumberUtils.isFinite(x, y) ) {
		
			throw new RuntimeException("setting non finite position");
		}
		
		mPosition.set(x, y);
				
		if( !mPosition.isFinite() ) {
			
			mPosition.set(0, 0);
		}
		
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)this.getLayoutParams();
		
		ViewGroup parent = (ViewGroup)getParent();
		// A FrameLayout places a child at its padding plus the margin, so the padding is
		// subtracted. With x 50 and padding-left 10, leftMargin is 40 and the view lands at 50.
		// The parent must be non-null here.
		params.leftMargin	= (int)Math.round(mPosition.x - parent.getPaddingLeft());
		params.topMargin	= (int)Math.round(mPosition.y - parent.getPaddingTop());
		params.bottomMargin = 0;
		params.rightMargin	= 0;
		
		params.gravity = Gravity.LEFT | Gravity.TOP;
		setLayoutParams(params);
	}
	
	/** Move the layout by the given vector.
	 */
	public void moveBy(double x, double y) {
		
		if( x != 0 || y != 0 ) {
			
			// Goes through setPosition so the margins and mPosition stay in step.
			setPosition(mPosition.x + x, mPosition.y + y);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		if( isClickable() ) {
			
			touchEvent.onTouchEvent(event);
			touchMove.onTouchEvent(touchEvent);
			
			// Once no pointers are down or the gesture is idle, the drag is over. Clearing the
			// flag lets retrack snap the view back beside its tracked view.
			if( touchEvent.getPointerCount() == 0 || touchMove.isIdle() ) {

				isMovingByTouch = false;
				retrack();
			}

			// Consumes the whole stream while clickable, so the gesture sees every move.
			return true;

		} else {
			
			return false;
		}
	}

	@Override
	public void onUpdated(TouchMoveAllGesture gesture, Vector2D displacement) {
		
		if( touchMoveEnabled ) {
		
			// Adds each displacement to the running start, so it is used as a step since the last
			// update rather than since the drag began. The sum is truncated to whole pixels.
			newPos.set(startPos);
			newPos.add(displacement);
			startPos.set(newPos);
			
			int x = (int)newPos.x;
			int y = (int)newPos.y;
			
			setPosition(x, y);
		}
	}

	@Override
	public void onStarted(TouchMoveAllGesture gesture) {
		
		// Starts the drag from the stored position, not the laid-out one.
		startPos.set((float)mPosition.x, (float)mPosition.y);
		isMovingByTouch = true;
	}
	
	/** Center it withing the parent view.
	 */
	public void center() {
		
		View parent = (View)getParent();
		if( parent != null ) {
			
			// Uses current sizes, so before the first layout both are 0 and the result is (0, 0).
			double x = (parent.getWidth() - getWidth()) / 2.0;
			double y = (parent.getHeight() - getHeight()) / 2.0;
			
			setPosition(x,y);
		}
	}
	
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		
		if( params instanceof FrameLayout.LayoutParams ) {
			
			super.setLayoutParams(params);
		} else {
			
			throw new ClassCastException("FloatingLayout must be placed in FrameLayout");
		}
		
	}
	
	public static Polygon polygonInView(View view, View inView) {
		
		Polygon p = viewPolygon(view);
		polygonInView(view, inView, p);
		return p;
	}
	
	/**
	 * Maps each vertex in place through the from-to-to matrix. getPointMatrix is handed a fresh
	 * identity Matrix because it composes onto what it is given.
	 */
	public static void polygonInView(View from, View to, Polygon polygon) {
		
		Matrix m = new Matrix();
		getPointMatrix(from, to, m);
		
		float [] pv = tmpPoint;
		
		for(int p = 0; p < polygon.getSides(); ++p) {
			
			pv[0] = (float)polygon.getX(p);
			pv[1] = (float)polygon.getY(p);
			
			m.mapPoints(pv);
			polygon.set(pv[0], pv[1], p);
		}
	}
	
	/** Get the corner points of the view.
	 */
	public static Polygon viewPolygon(View v) {

		// Corners in the view's own coordinates, clockwise from the origin: top-left, top-right,
		// bottom-right, bottom-left.
		Polygon p = new Polygon(4);
		p.set(0, 0, 0);
		p.set(v.getWidth(), 0, 1);
		p.set(v.getWidth(), v.getHeight(), 2);
		p.set(0, v.getHeight(), 3);
		return p;
	}

	public void setAllowOffscreen(boolean yes) {
		
		mAllowOffscreen = yes;
	}
	
	public void positionAround(View v) {
		
		// Moves the layout and scroll listeners from the old tracked view to the new one, so only
		// one view drives retracking at a time.
		if( trackView != v) {
			
			if( trackView != null ) {
				
				trackView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				trackView.getViewTreeObserver().removeOnScrollChangedListener(this);
			}
			
			trackView = v;
			
			if( trackView != null ) {
				
				trackView.getViewTreeObserver().addOnGlobalLayoutListener(this);
				trackView.getViewTreeObserver().addOnScrollChangedListener(this);
			}
		}
		
		if( trackView != null ) {
			
			View parent = (View)getParent();

			viewPolygon(parent);
			Polygon me		= viewPolygon(this);
			Polygon other	= viewPolygon(v);
			
			// Both polygons are mapped into the parent, so their centres and bounds can be
			// compared directly.
			polygonInView(this, parent, me);
			polygonInView(v, parent, other);
			
			Vectord2D otherCenter = new Vectord2D();
			other.pointAverage(otherCenter);
			
			Vectord2D diff = new Vectord2D();
			Vectord2D meCenter = new Vectord2D();
			me.pointAverage(meCenter);
			
			// The horizontal offset lines up the two centres. The vertical part is replaced just
			// below.
			diff.diff(otherCenter, meCenter);
			
			RectF meRect = new RectF();
			me.computeBounds(meRect);
			
			RectF otherRect = new RectF();
			other.computeBounds(otherRect);
			
			//place below the tracked view
			
			diff.y = otherRect.bottom - meRect.top;						

			if( !mAllowOffscreen ) {
				
				//horizontal
				
				if( meRect.left + diff.x < 0 ) {
					
					// Pins the left edge at 0; the check after it pins the right edge at the
					// parent's width.
					diff.x = -meRect.left;
				}
				
				if( meRect.right + diff.x > parent.getWidth() ) {

					diff.x = parent.getWidth() - meRect.width() - meRect.left;
				}
				
				//vertical
				
				diff.y = NumberUtils.clamp(diff.y, -meRect.top, 
						parent.getHeight() - meRect.bottom);
			}
			
			
			// Moves a quarter of the offset per run and posts another run, so large jumps ease in.
			// An offset of 100 moves 25, then about 19 of the remaining 75, and so on.
			if( diff.length() > 4.0 && animateMove ) {
				//retrack only for large changes
				
				double speed = 0.25;
				diff.scale(speed);
				postRetrack();
			}

			// Rounds to whole pixels; once the offset is below half a pixel it rounds to 0, and
			// the length check below stops scheduling.
			diff.x = Math.round(diff.x);
			diff.y = Math.round(diff.y);
			
			if( !diff.isFinite() ) {
				Log.e(TAG, "OMG vector went bad");
				diff.set(0,0);
			}
			
			moveBy((int)diff.x, (int)diff.y);
			
			if( diff.length() > 0.3 ) {
				
				postRetrack();
			}
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		
		super.onAttachedToWindow();
		// Adds back the listeners removed in onDetachedFromWindow and re-places the view once it
		// is attached again.
		if( trackView != null ) {
			
			trackView.getViewTreeObserver().addOnGlobalLayoutListener(this);
			trackView.getViewTreeObserver().addOnScrollChangedListener(this);
			postRetrack();
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		
		super.onDetachedFromWindow();
		// Drops any pending run so it cannot touch a detached view.
		handler.removeCallbacks(retrackRun);
		if( trackView != null ) {
			
			trackView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			trackView.getViewTreeObserver().removeOnScrollChangedListener(this);
		}
	}
	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		
		if( trackView != null ) {
			
			positionAround(trackView);
		}
	}
	
	/** Computes the matrix that maps canvases from the view coordinates (origin 0,0) 
	 * to the given one.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void getPointMatrix(View from, View to, Matrix matrix) {
		
		// Composes onto the matrix it is given: the view's own transform first, then its offset,
		// then for each ancestor below to its negative scroll, transform and offset. Pass an
		// identity matrix to get the plain mapping.
		if( matrix == null ) {
			
			throw new IllegalArgumentException("matrix must not be null");
		}
		
		int API = DeviceInfo.getAPILevel();
		
		if( API >= Build.VERSION_CODES.HONEYCOMB ) {
		
			matrix.postConcat(from.getMatrix());
		}
		
		if( from instanceof FloatingLayout ) {
			
			FloatingLayout sil = (FloatingLayout)from;
			matrix.postTranslate((float)sil.mPosition.x, (float)sil.mPosition.y);
		}
		else {
			
			matrix.postTranslate(from.getLeft(), from.getTop());
		}
		
		View lastView = null;
		
		ViewParent vp = from.getParent();
		
		while (true) 
		{

			if( vp instanceof View ) {
			
				View vpv = (View)vp;
				lastView = vpv;
				if( vpv == to ) {

					break;
				}

				// Undoes the parent's scroll before applying its own placement, the same order the
				// framework uses to draw children.
				matrix.postTranslate(-vpv.getScrollX(), -vpv.getScrollY());
				
				if( API >= Build.VERSION_CODES.HONEYCOMB ) {
					
					matrix.postConcat(vpv.getMatrix());
				}
				
				if( vpv instanceof FloatingLayout ) {

					FloatingLayout sil = (FloatingLayout)vpv;
					matrix.postTranslate((float)sil.mPosition.x, (float)sil.mPosition.y);
				}
				else {
					matrix.postTranslate(vpv.getLeft(), vpv.getTop());
				}
				vp = vpv.getParent();
			} else {
				
				break;
			}
		}
		
		// lastView equals to only if to was reached as an ancestor; otherwise the walk ran off the
		// top of the tree.
		AssertUtils.assertOn(lastView == to, "could not find \"to\" view");
	}
	
	/** @param location Should be array of length 2 or more. It will be filled with the autput.
	 *  
	 *  Places the view's location in location[0] and [1] entires of the array location[].
	 *  Top left is 0,0.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void getLocationInView(View from, View to, int[] location) 
	{
		if (location == null || location.length < 2) 
		{
			throw new IllegalArgumentException("location must be an array of two integers");
		}

		// Traces the point (0, 0) upward in the same order as getPointMatrix, but always uses
		// getLeft/getTop, even for a FloatingLayout.
		float [] pv = tmpPoint;
		pv[0] = 0;
		pv[1] = 0;
		
		int API = DeviceInfo.getAPILevel();
		
		if( API >= Build.VERSION_CODES.HONEYCOMB ) {
		
			from.getMatrix().mapPoints(pv);
		}
		
		pv[0] += from.getLeft();
		pv[1] += from.getTop();
		
		ViewParent vp = from.getParent();
		
		while (true) 
		{

			if( vp instanceof View ) {
			
				View vpv = (View)vp;
				if( vpv == to ) {

					break;
				}

				pv[0] -= vpv.getScrollX();
				pv[1] -= vpv.getScrollY();
				
				if( API >= Build.VERSION_CODES.HONEYCOMB ) {
					
					vpv.getMatrix().mapPoints(pv);
				}
				
				pv[0] += vpv.getLeft();
				pv[1] += vpv.getTop();
				
				vp = vpv.getParent();
			} else {
				
				break;
			}
		}
		
		// Rounds to the nearest pixel; if to is not an ancestor, the result is in the root's
		// coordinates.
		location[0] = Math.round(pv[0]);
		location[1] = Math.round(pv[1]);
	}
	
	public void retrack() {
		
		positionAround(trackView);
	}
	
	@Override
	public void onGlobalLayout() {

		postRetrack();
	}
	
	void postRetrack() {
	
		if( getVisibility() != GONE && !isMovingByTouch ) {
		
			// Removing before posting folds several triggers into one pending run.
			handler.removeCallbacks(retrackRun);
			handler.postDelayed(retrackRun, 1);
		}
	}
	
	@Override
	protected void onVisibilityChanged(View theView, int visibility) {
		
		// Acts only when the shown state flips, and schedules a run only when the view becomes
		// shown.
		if( isShown() != mShown ) {
			
			mShown = isShown();
			if( mShown ) {
				
				postRetrack();
			}
		}
	}
	
	@Override
	public void onScrollChanged() {

		onGlobalLayout();
	}
	
	class RetrackRun implements Runnable {

		@Override
		public void run() {
			
			if(isMovingByTouch ) {
				
			}
			retrack();
		}
	}
}
