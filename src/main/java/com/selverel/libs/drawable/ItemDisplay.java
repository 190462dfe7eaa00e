/*
 * Draws a stack of bitmaps on a canvas, each placed by its own matrix, and lets touches pick,
 * drag, pinch, click and delete them. onTouch feeds each MotionEvent into one shared TouchEvent,
 * which setMatrix gives the inverse of the display matrix. The touch goes first to the three
 * handle items (scale, move, delete), then to the list items from last (topmost) to first,
 * stopping at the first that handles it. A touch-down that hits an item makes it the single
 * focused item through setEditable, and the handles attach to it. Whenever an item's matrix
 * changes, onMatrixChanged refreshes its inverse and forceReadjust repositions any handle attached
 * to it.
 */
package com.selverel.libs.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.selverel.libs.utils.events.TouchEvent;
import com.selverel.libs.utils.events.TouchMSRGesture;
import com.selverel.libs.widget.R;
import com.selverel.libs.widget.ScrollZoomView;
import com.selverel.math.MatrixUtils;
import com.selverel.math.Vector2D;
import com.selverel.utils.DeviceInfo;

import java.util.ArrayList;

/**
 * Acts both as the Drawable that renders the items and as the touch listener that edits them;
 * draw, onTouch and most mutators are synchronized, so they share the item list under this
 * object's monitor.
 */
