/*
 * A View base class that keeps one Matrix mapping content coordinates to screen pixels, and
 * changes it through pinch and drag gestures, auto-fit, and show-rectangle calls. onTouchEvent
 * updates touchEvent, copies it into passTouchEvent, asks the optional listener for a
 * TouchEventPass verdict, then calls the TouchEvent hook and forwards the event to
 * TouchMSRGesture. That gesture calls back onStarted, which snapshots the matrix, and onUpdated,
 * which rebuilds the matrix from the snapshot with a clamped scale and then calls fixBounds.
 * Matrix changes normally end in performMatrixChanged, which hands the inverse matrix to
 * passTouchEvent before notifying the listener. onSizeChanged records the view size and triggers
 * fitContents; without a positive content size the view is unbounded and fixBounds enforces
 * nothing.
 */
package com.selverel.libs.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.selverel.libs.utils.events.TouchEvent;
import com.selverel.libs.utils.events.TouchMSRGesture;
import com.selverel.math.Vector2D;
import com.selverel.utils.DeviceInfo;

/** Superclass for all views requiring pinch-zoom and scroll zoom. */
public class ScrollZoomView extends View implements
	TouchMSRGesture.OnUpdatedListener, 
	TouchMSRGesture.OnStartedListener 
{ private static final String TAG = "ScrollZoomView";
	/**
	 * Values for autoFitMethod, read only by fitContents; AUTO_FIT_TOP scales like AUTO_FIT_WIDTH
	 * but skips centring, and AUTO_FIT_NONE leaves the matrix untouched.
	 */
	public static final int AUTO_FIT_WIDTH = 1; //as in scale to fit the width of the view
	public static final int AUTO_FIT_HEIGHT = 2;
	public static final int AUTO_FIT_ALL = 3; //as in scale to fit in view
	public static final int AUTO_FIT_FILL = 4; //as in scale to fill the view completely
	public static final int AUTO_FIT_TOP = 5;
	public static final int AUTO_FIT_NONE = 6;

	// overall current transform applied to the content
	private Matrix matrix = new Matrix();
	protected int mode = NONE;

	/**
	 * Scratch array shared by every instance; getMatrixScale overwrites it on each call.
	 */
	static float[] matrixValues_static = new float[9];

	/**
	 * View size from onSizeChanged; it is zero before the first layout, and fitContents returns
	 * early while either value is zero or less.
	 */
	int dispW, dispH;
	boolean needsInvalidate = false;

	/**
	 * Caches refreshed from the matrix by makeTotVariablesMoreAccurate; totScale reads only the X
	 * scale, which equals the zoom while the matrix holds only uniform scale and translation, as
	 * every transform built in this class does.
	 */
	private float totX = 0, totY = 0; 
	float totScale = 1;
	
	/**
	 * Inside fitContents this first holds the content-to-display ratio, then the zoom-out limit,
	 * where the minimum zoom is 1/scaleFactor; for example, a ratio of 2 gives a minimum zoom of
	 * 0.5.
	 */
	float scaleFactor;
	
	/**
	 * -1 means no content size has been set; isBounded needs both values above zero.
	 */
	int original_bmpW=-1, original_bmpH=-1;
	
	boolean hasMultiTouch = true;
		
	boolean touchEventEnabled = true;
	
	boolean moveEnabled = true;

	/**
	 * onUpdated clamps the total zoom to maxZoom; a non-negative minZoom makes fitContents use
	 * 1/minZoom as the zoom-out limit.
	 */
	float maxZoom = (float)(4 * DeviceInfo.ppc());
	float minZoom = -1;

	public int autoFitMethod = AUTO_FIT_FILL;

	public boolean anchorBottom;
	
	/**
	 * When true, every size change refits the content and onTouchEvent never forwards events to
	 * the gesture.
	 */
	public boolean alwaysAutoFited = false;
	
	OnMatrixChangedListener mOnMatrixChangedListener = null;
	
	TouchMSRGesture touchGesture = new TouchMSRGesture();
	TouchEvent touchEvent = new TouchEvent();
	/**
	 * Shared verdict used when there is no listener or the listener returns null: run the default
	 * handling and force no return value.
	 */
	static TouchEventPass defaultPass = new TouchEventPass();
	Vector2D centerTouch = new Vector2D(); 

	// determine move or zoom action
	protected static final int NONE = 0;
	protected static final int DRAG = 1;
	protected static final int ZOOM = 2;
	OnTouchEventListener touchEventl;
	float[] matrixValues  = new float[9];
	
	/**
	 * Kept only by countTouches, which subclasses must call themselves; the count never drops
	 * below zero.
	 */
	int numberOfTouches=0;
	Vector2D newMid_touchEvent = new Vector2D();
	Vector2D start_reuse = new Vector2D();
	
	boolean resetTouches = false;
	/**
	 * -1 disables the check; with n set, events carrying fewer than n pointers skip the gesture.
	 */
	int minTouches = -1;
	
	/**
	 * Copy of touchEvent that is handed to the listener and to the TouchEvent hook;
	 * performMatrixChanged gives it the inverse matrix.
	 */
	TouchEvent passTouchEvent = new TouchEvent();
	
    /**
     * Verdict returned by OnTouchEventListener; doDefault false skips both the hook and the
     * gesture, and forceReturn replaces the computed return value with forceReturnValue.
     */
    public static class TouchEventPass {
        public boolean forceReturnValue=false;
        public boolean forceReturn=false;
        public boolean doDefault=true;

        public void reset() {
            forceReturnValue = false;
            forceReturn = false;
            doDefault = true;
        }
        /**
         * With forceReturn false the caller's value passes through, so getReturn(true) gives true;
         * with forceReturn true it gives forceReturnValue.
         */
        public boolean getReturn(boolean def) {
            return forceReturn?forceReturnValue:def;
        }
    }


	
	private Matrix tmpMatrix = new Matrix();

    public ScrollZoomView(Context context) {
        super(context);
        init();
    }

    public ScrollZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    private void init() {
    	// The layout editor has no usable package manager, so setup stops there.
    	if (isInEditMode()) return;
        hasMultiTouch = getContext().getPackageManager().hasSystemFeature("android.hardware.touchscreen.multitouch.distinct");
        Log.d(TAG,"multitouch = " + hasMultiTouch);

        touchGesture.setOnStartedListener(this);
        touchGesture.setOnUpdatedListener(this);
        touchGesture.setResetable(true);
        touchEvent.setResetable(true);

    }

    /**
     * onContentSizeChanged fires only on a real change, so calling setContentSize(800, 600) twice
     * notifies once.
     */
    public void setContentSize(int width, int height) {
		if(width != original_bmpW || height != original_bmpH) {
			original_bmpW = width; original_bmpH = height;
			onContentSizeChanged(original_bmpW, original_bmpH);
		}
	}
	public int getContentWidth() { return original_bmpW; }
	public int getContentHeight() { return original_bmpH; }
	
	public int getDisplayWidth() { return dispW; }
	public int getDisplayHeight() { return dispH; }

    /**
     * fixBounds and onUpdated call this first, because postTranslate and set change the matrix
     * without updating the cached values.
     */
    private void makeTotVariablesMoreAccurate() {
        float v[] = matrixValues;
        matrix.getValues(v);
        totScale = v[Matrix.MSCALE_X];
        totX = v[Matrix.MTRANS_X];
        totY = v[Matrix.MTRANS_Y];
    }

	/**
	 * Uses the shared static array, so concurrent calls from different threads would overwrite
	 * each other's values.
	 */
	@Deprecated
	static public float getMatrixScale(Matrix mat) {
		float v[] = matrixValues_static;
		mat.getValues(v);
		return v[Matrix.MSCALE_X];		
	}

	protected void countTouches(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			Log.d(TAG,"ACTION DOWN");
			numberOfTouches++;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			Log.d(TAG,"ACTION UP");
			numberOfTouches--;
			if (numberOfTouches<=0) 
				numberOfTouches = 0;
			break;
		}
	}
	
	public String eventName(int action) {
		String s = "";
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			s = "ACTION_DOWN";
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			s = "ACTION_POINTER_DOWN";
			break;
		case MotionEvent.ACTION_UP:
			s = "ACTION_UP";
			break;
		case MotionEvent.ACTION_POINTER_UP:
			s = "ACTION_POINTER_UP";
			break;
		case MotionEvent.ACTION_MOVE:
			s = "ACTION_MOVE";
			break;
		default:
			s = "ACTION="+action+"?";			
		}
		return s;
	}
	
	public void enableTouchEvent(boolean canTouch) {
		touchEventEnabled = canTouch;
	}
	
	public void setMoveEnabled(boolean m) // to lock the zoom (and move) or allow the zoom and not the move
	{
		moveEnabled = m;
	}
	
	public boolean getMoveEnabled() { return moveEnabled; }
	
	public boolean isEnableTouchEvent() {
		return touchEventEnabled;
	}

	public void setMinTouches(int n) {
		minTouches = n;
	}

	public interface OnTouchEventListener {
		public TouchEventPass onTouchEvent(ScrollZoomView view, TouchEvent touchEvent);
	}
	
	/**
	 * Hook for subclasses; onTouchEvent(MotionEvent) ignores its return value.
	 */
	public boolean onTouchEvent(TouchEvent touchEvent) { return false; }
	@Override
	public boolean onTouchEvent(MotionEvent event) {
        // touchEvent must be updated before passTouchEvent copies it, or the listener would see
        // the previous event.
        touchEvent.onTouchEvent(event);
        passTouchEvent.onTouchEvent(touchEvent);
        TouchEventPass pass_ = null;
        if(touchEventl!=null) {
            pass_ = touchEventl.onTouchEvent(this,passTouchEvent);
        }
        if(pass_==null)
            pass_ = defaultPass;
        boolean pass = pass_.doDefault;
        // The fallback result is false unless the verdict forces a value; only the gesture branch
        // can make it true on its own.
        boolean rv_pass = pass_.getReturn(false);
        if(pass) {
            onTouchEvent(passTouchEvent);
            if(alwaysAutoFited) {
                rv_pass = pass_.getReturn(false);
            } else {
                if(touchEventEnabled) {
                    if(event.getPointerCount()<minTouches)
                        rv_pass = pass_.getReturn(false);
                    else {
                        // The gesture receives the untransformed touchEvent, not the copy holding
                        // the inverse matrix.
                        boolean rv = touchGesture.onTouchEvent(touchEvent);
                        rv_pass = pass_.getReturn(rv);
                    }
                } else {
                    rv_pass = pass_.getReturn(false);
                }
            }
        }
        return rv_pass;
	}

	public void setOnTouchEventListener(OnTouchEventListener l) {
		touchEventl = l;
	}
	
	public void setMaxZoom(float max) {
		maxZoom = max;
	}
	
	public void setMinZoom(float min) {
		minZoom = min;
		// Updates the zoom-out limit immediately, so there is no need to wait for the next
		// fitContents.
		scaleFactor = 1/min;
	}
	
	public float getMaxZoom() {
		return maxZoom;
	}
	
	public float getMinZoom() {
		return minZoom;
	}

	public void performMatrixChanged() {
		// The inverse is stored before listeners run, so passTouchEvent is already consistent when
		// they read it.
		matrix.invert(tmpMatrix);
		passTouchEvent.setMatrix(tmpMatrix);
		onMatrixChanged(matrix);
	}

	public void onMatrixChanged(Matrix matrix) {
		if(mOnMatrixChangedListener != null)
		  mOnMatrixChangedListener.onMatrixChanged(this, matrix);
	}
	
	public interface OnMatrixChangedListener {
		public void onMatrixChanged(ScrollZoomView szv, Matrix matrix);
	}
	
	public void setOnMatrixChangedListener(OnMatrixChangedListener listen) {
		mOnMatrixChangedListener = listen;
	}
	
	public OnMatrixChangedListener getOnMatrixChangedListener() {
		return mOnMatrixChangedListener;
	}
	
	public void onContentSizeChanged(int originalWidth, int originalHeight) {
	}
	
	public boolean isBounded() {
		return (original_bmpH > 0 && original_bmpW > 0);
	}
	
	public boolean isUnbounded() {
		return !isBounded();
	}

	/**
	 * Keeps the content's left and top edges from passing the view centre and its right and bottom
	 * edges from coming inside it. For example, with dispW 1000, content width 800 and scale 1,
	 * totX 600 exceeds 500, so the content moves by -100. With totX -400, 500+400=900 exceeds 800,
	 * so it moves by +100.
	 */
	public boolean fixBounds() {
	    boolean matrixChanged = false;
	    makeTotVariablesMoreAccurate();
	    
	    if(isUnbounded()) {
	        // no bounds to enforce without a content size
	        matrixChanged = false;
	    } else {
            // Scaled sizes are truncated to whole pixels before comparing.
            int bmpW = (int) (original_bmpW * totScale);
            int bmpH = (int) (original_bmpH * totScale);
    		float nTotX = -totX;
    		if(totX>dispW/2) {
    			matrix.postTranslate(-totX+dispW/2, 0);
    			totX = dispW/2;
    			matrixChanged = true;
    		}
    		if(dispW/2+nTotX>bmpW) {
    			matrix.postTranslate(dispW/2+nTotX-bmpW, 0);
    			totX = dispW/2+bmpW;
    			matrixChanged = true;
    		}
    	    if(anchorBottom) {
    	     	// With dispH 1000 and bmpH 1500, minY is -500, so totY -600 is pushed down by 100
    	     	// and the content's bottom meets the view's bottom.
    	     	int minY = dispH - bmpH;
    	       	//bottom match
    	       	if(totY<minY) {
                    matrix.postTranslate(0, minY-totY);
                    totY=minY;
                    matrixChanged = true;
                }
    	    }
    	    
            // These checks run after the bottom anchor and can undo it: with dispH 1000 and bmpH
            // 400, the anchor lifts totY to 600, then the last check pulls it back to 500.
            float nTotY = -totY;
            if(dispH/2+nTotY>bmpH) {
    	        matrix.postTranslate(0, dispH/2+nTotY-bmpH); // evita que suba demasi
    	        totY=-(bmpH-dispH/2);
    	        matrixChanged = true;
    	    }
    	    if(totY>dispH/2) {
                matrix.postTranslate(0, dispH/2-totY); // evita que baje demasi
                totY=dispH/2;
                matrixChanged = true;
            }
	    }
	    return matrixChanged;
	}
	
	public void ensurePointInView(Vector2D vec) {
		ensurePointInView(vec.x, vec.y);
	}
	
	/**
	 * Maps the content point to the screen and moves the content by just enough to bring it to the
	 * nearest view edge; a point landing at x=-50 gets a +50 shift and ends at x=0.
	 */
	public void ensurePointInView(float x, float y) {
	    float[] pt = {x,y};
	    boolean matrixChanged = false;
	    matrix.mapPoints(pt);
	    x = pt[0];
	    y = pt[1];
	    
        float tlx=0,tly=0;
        float brx=tlx+dispW,bry=tly+dispH;
        Log.d(TAG, "viewport: "+tlx+", "+tly+", "+brx+", "+bry+"     "+x+", "+y);
        if (x < tlx) { // menor que el top left
            matrix.postTranslate(tlx - x, 0);
            Log.d(TAG, "viewport ensure in view: x < topLeftX");
            matrixChanged = true;
        } else { // mas grande que el bottom-right
            if(x > brx) {
                matrix.postTranslate(brx - x, 0);
                matrixChanged = true;
                Log.d(TAG, "viewport ensure in view: x > bottomRightX");
            }
        }
        if (y < tly) { // menor que el top left
            matrix.postTranslate(0, tly - y);
            matrixChanged = true;
            Log.d(TAG, "viewport ensure in view: y < topLeftY");
        } else { // mas grande que el bottom-right
            if(y > bry) {
                matrix.postTranslate(0, bry - y);
                matrixChanged = true;
                Log.d(TAG, "viewport ensure in view: y > bottomRightY");
            }
        }
        if(matrixChanged)
          performMatrixChanged();
	}
	
	public float getZoom() {
		return totScale;
	}
	
	public void fitContents() { fitContents(extraScale); }
	public void setExtraScale(float extra) {
		extraScale = extra; 
	}
	
	float extraScale=1;
	boolean isFit = false;
	/**
	 * Unbounded content gets an identity scale with its origin at the view centre. Bounded content
	 * uses the display ratios: FILL takes the smaller ratio so the content covers the view, and
	 * ALL takes the larger so it fits inside. For content 2000×1000 on a 1000×1000 view, FILL
	 * gives zoom 1 and an x offset of -500, while ALL gives zoom 0.5 and a y offset of 250.
	 */
	public void fitContents(float extraScale) {
		boolean matrixChanged = false;

		if(dispW <= 0 || dispH <= 0) return;
		
		if(isUnbounded()) {
		  scaleFactor = extraScale;
		  if(minZoom>0)
		    scaleFactor = 1/minZoom;
	      matrix.reset();
          matrix.preTranslate(dispW/2,dispH/2);
          needsInvalidate = false;
          performMatrixChanged();
          invalidate();
		} else {
    		float scaleFactorW = (float)original_bmpW / dispW;
    		float scaleFactorH = (float)original_bmpH / dispH;      
    		if       (autoFitMethod == AUTO_FIT_FILL) {
    			scaleFactor = scaleFactorW < scaleFactorH ? scaleFactorW : scaleFactorH;
    
    		} else if(autoFitMethod == AUTO_FIT_ALL) {
                scaleFactor = scaleFactorW > scaleFactorH ? scaleFactorW : scaleFactorH;
            } else if(autoFitMethod == AUTO_FIT_WIDTH) {
                scaleFactor = scaleFactorW;
            } else if(autoFitMethod == AUTO_FIT_HEIGHT) {
                    scaleFactor = scaleFactorH;
            } else if(autoFitMethod == AUTO_FIT_TOP) {
                    scaleFactor = scaleFactorW;
            	}
            Log.d(TAG, "setUpScale scaleFactorW = " + scaleFactorW);
            Log.d(TAG, "setUpScale scaleFactorH = " + scaleFactorH);
            Log.d(TAG, "setUpScale scaleFactor = " + scaleFactor);
    		if(autoFitMethod != AUTO_FIT_NONE) {
    			matrixChanged = true;
    			matrix.reset();
    			matrix.postScale(1/scaleFactor, 1/scaleFactor);
    			if(autoFitMethod == AUTO_FIT_TOP)
    				matrix.postTranslate(0, 0);
    			else
    				matrix.postTranslate((dispW - original_bmpW/scaleFactor)/2, (dispH - original_bmpH/scaleFactor)/2);
    		}
    		
    		// scale factor used as the zoom-out limit from here on
    		{
    		    // The zoom-out limit is the larger ratio times (1.05+extraScale); with ratio 2 and
    		    // extraScale 1 this is 4.1, so the minimum zoom is about 0.244.
    		    scaleFactor = scaleFactorW > scaleFactorH ? scaleFactorW : scaleFactorH;
                scaleFactor *= 1.05+extraScale;
    		}
    		if(minZoom>=0) {
    			scaleFactor = 1/minZoom;
    		}
	        if(fixBounds())
	          matrixChanged = true;
	        needsInvalidate = false;
	        if(matrixChanged) {
	    	  performMatrixChanged();
	        }
    		invalidate();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if(isInEditMode()) return;
		
		super.onSizeChanged(w, h, oldw, oldh);
		dispW = w; 
		dispH = h;
		if(dispW>0 && dispH>0) {
			// isFit makes only the first positive size fit, unless alwaysAutoFited is set.
			if(!isFit || alwaysAutoFited) {
				isFit = true;
				fitContents();
			}
		}
	}
	
	public void getInnerTransformMatrix(Matrix mat) {
		mat.set(matrix);
	}

	/**
	 * The pre-operations apply right to left: move the rect centre to the origin, scale so the
	 * whole rect fits in the view (or keep the current zoom), then place it at the view centre
	 * raised by bottomMargin.
	 */
	public void showRect(RectF rect, boolean adjustScale, int bottomMargin) {
		Matrix newMatrix = new Matrix();
		newMatrix.reset();
	
		float scaleFactorW = (float)dispW / rect.width();
		float scaleFactorH = (float)dispH / rect.height();      
		
		float scaleFactor = 1;
		
       	scaleFactor = scaleFactorW > scaleFactorH ? scaleFactorH : scaleFactorW;
        if(!adjustScale)
        	scaleFactor = getMatrixScale(matrix);

        float x = (rect.left + rect.right)/2;
        float y = (rect.top + rect.bottom)/2;
		newMatrix.preTranslate(dispW/2f, dispH/2f-bottomMargin);
		newMatrix.preScale(scaleFactor, scaleFactor);
		newMatrix.preTranslate(-x, -y);		
        setInnerTransformMatrix(newMatrix);
	}
	/**
	 * This acts only when the rect's bottom edge is on screen at or below dispH-bottomMargin; it
	 * then puts the rect's bottom-centre at (dispW/2, dispH-bottomMargin), since
	 * rect.top+rect.height() is the bottom edge.
	 */
	public void bottomShowRect(RectF rect, boolean adjustScale, int bottomMargin) {
		Matrix mat = new Matrix();
	
		float[] pts = new float[]{rect.centerX(), rect.bottom};
		matrix.mapPoints(pts);
		if(!(pts[1] < dispH-bottomMargin)) {
	
			mat.reset();
			
			float scaleFactorW = (float)dispW / rect.width();
			float scaleFactorH = (float)dispH / rect.height();      
			
			float scaleFactor = 1;
			
			scaleFactor = scaleFactorW > scaleFactorH ? scaleFactorH : scaleFactorW;
			if(!adjustScale)
				scaleFactor = getMatrixScale(matrix);
	
			float x = (rect.left + rect.right)/2; //rect.centerX
			float y = (rect.top + rect.bottom)/2;
			mat.preTranslate(dispW/2f, dispH-bottomMargin);
			mat.preScale(scaleFactor, scaleFactor);
			mat.preTranslate(-x, -(rect.top+rect.height()));		
			setInnerTransformMatrix(mat);
		}
	}
	public void setInnerTransformMatrix(Matrix mat) {
		// Equal matrices cause no listener call and no redraw.
		if (!matrix.equals(mat)) {
			matrix.set(mat);
			performMatrixChanged();
			invalidate();
		}
	}
	/**
	 * Snapshot from onStarted; onUpdated rebuilds from it, so the gesture values act as totals
	 * since the gesture began.
	 */
	Matrix initialMatrix = new Matrix();
	@Override
	public void onStarted(TouchMSRGesture gesture) {
		// remember the transform at the start of the gesture
		if (!initialMatrix.equals(matrix)) {
		    initialMatrix.set(matrix);
		    performMatrixChanged();
		}
	}
	
	@Override
	public void onUpdated(TouchMSRGesture gesture, Vector2D translation,
			double scale, double rotate, Vector2D center) {
		// With moving disabled, updates are dropped entirely, including zoom; rotation is never
		// applied.
		if (moveEnabled) {
			matrix.set(initialMatrix);
			makeTotVariablesMoreAccurate();  
			double ns = scale*totScale;
			// Example: totScale 0.5, scaleFactor 4 and scale 0.4 give ns 0.2, below 0.25, so scale
			// becomes 0.5 and the zoom ends at 0.25. With totScale 2, maxZoom 5 and scale 3, scale
			// becomes 2.5.
			if(ns<1/scaleFactor) scale = 1/(scaleFactor*totScale);         
			if(ns>maxZoom) scale = maxZoom/totScale;
			matrix.postScale((float)scale,(float)scale, (float)center.x, (float)center.y);
			matrix.postTranslate((float)translation.x, (float)translation.y);
			fixBounds();
			performMatrixChanged();
			invalidate();
		}
	}
}