public class ItemDisplay extends Drawable implements
		View.OnTouchListener {
	/**
	 * Called from changed(), once per onTouch call that gets past the empty-list and allowmovement
	 * checks.
	 */
	public static interface OnChangedListener {
		public void OnChanged(ItemDisplay sender);
	}

	/**
	 * The index is the item's position in the list when the click lands; itemClicked skips the
	 * call for an item that is not in the list.
	 */
	public static interface OnItemClickedListener {
		public void onItemClicked(ItemDisplay sender, int item);
	}

	/**
	 * The index is the position the item had before removal, so after the call it no longer refers
	 * to that item.
	 */
	public static interface OnItemRemovedListener {
		public void onItemRemoved(ItemDisplay sender, int item);
	}
	
    /**
     * Counts constructions across all instances; it is only logged.
     */
    static int INIT_COUNT = 0;
    private static final String TAG = "ItemDisplay";

	/**
	 * setMatrix copies the display matrix here and its inverse into inv; inv maps touches and the
	 * rects built by addItem into the space the item matrices work in.
	 */
	public Matrix matrix = new Matrix();
	public Matrix inv = new Matrix();
	/**
	 * Scratch values written by addItem(Bitmap) and addItem(Bitmap, Vector2D).
	 */
	float left, top;
	RectF origRect;
	RectF testRect;
	Vector2D origPos;
	float origDist;
	/**
	 * List order is draw order: index 0 is drawn first (bottom) and the last item on top; onTouch
	 * walks the list backward so the top item sees touches first.
	 */
	ArrayList<Item> items = new ArrayList<Item>();
	boolean isMoving = false;

	/**
	 * An item's matrix maps bitmap pixel coordinates into display coordinates; inverse is kept in
	 * step by onMatrixChanged so hitTest can map a touch back into pixels. The item listens to its
	 * own gesture tracker so a drag or pinch rewrites its matrix.
	 */
	public static class Item implements
			TouchMSRGesture.OnUpdatedListener, TouchMSRGesture.OnStartedListener {
		Matrix matrix = new Matrix();
		Matrix inverse = new Matrix();
		/**
		 * One static buffer shared by all Items, reused by mapPoint instead of allocating an array
		 * per call.
		 */
		static float[] pointMap = new float[2];
		Bitmap bitmap = null;
		
		//so Items can be deallocated while keeping data for later
		// re-allocation.
		int fakeWidth = -1;
		int fakeHeight = -1;

		boolean selected = false;
		/**
		 * Set only by setEditable, or forced on by a handle for itself; an unfocused item ignores
		 * every touch sequence except one starting with ACTION_DOWN.
		 */
		boolean focused = false;
		TouchMSRGesture touchMove = new TouchMSRGesture();
		TouchEvent touchEvent = new TouchEvent();

		boolean touchable = true; //can we get touch events
		boolean alwaysHit = false;//hit all points
		boolean visible = true;
		/**
		 * When true and a bitmap is present, hitTest also requires the touched pixel's alpha to be
		 * above 63; loseBitmap clears it.
		 */
		boolean testAlpha = true;
		Object userData;

		Vector2D hitTestPoint = new Vector2D();
		Vector2D touchPoint = new Vector2D();

		/**
		 * acceptTouches is decided by the hit test at ACTION_DOWN and holds for the rest of the
		 * sequence; acceptClick is cleared by a second pointer or by a drag longer than
		 * CLICK_THRES.
		 */
		boolean acceptTouches = true;
		boolean acceptClick = true;
		ItemDisplay itemDisplay = null;
		
		/**
		 * Maps the vector in place, e.g. a matrix that translates by (10, 5) turns (2, 3) into
		 * (12, 8).
		 */
		public static void mapPoint(Matrix matrix, Vector2D vect) {
			pointMap[0] = vect.x;
			pointMap[1] = vect.y;
			matrix.mapPoints(pointMap);
			vect.x = pointMap[0];
			vect.y = pointMap[1];
		}		
		/**
		 * Readjusts any handle attached to this item, since its size may have changed.
		 */
		public void setBitmap(Bitmap bmp) {			
			this.bitmap = bmp;
			itemDisplay.forceReadjust(this);
			itemDisplay.invalidateSelf();
		}

		/**
		 * Gives the bitmap's midpoint in display coordinates; getWidth and getHeight already
		 * account for a dropped bitmap.
		 */
		public void getCenter(Vector2D vect) {
			vect.zero();
			vect.x = this.getWidth() * 0.5f;
			vect.y = this.getHeight() * 0.5f;

			mapPoint(matrix, vect);
		}

		public synchronized void setMatrix(Matrix mat) {
			this.matrix.set(mat);
			this.onMatrixChanged();
		}

		/**
		 * Applied to a point in reverse order: shift so the bitmap's midpoint is at the origin,
		 * scale by 1/width then by rad, then move to center. A 200-pixel-wide bitmap with rad 50
		 * comes out 50 wide; both axes use the width factor, so aspect ratio is kept.
		 */
		public synchronized void setMatrix(float rad, Vector2D center) {
			matrix.reset();
			matrix.preTranslate(center.x, center.y);
			matrix.preScale(rad, rad);
			matrix.preScale(1f / this.getWidth(), 1f / this.getWidth());
			matrix.preTranslate(-getWidth() / 2.0f, -getHeight() / 2.0f);
			this.onMatrixChanged();
		}
		
		/**
		 * Same scaling as the overload above, but (x, y) is where the bitmap's top-left corner
		 * lands.
		 */
		public synchronized void setMatrix(float x, float y, float rad) {
			matrix.reset();
			matrix.preTranslate(x, y);
			matrix.preScale(rad, rad);
			matrix.preScale(1f / this.getWidth(), 1f / this.getWidth());
			this.onMatrixChanged();

		}

		public synchronized void getMatrix(Matrix m) {
			m.set(matrix);
		}

		/**
		 * Must run after any direct change to matrix, because hitTest reads inverse. Android's
		 * Matrix.invert leaves inverse unchanged when the matrix is singular, e.g. at scale zero.
		 */
		public void onMatrixChanged() {
			matrix.invert(inverse);
			itemDisplay.forceReadjust(this);
		}

		/**
		 * The scale comes from rect's width alone, so the height follows the bitmap's aspect ratio
		 * and rect.bottom has no effect; a 100-pixel bitmap fitted to a 50-wide rect gets sx 0.5.
		 * itemDisplay is set first because onMatrixChanged calls back into it; with a null rect
		 * the matrix stays identity.
		 */
		public Item(ItemDisplay id, Bitmap bmp, final RectF rect) {
			itemDisplay = id;
			bitmap = bmp;			

			if (rect != null) {
				float sx = rect.width() / bmp.getWidth();
				matrix.preTranslate(rect.left, rect.top);
				matrix.preScale(sx, sx);
				onMatrixChanged();
			}

			touchMove.setOnUpdatedListener(this);
			touchMove.setOnStartedListener(this);
		}
		
		/**
		 * Keeps the size in fakeWidth and fakeHeight so matrices and bounds still work; draw skips
		 * the item while bitmap is null, and with the alpha test off hitTest accepts the whole
		 * rect.
		 */
		public void loseBitmap(){
			if(bitmap != null){
				fakeWidth = bitmap.getWidth();
				fakeHeight = bitmap.getHeight();
				bitmap = null;
				testAlpha = false;
			}
		}

		public void setUserData(Object data){
			userData = data;
		}

		public Object getUserData(){
			return userData;
		}

		public void setTouchable(boolean en){
			touchable = en;
		}
		
		public void setAlwaysHit(boolean en){
			alwaysHit = en;
		}
		
		/**
		 * Axis-aligned bounds of the bitmap rect after the item's matrix, including any rotation.
		 */
		public synchronized void getBounds(RectF rect) {
			rect.left = 0;

			rect.right = getWidth();

			rect.top = 0;
			rect.bottom = getHeight();
			matrix.mapRect(rect);
		}

		/**
		 * Checks in order: touchable, alwaysHit, the rect in pixel space, then alpha. Alpha is the
		 * top byte of the ARGB pixel, so 0x80FFFFFF gives 128 and hits while 0x20FFFFFF gives 32
		 * and misses.
		 */
		public boolean hitTest(Vector2D point) {
			if(touchable == false){
				return false;
			}
			if(alwaysHit){
				return true;
			}
			hitTestPoint.set(point);
			TouchEvent.mapPoint(inverse, hitTestPoint);
			if (hitTestPoint.x >= 0 && hitTestPoint.y >= 0
					&& hitTestPoint.x < getWidth()
					&& hitTestPoint.y < getHeight()) {
				if(bitmap != null && testAlpha){
					float mskVal = (bitmap.getPixel((int) hitTestPoint.x, (int) hitTestPoint.y) >> 24) & 0xFF;
					if(mskVal > 63){
						return true;
					}
				}else{
					return true;
				}
			}
			return false;
		}
		public void setAlphaTest(boolean en){
			testAlpha = en;
		}

		/**
		 * A sequence is claimed or refused at ACTION_DOWN; later events go to the item's own
		 * TouchEvent and gesture tracker, and the tracker's result is returned.
		 */
		public boolean onTouchEvent(TouchEvent touch) {
			// An unfocused item reached mid-sequence cancels both trackers so no stale gesture
			// continues.
			if(focused == false && touch.getLastAction() != MotionEvent.ACTION_DOWN){
				touchMove.cancel();
				touchEvent.cancel();
				return false;
			}
			touch.getPoint(0, touchPoint);

			if (touch.getLastAction() == MotionEvent.ACTION_DOWN) {
				if (!hitTest(touchPoint)) {
					acceptTouches = false;
					return false;
				}
				else{
					acceptTouches = true;
					acceptClick = true;
				}
			}
			// Once a second pointer joins, the sequence counts as a pinch and cannot end in a
			// click.
			if(touch.getPointerCount() >=2){
				acceptClick = false;
			}

			if (!acceptTouches){
				touchEvent.cancel();
				touchMove.cancel();
				return false;
			}
			else{
				// The click is reported on ACTION_UP before the event reaches the trackers;
				// itemClicked ignores handles, which are not in the list.
				if(touch.getLastAction() == MotionEvent.ACTION_UP 
						&& acceptClick){
					itemDisplay.itemClicked(this);
				}
				touchEvent.onTouchEvent(touch);

				return touchMove.onTouchEvent(touchEvent);
			}
		}

		/**
		 * Maps all four bitmap corners and keeps their minimum and maximum. A 100x50 bitmap
		 * rotated 90 degrees about the origin yields left -50, top 0, right 0, bottom 100. A null
		 * argument gets a new RectF.
		 */
		public RectF getBoundingRect(RectF ret) {
			if (ret == null)
				ret = new RectF();
			hitTestPoint.set(0, 0);
			TouchEvent.mapPoint(matrix, hitTestPoint);
			ret.left = hitTestPoint.x;
			ret.top = hitTestPoint.y;
			ret.bottom = hitTestPoint.y;
			ret.right = hitTestPoint.x;

			hitTestPoint.set(getWidth(), getHeight());
			TouchEvent.mapPoint(matrix, hitTestPoint);
			if (hitTestPoint.x < ret.left)
				ret.left = hitTestPoint.x;
			if (hitTestPoint.x > ret.right)
				ret.right = hitTestPoint.x;
			if (hitTestPoint.y < ret.top)
				ret.top = hitTestPoint.y;
			if (hitTestPoint.y > ret.bottom)
				ret.bottom = hitTestPoint.y;

			hitTestPoint.set(getWidth(), 0);
			TouchEvent.mapPoint(matrix, hitTestPoint);
			if (hitTestPoint.x < ret.left)
				ret.left = hitTestPoint.x;
			if (hitTestPoint.x > ret.right)
				ret.right = hitTestPoint.x;
			if (hitTestPoint.y < ret.top)
				ret.top = hitTestPoint.y;
			if (hitTestPoint.y > ret.bottom)
				ret.bottom = hitTestPoint.y;

			hitTestPoint.set(0, getHeight());
			TouchEvent.mapPoint(matrix, hitTestPoint);
			if (hitTestPoint.x < ret.left)
				ret.left = hitTestPoint.x;
			if (hitTestPoint.x > ret.right)
				ret.right = hitTestPoint.x;
			if (hitTestPoint.y < ret.top)
				ret.top = hitTestPoint.y;
			if (hitTestPoint.y > ret.bottom)
				ret.bottom = hitTestPoint.y;
			return ret;
		}

		/**
		 * A saved size from loseBitmap wins over any bitmap, including one given later by
		 * setBitmap; with neither, the width is 0.
		 */
		public float getWidth(){
			if(fakeWidth > 0){
				return fakeWidth;
			}else if(bitmap == null){
				return 0;
			}else{
				return bitmap.getWidth();
			}
		}
		public float getHeight(){
			if(fakeHeight > 0){
				return fakeHeight;
			}else if(bitmap == null){
				return 0;
			}else{
				return bitmap.getHeight();
			}
		}
		public void setVisible(boolean v){
			visible = v;
		}

		/**
		 * Snapshots the matrix so each update can be applied to the state at the gesture's start.
		 */
		@Override
		public synchronized void onStarted(TouchMSRGesture touchMSRGesture) {
			initialMatrix.set(matrix);
			Log.d(TAG, "started touchmovegesture");
		}

		Matrix initialMatrix = new Matrix();
		/**
		 * Rebuilds from the snapshot each time, so displacement, scale and rotate are totals since
		 * the gesture began, not increments. Rotation and scale pivot on center, then the
		 * displacement is added; rotate of pi/2 becomes 90 degrees.
		 */
		@Override
		public synchronized void onUpdated(TouchMSRGesture touchMSRGesture, Vector2D displacement, double scale,
				double rotate, final Vector2D center) {
			if(displacement.length() > itemDisplay.CLICK_THRES){
				acceptClick = false;
			}
			matrix.set(initialMatrix);

			float degrees =  (float) (180*rotate/Math.PI);
			matrix.postRotate(degrees, center.x, center.y);
			matrix.postScale((float)scale, (float)scale, center.x, center.y);
			matrix.postTranslate(displacement.x, displacement.y);
			onMatrixChanged();
		}
	}

	Resources resources;
	/**
	 * One adjust bitmap is shared by the move and scale handles. Handles get a null rect, so their
	 * constructors never call back into this half-built object.
	 */
	public ItemDisplay(Resources res) {
		resources = res;

		closeBtnBmp = null;
		closeBtnBmp  = BitmapFactory.decodeResource(resources, R.drawable.closeicon);		
		Bitmap adjustBmp  = BitmapFactory.decodeResource(resources, R.drawable.adjustgoodie);
		moveObject = new MoveItem(this, adjustBmp);
		scaleObject = new ScaleItem(this, adjustBmp);
		deleteObject = new DeleteItem(this, closeBtnBmp);		
	        
		//DEBUG
		INIT_COUNT++;		
		Log.d(TAG, "init count = " + INIT_COUNT);
		
		// Smooths bitmaps drawn through scaled and rotated matrices.
		paint.setFilterBitmap(true);
		paint.setDither(true);
		paint.setAntiAlias(true);
	}
	
	int contentWidth;
	int contentHeight;
	/**
	 * Sets the intrinsic size and the background rect; invalidates only when a dimension actually
	 * changes.
	 */
	public void setContentSize(int width, int height) {
		if(width != contentWidth || height != contentHeight){
			contentWidth = width;
			contentHeight = height;
			this.invalidateSelf();
		}
	}
	
	public void setCloseBitmap(Bitmap closeBtn){
		deleteObject.setBitmap(closeBtn);
	}
	
	public void setAdjustBitmap(Bitmap adjustBtn){
		moveObject.setBitmap(adjustBtn);
		scaleObject.setBitmap(adjustBtn);
	}

	/**
	 * Returns copies, so callers can keep them while items go on moving; index i matches item i.
	 */
	public synchronized Matrix[] getItemMatricies(){
		Matrix[] ret = new Matrix[items.size()];
		for(int i=0; i<items.size(); i++){
			ret[i] = new Matrix(items.get(i).matrix);
		}
		return ret;
	}

	/**
	 * Copies only as many as both the array and the list hold; extra array entries are left
	 * untouched.
	 */
	public synchronized void getItemMatricies(Matrix[] mats){
		for(int i=0; i<mats.length && i<items.size(); i++){
			mats[i].set(items.get(i).matrix);
		}
	}
	/**
	 * Goes through Item.setMatrix so each inverse and any attached handle follow.
	 */
	public synchronized void setItemMatricies(Matrix[] mats){
		for(int i=0; i< mats.length && i<items.size(); i++){
			items.get(i).setMatrix(mats[i]);
		}
	}
	

	/**
	 * When false, draw shows no handles and onTouch ignores every event.
	 */
	boolean allowmovement;

	Paint paint = new Paint();

	/**
	 * Draws only the items, with no background, handles or test rect.
	 */
	public synchronized void drawFinal(Canvas c) {
	    for (int i = 0; i < items.size(); ++i) {
	        Item it = items.get(i);
	        if (it.bitmap != null && it.visible) {
                paint.setColor(Color.WHITE);
                paint.setAlpha(globalAlpha);
                c.drawBitmap(it.bitmap, it.matrix, paint);
	        }
	    }
	}
	
	/**
	 * Paints the background, then items from bottom to top, then the handles over them.
	 */
	@Override
	public synchronized void draw(Canvas c) {
		//if background color has an alpha component, draw the background
		if((backgroundColor>>>24 & 0xFF) > 0){
			paint.setColor(backgroundColor);
			paint.setStyle(Paint.Style.FILL);
			c.drawRect(0, 0, contentWidth, contentHeight, paint);
		}
		

		for (int i = 0; i < items.size(); ++i) {
			Item it = items.get(i);
			if(it.bitmap != null && it.visible){
				paint.setColor(Color.WHITE);
				paint.setAlpha(globalAlpha);
				c.drawBitmap(it.bitmap, it.matrix, paint);
			}
		}

		// Handles are drawn only while editing is on and they are attached to an item;
		// getDrawMatrix adds the handle's scaleSize.
		if (allowmovement && showItemControls && items.size() > 0) {
			if (canCloseItem && deleteObject.targetItem != null 
					&& deleteObject.bitmap != null) {
				c.drawBitmap(deleteObject.bitmap, deleteObject.getDrawMatrix(), null);
			}
			if (addMoveHelper && moveObject.targetItem != null
					&& moveObject.bitmap != null) {
				c.drawBitmap(moveObject.bitmap,moveObject.getDrawMatrix(), null);
			}
			if (addRotateHelper && scaleObject.targetItem != null
					&& scaleObject.bitmap != null) {
				c.drawBitmap(scaleObject.bitmap, scaleObject.getDrawMatrix(), null);
			}
		}
		if(testRect != null){
			Paint p = new Paint();
			p.setColor(0xFF00FF00);
			c.drawRect(testRect, p);
		}
	}


	float MINDECREASEFACTOR = 5;
	float MAXINCREASEFACTOR = 2;

	float scaleFactor = 1;
	/**
	 * Set by setSuperDimensions; addItem uses them to centre new items, preferring them over the
	 * content size.
	 */
	int superWidth = 0;
	int superHeight = 0;
	
	public boolean showItemControls = true;
	public boolean canCloseItem = true;
	public boolean addRotateHelper = true;
	public boolean addMoveHelper = false;
	
	/**
	 * When true, a second pointer cancels the shared touch state.
	 */
	public boolean singleTouchOnly = false;
	
	//global alpha, set by setAlpha, applied to every item that is drawn
	int globalAlpha = 255; 

        //THRESH to click. Multiple points of contact count as movement and not clicks.
	double CLICK_THRES = 30;
	
	
	//general onChanged callback
	OnChangedListener mOnChanged = null;
	OnItemClickedListener mOnItemClicked = null;
	OnItemRemovedListener mOnItemRemoved = null;
	
	
	//bookkeeping for touch to delete and touch to adjust
	static class HandleItem extends Item{
		/**
		 * Multiplies the reported size and the draw matrix. setMatrix passes the x scale of the
		 * inverse display matrix, so at 2x display zoom a handle is half size in item space and
		 * the same size on screen.
		 */
		float scaleSize = 1; 
		Matrix drawMatrix = new Matrix();
		
        /**
         * With the alpha test off, the whole handle rect counts as a hit.
         */
        public HandleItem(ItemDisplay id, Bitmap bmp, RectF rect) {
            super(id, bmp, rect);
			setAlphaTest(false);
		}
		@Override
        public float getWidth() {
			return (super.getWidth())*scaleSize;
		}
		@Override
        public float getHeight() {
			return (super.getHeight())*scaleSize;
		}
		public void setScaleSize(float s){
			scaleSize = s;
		}
		/**
		 * Returns a reused buffer, so each call overwrites what the previous call returned.
		 */
		public Matrix getDrawMatrix(){
			
			drawMatrix.set(matrix);
			drawMatrix.preScale(scaleSize, scaleSize);
			return drawMatrix;
		}
	}
	
	/**
	 * Painted over the content size only when its alpha byte is non-zero.
	 */
	public int backgroundColor = 0x00000000; //transparent px's

	DeleteItem deleteObject;
	/**
	 * Sits above the target's top-right corner; pressing it and releasing on it removes the
	 * target.
	 */
	static class DeleteItem extends HandleItem{

		boolean bPressed = false;

		RectF itemRect = new RectF();
		public DeleteItem(ItemDisplay id, Bitmap bmp) {
			super(id, bmp, null);
		}
		
		public Item targetItem;
		public void setTarget(Item which){
			targetItem = which;
			if(targetItem != null){
				readjust();
			}
		}
		
		
		/**
		 * Half the target's unscaled bitmap width plus half the handle's width.
		 */
		public float getDefaultDistanceAway(){
			float targetCenterDist = targetItem.getWidth() * 0.5f;
			float itemHalfWidth = this.getWidth() * 0.5f;
			return (targetCenterDist + itemHalfWidth);
					
		}
		

		RectF targetRect = new RectF();
		Vector2D position = new Vector2D();
		int pointerId = -1;
		/**
		 * Uses the target's axis-aligned bounds, so the handle is never rotated. With bounds right
		 * 300 and top 100 and a 40x40 handle, it lands with its top-left at (280, 60), straddling
		 * the corner.
		 */
		public void readjust(){
			
			this.getBounds(itemRect);
			if(targetItem != null){
				targetItem.getBounds(targetRect);
				this.matrix.reset();
				position.set(targetRect.right - (this.getWidth() * 0.5f),
						targetRect.top - this.getHeight());
				this.matrix.preTranslate(position.x, position.y);
					
				onMatrixChanged();
										
			}
		}		
		/**
		 * bPressed is set by a down inside the handle and cleared by extra pointers, leaving the
		 * handle, or a cancel; an up while still pressed removes the target. Returning true while
		 * pressed keeps the touch from reaching items.
		 */
		@Override
        public boolean onTouchEvent(TouchEvent touch) {
			if(targetItem == null || targetItem.focused == false) //only while the target is focused
				return false;
			
			boolean hit = false;
			this.getBounds(itemRect);
			if(touch.getPointerCount() == 1){
				touch.getPoint(0, touchPoint);			
				hit = hitTest(touchPoint);			
			}else{
				bPressed = false;
			}
			if(!hit){
				bPressed = false;
			}
			if (hit && touch.getLastAction() == MotionEvent.ACTION_DOWN) {
				bPressed = true;
			}
			
			if(touch.getCanceled()){
				bPressed = false;
			}
			
			if(bPressed){
				if(touch.getLastAction() == MotionEvent.ACTION_UP){
					itemDisplay.removeItem(targetItem);								
				}
				return true;
			}
			return false;
		}


		Vector2D touchPoint = new Vector2D();
	}
	//endclass DeleteItem
	
	
	MoveItem moveObject;
	/**
	 * Sits off the target's bottom-left corner; dragging it with its own gesture tracker makes the
	 * target follow.
	 */
	static class MoveItem extends HandleItem{

		boolean bPressed = false;

		RectF itemRect = new RectF();
		public MoveItem(ItemDisplay id, Bitmap bmp) {
			super(id, bmp, null);
		}
		
		public Item targetItem;
		public void setTarget(Item which){
			targetItem = which;
			if(targetItem != null){
				readjust();
			}
		}
		
		public float getDefaultDistanceAwayX(RectF targetRect){
			float targetCenterDist = targetRect.width() * 0.5f;
			float itemHalfWidth = this.getWidth() * 0.5f;
			return (targetCenterDist + itemHalfWidth);
					
		}
		public float getDefaultDistanceAwayY(RectF targetRect){
			float targetCenterDist = targetRect.height() * 0.5f;
			float itemHalfHeight = this.getHeight() * 0.5f;
			return (targetCenterDist + itemHalfHeight);
					
		}
		


		RectF targetRect = new RectF();
		Vector2D position = new Vector2D();
		/**
		 * Puts the handle's top-left at (left - width, bottom) of the target's bounds, so its
		 * top-right corner touches the target's bottom-left.
		 */
		public void readjust(){
			
			this.getBounds(itemRect);
			if(targetItem != null){
				targetItem.getBounds(targetRect);
				this.matrix.reset();
				position.set(targetRect.left - this.getWidth(), 
										targetRect.bottom);
				this.matrix.preTranslate(position.x, position.y);
							
				onMatrixChanged();
			}
		}		
		/**
		 * Forces its own focus so the base check passes; the base class then claims the sequence
		 * on a hit and drags this handle's matrix. A cancel snaps the handle back to the corner.
		 */
		@Override
        public boolean onTouchEvent(TouchEvent touch) {
			if(targetItem == null || targetItem.focused == false) //only while the target is focused
				return false;
			if(bitmap == null)
				return false; //hidden
			
			this.getBounds(itemRect);
			
			//force focus
			this.focused = true;
			
			boolean ret = super.onTouchEvent(touch);
						
			
			if(touch.getCanceled()){
				this.readjust();
			}

			if(ret){
				moveTarget();
				return true;
			}
			return false;
		}
		Vector2D targetCenter = new Vector2D();
		Vector2D itemCenter = new Vector2D();
		/**
		 * At rest the handle centre is exactly the default distances away, giving dx and dy of 0.
		 * If the handle moves 10 right, the target-to-handle x gap shrinks by 10, so dx is 10 and
		 * the target moves 10 right; y works the same way with its sign flipped.
		 */
		void moveTarget(){
			targetItem.getBounds(targetRect);
			targetCenter.x = targetRect.left + targetRect.width()*0.5f;
			targetCenter.y = targetRect.top + targetRect.height()*0.5f;
			
			itemCenter.x = this.getWidth() * 0.5f;
			itemCenter.y = this.getHeight() * 0.5f;
			mapPoint(this.matrix, itemCenter);

			float dx = (this.getDefaultDistanceAwayX(targetRect)) - 
					(targetCenter.x - itemCenter.x);
			float dy = (itemCenter.y - targetCenter.y) - 
					this.getDefaultDistanceAwayY(targetRect);
			targetItem.matrix.postTranslate(dx,  dy);
			targetItem.onMatrixChanged();
		}
		

	}
	//endclass MoveItem
	
	
	
	ScaleItem scaleObject;
	/**
	 * Sits just past the middle of the target's right edge, rotated with the target's x axis;
	 * dragging it sets the target's scale and angle about the target's centre.
	 */
	static class ScaleItem extends HandleItem{

		boolean bPressed = false;

		RectF itemRect = new RectF();
		
		public ScaleItem(ItemDisplay id, Bitmap bmp) {
			super(id, bmp, null);
		}
		
		public Item targetItem;	

		Vector2D width_vector = new Vector2D();
		Vector2D width_center = new Vector2D();

		/**
		 * Twice the distance from the mapped centre to the mapped right-edge midpoint, so rotation
		 * does not change it; a 40-wide source under a 2x scale measures 80.
		 */
		public float getWidth(Matrix matrix, float srcWidth, float srcHeight) {
			width_vector.x = srcWidth;
			width_vector.y = srcHeight * 0.5f;
			width_center.x = srcWidth * 0.5f;
			width_center.y = srcHeight * 0.5f;
			mapPoint(matrix, width_center);
			mapPoint(matrix, width_vector);
			width_vector.sub(width_center); // vector to diff
			return width_vector.length() * 2.0f;
		}

		/**
		 * Same measure along the y axis, from the centre to the mapped bottom-edge midpoint.
		 */
		public float getHeight(Matrix matrix, float srcWidth, float srcHeight) {
			width_vector.x = srcWidth * 0.5f;
			width_vector.y = srcHeight;
			width_center.x = srcWidth * 0.5f;
			width_center.y = srcHeight * 0.5f;
			mapPoint(matrix, width_center);
			mapPoint(matrix, width_vector);
			width_vector.sub(width_center); // vector to diff
			return width_vector.length() * 2.0f;
		}

		public void setTarget(Item which){
			targetItem = which;
			if(targetItem != null){
				readjust();
			}
		}
		
		
		/**
		 * Half the target's unscaled bitmap width plus half the handle's width.
		 */
		public float getDefaultDistanceAway(){
			float targetCenterDist = targetItem.getWidth() * 0.5f;
			float itemHalfWidth = this.getWidth() * 0.5f;
			return (targetCenterDist + itemHalfWidth);
					
		}
		
		static public double getAngle(Vector2D v){
			return getAngle(v.x, v.y);
		}
		/**
		 * acos gives 0 to pi and the sign of y picks the half, so (0, -1) gives -pi/2; a zero
		 * vector gives NaN.
		 */
		static public double getAngle(double x, double y){
			double mag = Math.sqrt(x * x + y * y);
			double angle = Math.acos(x / mag);
			if (y < 0)
				angle = -angle;
			return angle;
		}
		
		Vector2D position = new Vector2D();
		Vector2D secondPoint = new Vector2D();

		
		/**
		 * position is the target's right-edge midpoint in display coordinates, and secondPoint
		 * lies one width further along the target's x axis, so their difference gives that axis's
		 * angle. For an unrotated target with that midpoint at (300, 150) and a 40-wide handle,
		 * the handle's centre lands at (320, 150).
		 */
		public void readjust(){
			if(this.bitmap != null){
				this.getBounds(itemRect);

				this.matrix.reset();

				if (targetItem != null) {
					
					float itemWidth = this.getWidth();
					float itemHeight = this.getHeight();
					
					position.set(targetItem.getWidth(), 
							targetItem.getHeight() * 0.5f);
						
					secondPoint.set((targetItem.getWidth() * 2.0f), 
										targetItem.getHeight() * 0.5f);
						
					
					mapPoint(targetItem.matrix, position);
					mapPoint(targetItem.matrix, secondPoint);
					
					secondPoint.sub(position);
					
					double angle = getAngle(secondPoint);
					this.matrix.preTranslate(position.x + (float) Math.cos(angle) * itemWidth / 2,
							position.y + (float) Math.sin(angle) * itemWidth / 2);
					this.matrix.preRotate((float) (angle * 180 / Math.PI));				
					this.matrix.preTranslate(-itemWidth / 2.0f, -itemHeight / 2.0f);
					onMatrixChanged();
				}
			}
		}
		
		int pointerId = -1;
		TouchEvent initialTouchState = new TouchEvent();
		TouchEvent curTouchState = new TouchEvent();
		Vector2D displacement = new Vector2D();
		Matrix initialMatrix = new Matrix();

		
		// scales and rotates the focused target item
		@Override
        public boolean onTouchEvent(TouchEvent touch) {
			if(targetItem == null || targetItem.focused == false)
				return false;
			
			this.getBounds(itemRect);
			
			//force focus
			this.focused = true;
			
			boolean ret = super.onTouchEvent(touch);
						
			
			if(touch.getCanceled()){
				this.readjust();
			}

			if(ret){
				scaleTarget();
				return true;
			}
			return false;
		}
		
				
		/**
		 * The scale is absolute: the handle-centre distance minus half the handle width, over half
		 * the target's bitmap width. With a 200-wide bitmap and 40-wide handle, homeDist is
		 * 100+20-20 = 100; at rest the centre is 120 away, giving 1, and dragged to 220 away it
		 * gives 2. The angle is the direction from target centre to handle centre.
		 */
		void scaleTarget(){
			if(targetItem == null){
				return;
			}
			if(bitmap == null){
				return; //we aren't shown anyway
			}
			targetItem.getBounds(targetRect);			

			targetCenter.x = targetItem.getWidth() * 0.5f;
			targetCenter.y = targetItem.getHeight() * 0.5f;
			mapPoint(targetItem.matrix, targetCenter);
			
			float origx = targetCenter.x;
			float origy = targetCenter.y;

			this.getBounds(itemRect);
			
			itemCenter.x = this.getWidth() * 0.5f;
			itemCenter.y = this.getHeight() * 0.5f;
			mapPoint(this.matrix, itemCenter);
			
			float dx = itemCenter.x - origx;
			float dy = itemCenter.y - origy;
			float itemWidth = this.getWidth(this.matrix, this.getWidth(), this.getHeight());
			
			float homeDist = this.getDefaultDistanceAway();
			homeDist -= this.getWidth()*0.5f;
			
			float dist = (float) Math.sqrt(dx * dx + dy * dy);
			dist -= itemWidth*0.5f;
				
			float newScale = dist / homeDist;

			double angle = getAngle(dx, dy);
			
			angle*=180 / Math.PI;
			
			// The target is rebuilt around its old centre, so dragging never moves it.
			targetItem.matrix.reset();
			targetItem.matrix.preTranslate(origx, origy);
			targetItem.matrix.preScale(newScale, newScale);
			targetItem.matrix.preRotate((float) (angle));
			targetItem.matrix.preTranslate(-targetItem.getWidth() * 0.5f,
					-targetItem.getHeight() * 0.5f);

			targetItem.onMatrixChanged();
		}
		
		Vector2D targetCenter = new Vector2D();
		Vector2D itemCenter = new Vector2D();
		RectF targetRect = new RectF();
	}
	//endclass ScaleItem

	public synchronized void setEditable(int which){
		for(int i=0; i<items.size(); i++){
			if(i == which)
				continue;
			items.get(i).focused = false;
		}
		if(which >= 0 && items.get(which).focused == false){
			items.get(which).focused = true;
			moveObject.setTarget(items.get(which));
			scaleObject.setTarget(items.get(which));
			deleteObject.setTarget(items.get(which));
		}
	}
	
	Bitmap closeBtnBmp = null;

	public void setOnChangedListener(OnChangedListener l){
		mOnChanged = l;
	}
	
	public void setOnItemClickedListener(OnItemClickedListener l){
		mOnItemClicked = l;
	}
	
	
	public void setOnItemRemovedListener(OnItemRemovedListener l){
		mOnItemRemoved = l;
	}
	
	void changed(){
		if(mOnChanged != null){
			mOnChanged.OnChanged(this);
		}
	}
	/**
	 * Resolves the index under the lock so it matches the list at click time.
	 */
	synchronized void itemClicked(Item i){
		if(mOnItemClicked != null){
			int index = itemIndex(i);
			if(index != -1){
				mOnItemClicked.onItemClicked(this, index);
			}
		}
	}
	
	public synchronized int itemIndex(Item i){
		for(int idx=0; idx<items.size(); idx++){
			if(items.get(idx) == i){
				return idx;
			}
		}
		return -1;
	}
	
	/**
	 * Detaches any handle from the removed item so draw and onTouch stop using it; an index out of
	 * range throws from ArrayList.
	 */
	public synchronized boolean removeItem(int which) {
		Item i = items.get(which);
		items.remove(which);
		if(moveObject.targetItem == i){
			moveObject.targetItem = null;
		}
		if(scaleObject.targetItem == i){
			scaleObject.targetItem = null;
		}

		if(deleteObject.targetItem == i){
			deleteObject.targetItem = null;
		}	

		if(mOnItemRemoved != null){
			mOnItemRemoved.onItemRemoved(this, which);
		}
	    invalidateSelf();
		return true;
	}
	
	/**
	 * Matches by identity, not equals; returns false when the item is not in the list.
	 */
	public synchronized boolean removeItem(Item which){
		for (int i = 0; i < items.size(); ++i) {
			if(items.get(i) == which){
				return removeItem(i);
			}
		}
		return false;
	}

	/**
	 * Runs from every onMatrixChanged and setBitmap. A handle passes itself, which is never a
	 * target, so a handle's own readjust does not recurse.
	 */
	public synchronized void forceReadjust(Item item) {
        boolean needsInvalidate = false;
		if (moveObject.targetItem == item) {
            needsInvalidate = true;
			moveObject.readjust();
		}
		if (scaleObject.targetItem == item) {
            needsInvalidate = true;
			scaleObject.readjust();
		}

		if (deleteObject.targetItem == item) {
            needsInvalidate = true;
			deleteObject.readjust();
		}
        if(needsInvalidate) invalidateSelf();
	}

	/**
	 * Fed every event before the early returns, so pointer tracking stays current even while edits
	 * are ignored.
	 */
	TouchEvent curTouchState = new TouchEvent();
	Vector2D touchPoint = new Vector2D();
    @Override
	synchronized public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked()==MotionEvent.ACTION_POINTER_UP) {
            Log.d(TAG, "pointer up in itemdisplay");
        }
        curTouchState.onTouchEvent(event);
		if (items.size() == 0)
			return false;

		if (!allowmovement) {
			return false;
		}
		
		boolean handled = false;

		// Three or more pointers, or two under singleTouchOnly, cancel the sequence for every
		// receiver.
		if(event.getPointerCount() >=3){
			curTouchState.cancel();
		}
		if(event.getPointerCount() >=2 && singleTouchOnly){
			curTouchState.cancel();
		}

		curTouchState.getPoint(0,touchPoint);
		if (showItemControls) {
			// the item controls get the touch first
			if (!handled && addRotateHelper) {
				handled = scaleObject.onTouchEvent(curTouchState);
			}
			if (!handled && addMoveHelper) {
				handled = moveObject.onTouchEvent(curTouchState);
			}
			if(!handled && canCloseItem){
				handled = deleteObject.onTouchEvent(curTouchState);
			}
			if(handled){
				moveObject.readjust();
				scaleObject.readjust();
				deleteObject.readjust();
			}
		}

		// On a down, an item that passes hitTest becomes the focused one even when its own handler
		// returned false, so touching an unfocused item selects it.
		for (int i = items.size() - 1; i >= 0 && !handled; --i) {
			Item item = items.get(i);
			handled = item.onTouchEvent(curTouchState);
			if (curTouchState.getLastAction() == MotionEvent.ACTION_DOWN
					&& item.hitTest(touchPoint)) {
				setEditable(i);
				handled = true;
			}
		}
		if (handled) {
			moveObject.readjust();
			scaleObject.readjust();
			deleteObject.readjust();
		}
		changed();
		invalidateSelf(); // make sure we do a redraw
		// A cancelled sequence snaps the handles back and reports the touch as not handled.
		if(curTouchState.getCanceled()){
			moveObject.readjust();
			scaleObject.readjust();
			deleteObject.readjust();	
			return false;
		}
		return handled;
	}
	
	/**
	 * Shifts the rect in place and returns the same object.
	 */
	public RectF translate(RectF rect, float tx, float ty){

		rect.left += tx;
		rect.right += tx;
		rect.top += ty;
		rect.bottom += ty;
		return rect;
	}
	
	/**
	 * Moves the item at where to the top of the stack: [A, B, C, D] with where 1 becomes [A, C, D,
	 * B].
	 */
	public synchronized void shiftPositions(int where){
		Item temp = items.get(where);
		for(int i=where; i< items.size()-1; ++i){
			items.set(i, items.get(i+1));
		}
		items.set( items.size()-1, temp);
	}

	@Override
    public int getOpacity() {
		//items may be translucent
		return PixelFormat.TRANSLUCENT;
	}

	/**
	 * Stored only; it is applied at the next draw.
	 */
	@Override
    public void setAlpha(int alpha) {
		globalAlpha = alpha;
	}

	@Override
    public void setColorFilter(ColorFilter cf) {
	}

	/**
	 * Both stay 0 until setContentSize is called.
	 */
	@Override
    public int getIntrinsicHeight() {
		return contentHeight;
	}

	@Override
    public int getIntrinsicWidth() {
		return contentWidth;
	}

    public int getMinHeight() {
		return contentHeight;
	}

    public int getMinWidth() {
		return contentWidth;
	}

	public void setAllowMovement(boolean allow) {
		if (allowmovement != allow) {
			allowmovement = allow;
			invalidateSelf();
		}
	}
	
	public boolean getAllowMovement(){
		return allowmovement;
	}

	public synchronized Item getItem(int i){
		return items.get(i);
	}
	public synchronized int getItemCount(){
		return items.size();
	}
	
	/**
	 * CLICK_THRES becomes 0.4 times DeviceInfo.ppc() times the inverse's x scale, so the click
	 * threshold and handle sizes follow the display zoom. Each item then re-inverts and readjusts
	 * its handles.
	 */
	public synchronized void setMatrix(Matrix m) {
		matrix.set(m);
		m.invert(inv);
		curTouchState.setMatrix(inv);
		float scale = MatrixUtils.getScaleX(inv);
		CLICK_THRES = DeviceInfo.ppc() * 0.4 * scale;
		moveObject.setScaleSize(scale);
		scaleObject.setScaleSize(scale);
		deleteObject.setScaleSize(scale);
		for(Item item : items){
			item.onMatrixChanged();
		}
	}

	/**
	 * Centres the bitmap in the super dimensions, maps that rect into item space and shifts it by
	 * up to 15% of its larger side each way; Math.random()-0.5 lies in [-0.5, 0.5), so a side of
	 * 200 moves by less than 30.
	 */
	public synchronized Item addItem(Bitmap itemBmp) {
		float height = itemBmp.getHeight();
		float width = itemBmp.getWidth();
		
		left = (superWidth - width)/2.0f;
		top = (superHeight - height)/2.0f;
		
		RectF rect = new RectF();
		rect.left = left;
		rect.top = top;
		rect.right = left + width;
		rect.bottom = top + width;
		inv.mapRect(rect);
		float w = rect.width();
		float h = rect.height();

		if(w < h){
			w = rect.height();
		}else{
			w = rect.width();
		}		

		rect.offset((float)((Math.random()-0.5) * w * 0.3), (float)((Math.random()-0.5) * w * 0.3));		
		
		return addItem(itemBmp, rect);
	}
	
	public void setSuperDimensions(int w, int h){
		superWidth = w;
		superHeight = h;
	}

    /**
     * The display size comes from the super dimensions, then the content size, then the bitmap
     * itself. A 400x200 bitmap in an 800x800 display gets 2 for fit-width and fit-all, and 4 for
     * fit-height and fill; any other mode keeps 1. The result is centred before mapping.
     */
    public synchronized Item addItem(Bitmap itemBmp, int scale) {
        float height = itemBmp.getHeight();
        float width = itemBmp.getWidth();
        
        float dispWidth = 0;
        if(superWidth > 0){
	       dispWidth = superWidth;
	    }else if(contentWidth > 0){
	       dispWidth = contentWidth;
	    }else{
	       dispWidth = width;
	    }

        float dispHeight = 0;
        if(superHeight > 0){
           dispHeight = superHeight;
        }else if(contentHeight > 0){
           dispHeight = contentHeight;
        }else{
           dispHeight = height;
        }


        float scaleFactorW = dispWidth/width;
        float scaleFactorH = dispHeight/height;

        float scaleFactor = 1;
        switch(scale){

           //scale to fit whole width
           case ScrollZoomView.AUTO_FIT_WIDTH:
                scaleFactor = scaleFactorW;
                break;

           //scale to fit whole height
           case ScrollZoomView.AUTO_FIT_HEIGHT:
                scaleFactor = scaleFactorH;
                break;

           //scale to fill, i.e. the larger of the two
           case ScrollZoomView.AUTO_FIT_FILL:
                scaleFactor = Math.max(scaleFactorW, scaleFactorH);
                break;

           //scale to fit entire image, i.e. the smaller of the two
           case ScrollZoomView.AUTO_FIT_ALL:
                scaleFactor = Math.min(scaleFactorW, scaleFactorH);
                break;
           default:
              scaleFactor = 1;
        }
        width *= scaleFactor;
        height*= scaleFactor;
        float left = (dispWidth - width)/2.0f;
        float top = (dispHeight - height)/2.0f;

        RectF rect = new RectF();
        rect.left = left;
        rect.top = top;
        rect.right = rect.left + width;
        rect.bottom = rect.top + height;
		inv.mapRect(rect);
        return addItem(itemBmp, rect);
    }

    /**
     * location is the bitmap's centre in view coordinates; the new item is not returned.
     */
    public synchronized void addItem(Bitmap itemBmp, Vector2D location){
    	float height = itemBmp.getHeight();
	    float width = itemBmp.getWidth();

	    left = location.x - width/2;
	    top = location.y - height/2;

	    RectF rect = new RectF(left, top, left + width, top + height);
	    inv.mapRect(rect);

	    addItem(itemBmp, rect);
    }

    /**
     * Copies the rect so the caller's can be reused; the new item goes on top and becomes the
     * focused one with the handles attached.
     */
    public synchronized Item addItem(Bitmap itemBmp, final RectF origFitRect) {
    	
    	RectF fitRect = new RectF(origFitRect);

        Item newItem = new Item(this, itemBmp, fitRect);
        items.add(newItem);
		invalidateSelf();
		setEditable(items.size()-1);
		return newItem;
    }
	
	// find item by user data; return null if not found

	public synchronized Item getItemWithUserData(Object userData) {
		for (int i = 0; i < items.size(); i++) {
			Item item = items.get(i);
			if (item.getUserData() != null && item.getUserData().equals(userData)) {
				return item;
			}
		}
		return null;
	}
	
	/**
	 * Removes from the top so each index is the last one; the removal listener hears every index
	 * in descending order.
	 */
	public synchronized void clear(){
		while(items.size() > 0){
			removeItem(items.size() - 1);
		}
		
		moveObject.setTarget(null);
		scaleObject.setTarget(null);
		deleteObject.setTarget(null);
		
		invalidateSelf();
	}
		
	/**
	 * Sets the same absolute scale on every item around the centre of its bounds, keeping its
	 * angle; for scale, rotation and translation that centre is the bitmap's mapped midpoint.
	 */
	public synchronized void scaleAllItemsTo(float scale){
		RectF rect = new RectF();
		for(Item item : items){
			item.getBounds(rect);			
			float cx = rect.left + (rect.width()/2.f);
			float cy = rect.top + (rect.height()/2.f);
			float angle = MatrixUtils.getAngle(item.matrix, true);
			item.matrix.reset();
			item.matrix.preTranslate(cx, cy);
			item.matrix.preScale(scale, scale);
			item.matrix.preRotate(angle);
			item.matrix.preTranslate(-item.getWidth()/2, -item.getHeight()/2);
			item.onMatrixChanged();
		}
		
	}
	
	/**
	 * Keeps the item's angle and x scale and puts the bitmap's midpoint at newCenter.
	 */
	public synchronized void moveItemTo(int which, Vector2D newCenter){
		Item item = items.get(which);		
		float angle = MatrixUtils.getAngle(item.matrix, true);
		float scale = MatrixUtils.getScaleX(item.matrix);
		item.matrix.reset();
		item.matrix.preTranslate(newCenter.x, newCenter.y);
		item.matrix.preScale(scale, scale);
		item.matrix.preRotate(angle);
		item.matrix.preTranslate(-item.getWidth()/2, -item.getHeight()/2);
		item.onMatrixChanged();
		invalidateSelf();
	}
	
	/**
	 * Returns null past the end; a negative index still throws.
	 */
	public synchronized Vector2D getItemCenter(int which){
		if(which >= items.size()){
			return null;
		}
		Item item = items.get(which);
		Vector2D ret = new Vector2D();
		item.getCenter(ret);
		return ret;
	}
	
	public int getItemIndex(Item which){
		for(int i=0; i<items.size(); i++){
			if(items.get(i) == which){
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Throws a RuntimeException when the item is not in the list.
	 */
	public void sendToBack(Item which){
		int index = getItemIndex(which);
		if(index < 0){
			throw new RuntimeException("no such item");
		}else{
			this.sendToBack(index);
		}
	}
	
	/**
	 * Index 0 is drawn first and receives touches last.
	 */
	public synchronized void sendToBack(int which){
		Item it = items.get(which);
		items.remove(which);
		items.add(0, it);
	}
	
	/**
	 * setEditable leaves at most one list item focused, so this is the item the handles follow, or
	 * -1.
	 */
	public synchronized int getTargetItemIndex(){
		int count = items.size();
		for(int i=0; i<count; i++){
			boolean focused = items.get(i).focused;
			if( focused){
				return i;
			}
		}
		return -1;
	}

}
