/*
 * Keeps only a loader for its image and decodes the bitmap on a shared background HandlerThread
 * whenever it is drawn without one, so the bitmap can be recycled and later reloaded. draw() marks
 * the drawable as OK to load and calls startLoading, which posts a LoadRunner to the worker; the
 * runner decodes through the BitmapLoader, capped at maxPixelCount, stores the bitmap and posts an
 * invalidate to the main thread. Every instance is held weakly in a static list so unloadAll and
 * unloadSection can recycle bitmaps in bulk, and scroll helpers unload drawables whose views are
 * outside the visible scroll area. The fields updating, okToLoad and bitmap are shared between
 * threads and guarded by the drawable's own monitor.
 */
package com.selverel.libs.drawable;

import android.annotation.TargetApi;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.selverel.libs.helper.BitmapLoader;
import com.selverel.libs.utils.BitmapUtils;
import com.selverel.libs.utils.ReopenableStream;
import com.selverel.libs.widget.BannerImage;
import com.selverel.utils.DeviceInfo;
import com.selverel.utils.FilePaths;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;

public class ReloadableBitmapDrawable extends Drawable{
	@SuppressWarnings("unused")
	static final String TAG = ReloadableBitmapDrawable.class.getSimpleName();
	/**
	 * Upper bound on decoded pixels handed to the loader; LoadRunner reads it under the drawable's
	 * lock just before decoding, so a change made before a load starts applies to that load.
	 */
	public int maxPixelCount = BitmapUtils.getPixelCountForSize(400);
	
	/**
	 * Worker handler, its thread and the main-thread handler are created together by the first
	 * constructor call and shared by all instances.
	 */
	static Handler handler;
	static HandlerThread thread;
	static Handler mainHandler;

	/**
	 * A non-positive value means the size is not known yet and makes decodeSize ask the loader;
	 * setLoader sets both to -1.
	 */
	int width=32,height=32;
	/**
	 * True while a load is queued or running; startLoading posts nothing more while it is set, and
	 * draw paints nothing while it is set.
	 */
	boolean updating = false;
	/**
	 * Set by each draw, cleared by unload and after each finished decode; a decode that finishes
	 * after unload has cleared it recycles its result.
	 */
	boolean okToLoad = false;
	OnLoadListener mOnLoad = null;
	/**
	 * Group key matched by unloadSection; 0 unless changed.
	 */
	int sectionId = 0;
	/**
	 * True between a finished load and the main-thread invalidate; draw paints nothing while it is
	 * set.
	 */
	boolean willInvalidate = false;
	
	Paint pressPaint;
	Paint selectPaint;
	Paint disablePaint;
	
	
	Bitmap bitmap;
	BitmapLoader bmpLoader;
	boolean keepAspect = true;
	Rect aspectRect = new Rect();
	Rect bitmapRect = new Rect();
	
	/**
	 * Weak references, so being registered never keeps a drawable alive; dead entries are pruned
	 * by cleanList on each construction, and all access is synchronized on the list itself.
	 */
	static ArrayList<WeakReference<ReloadableBitmapDrawable>> loadedList = new ArrayList<WeakReference<ReloadableBitmapDrawable>>(); 
	
	static Random randomGen = new Random();
	Runnable invalidateRunnable;
	LoadRunner loadRunnable;
	static int loadCount=0;
	Paint defaultPaint;
	
	CornerRadiusValueType mCornerRadiusValueType;
	float mCornerRadiusValue;
	Paint mCornerMaskPaint;
	float mCornerRadius;
	/**
	 * Set by forceWidth when an aspect ratio was known; stops LoadRunner from replacing width and
	 * height with the decoded bitmap's dimensions.
	 */
	boolean sizeForced;
	RectF boundRectF = new RectF();
	
	/**
	 * When false, state changes go to the base Drawable and the pressed, selected and disabled
	 * flags are not updated.
	 */
	boolean mHasState = false;
	boolean mIsPressed = false;
	boolean mIsSelected = false;
	boolean mIsDisabled = false;
	
	
	/**
	 * Returns null or an empty list when it does not handle the view, which lets getFromView try
	 * the next registered function.
	 */
	public static interface ExtractReloadable{
		public ArrayList<ReloadableBitmapDrawable> extract(View v);
	}
	
	static ArrayList<ExtractReloadable> extractFunctions = new ArrayList<ExtractReloadable>();
	
	
	/**
	 * Looks only one level into a LayerDrawable, so layers nested inside layers are not searched;
	 * a null drawable yields an empty list.
	 */
	public static ArrayList<ReloadableBitmapDrawable> extractFromDrawable(Drawable drawable){
		ArrayList<ReloadableBitmapDrawable> drs = new ArrayList<ReloadableBitmapDrawable>(); 
		if(drawable instanceof ReloadableBitmapDrawable){
			ReloadableBitmapDrawable rd = (ReloadableBitmapDrawable)drawable;
			drs.add(rd);
		}else if(drawable instanceof LayerDrawable){
			LayerDrawable layer = (LayerDrawable)drawable;
			for(int i=0; i < layer.getNumberOfLayers(); i++){
				Drawable child = layer.getDrawable(i);
				if(child instanceof ReloadableBitmapDrawable){
					drs.add((ReloadableBitmapDrawable) child);
				}
			}
		}
		return drs;
	}
	
	/**
	 * Called once, from the first constructor; calling it again registers the same two extractors
	 * a second time.
	 */
	public static void initBasicExtractions(){
		extractFunctions.add(new ExtractReloadable() {
			
			@Override
			public ArrayList<ReloadableBitmapDrawable> extract(View v) {
				if(v instanceof ImageView){
					ImageView iv = (ImageView)v;
					Drawable drawable = iv.getDrawable();
					return extractFromDrawable(drawable);
				}
				return null;
			}
		});
		extractFunctions.add(new ExtractReloadable() {
			
			@Override
			public ArrayList<ReloadableBitmapDrawable> extract(View v) {
				if(v instanceof BannerImage){
					BannerImage iv = (BannerImage)v;
					Drawable dr = iv.getDrawable();
					return extractFromDrawable(dr);
				}
				return null;
			}
		});
	}
	
	
	/**
	 * The first extractor that returns a non-empty list wins; null when none matches.
	 */
	public static ArrayList<ReloadableBitmapDrawable> getFromView(View v){
		int N = extractFunctions.size();
		for(int i=0; i < N; i++){
			ExtractReloadable function = extractFunctions.get(i);
			ArrayList<ReloadableBitmapDrawable> list = function.extract(v);
			if((list != null) && (list.size() > 0)){
				return list;
			}
		}	
		return null;
	}
	
	public static void cleanList(){
		synchronized(loadedList){
			// The index is stepped back after a removal so the entry shifted into slot i is
			// checked next.
			for(int i=0; i < loadedList.size(); i++){
				WeakReference<ReloadableBitmapDrawable> ref = loadedList.get(i);
				if(ref.get() == null){
					loadedList.remove(i);
					i--;
				}
			}
		}
	}
	public static void unloadAll() {
		synchronized(loadedList){
			for(int i=0; i < loadedList.size(); i++){
				WeakReference<ReloadableBitmapDrawable> ref = loadedList.get(i);
				ReloadableBitmapDrawable item = ref.get();
				if(item != null){
					item.unload();
				}
			}
		}
	}
	public static void unloadSection(int sectionId) {
		synchronized(loadedList){
			for(int i=0; i < loadedList.size(); i++){
				WeakReference<ReloadableBitmapDrawable> ref = loadedList.get(i);
				ReloadableBitmapDrawable item = ref.get();
				if(item != null){
					if(item.sectionId == sectionId){
						item.unload();
					}
				}
			}
		}
	}
	
	/**
	 * The first instance starts the worker thread, creates both handlers and registers the default
	 * extractors; later instances reuse them.
	 */
	public ReloadableBitmapDrawable() {
		if(thread == null){
			//load thread
			thread = new HandlerThread("bitmapreloadable");
			thread.start();
			handler = new Handler(thread.getLooper());
			mainHandler = new Handler(Looper.getMainLooper());
			initBasicExtractions();
		}
		
		invalidateRunnable = new Runnable() {
			
			@Override
			public void run() {
				// willInvalidate is cleared before invalidating so the draw this triggers is
				// allowed to paint; no invalidate when the bitmap was unloaded meanwhile.
				synchronized(ReloadableBitmapDrawable.this){
					willInvalidate = false;
				}
				if(bitmap != null){
					invalidateSelf();
				}
			}
		};
		
		// LoadRunner holds only a weak reference, so a queued load does not keep this drawable
		// alive.
		loadRunnable = new LoadRunner();
		loadRunnable.setRef(this);
		cleanList();
		synchronized(loadedList){
			loadedList.add(new WeakReference<ReloadableBitmapDrawable>(this));
		}
		
		defaultPaint = new Paint();
		defaultPaint.setDither(true);
		defaultPaint.setAntiAlias(true);
		defaultPaint.setFilterBitmap(true);
		
		// Sets type NONE so onBoundsChange never switches on a null type.
		setRoundCorner(CornerRadiusValueType.NONE, 0.0f);
		
	}
	
	
	
	/**
	 * No loader is set, so unload never recycles this bitmap, no load ever runs, and the intrinsic
	 * size stays at the initial 32 by 32.
	 */
	public ReloadableBitmapDrawable(Bitmap bmp) {
		this();
		this.bitmap = bmp;
		bmpLoader = null;
	}
	
	public ReloadableBitmapDrawable(ReopenableStream openable) {
		this();
		setReopenable(openable);
	}
	
	public ReloadableBitmapDrawable(AssetManager manager, String name) {
		this();
		ReopenableStream reopenable = new ReopenableStream.AssetReopenableStream(manager, name);
		setReopenable(reopenable);
	}
	 
	public ReloadableBitmapDrawable(File file) {
		this();
		ReopenableStream rstream = new ReopenableStream.FileReopenableStream(file);
		setReopenable(rstream);
	}
	 
	public ReloadableBitmapDrawable(String path) {
		this();
		// An "svg" extension, in any case, selects the SVG loader; any other path goes through a
		// reopenable stream.
		if(FilePaths.getExtension(path).equalsIgnoreCase("svg")){
			setLoader(new BitmapLoader.SVGBitmapLoader(path));
		}else{
			ReopenableStream rstream = ReopenableStream.createReopenable(path);
			setReopenable(rstream);
		}
	}
	
	public ReloadableBitmapDrawable(BitmapLoader loader) {
		this();
		setLoader(loader);
	}
	
	/**
	 * Shares the other's loader object only; bitmap, listener, corners, section and paints are not
	 * carried over, and the copy decodes its own bitmap.
	 */
	public ReloadableBitmapDrawable(ReloadableBitmapDrawable other) {
		this();
		setLoader(other.bmpLoader);	
	}
	
	public ReloadableBitmapDrawable duplicate(){
		return new ReloadableBitmapDrawable(this);
	}
	 
	public void callOnLoad(){
		if(mOnLoad != null){
			mOnLoad.onLoad(this);
		}
	}
	public void setOnLoadListener(OnLoadListener listener){
		mOnLoad = listener;
	}
	
	/**
	 * A non-null loader resets the size to unknown so decodeSize queries it; a null loader leaves
	 * the size and any current bitmap as they are.
	 */
	public void setLoader(BitmapLoader loader){
		bmpLoader = loader;
		if(bmpLoader != null){
			height = -1;
			width = -1;
		}
	}
	
	/**
	 * Asks the loader only when a dimension is not positive, so decoded or forced sizes are kept;
	 * bmpLoader must be set in that case.
	 */
	void decodeSize(){
		if(width <= 0 || height <= 0){
			width = bmpLoader.getOriginalWidth();
			height = bmpLoader.getOriginalHeight();
		}
	}
	public void setReopenable(ReopenableStream stream){
		if(stream == null){
			setLoader(null);
		}else{
			BitmapLoader.ReopenableBitmapLoader loader = new BitmapLoader.ReopenableBitmapLoader(stream);
			setLoader(loader);
		}
	}
	
	/**
	 * Example: at 200 by 100 the ratio is 2, so forceWidth(50) gives 50 by 25 and sets sizeForced;
	 * with an unknown height of -1 it gives a square and leaves sizeForced false, so the first
	 * decode replaces it.
	 */
	public void forceWidth(int _width){
		//easiest way to make sure rect is correct
		if(height <= 2){
			width = _width;
			height = _width;
		}else{
			float ratio=((float)width)/((float)height);
			width = _width;
			height = Math.round(width/ratio);
			sizeForced = true;
		}
		// Covers a very wide ratio rounding the height down, e.g. 1000 by 3 with forceWidth(100)
		// gives height 0, which becomes 100.
		if(height <= 2){
			height = _width;
		}
	}
	
	static class LoadRunner implements Runnable{
		WeakReference<ReloadableBitmapDrawable> drawableRef;
		
		public void setRef(ReloadableBitmapDrawable dr){
			drawableRef = new WeakReference<ReloadableBitmapDrawable>(dr);
		}
		
		
		@Override
		public void run() {
			ReloadableBitmapDrawable drawable = getRef();
			if(drawable != null){
				load();
			}
		}
		ReloadableBitmapDrawable getRef(){
			return drawableRef.get();
		}
		/**
		 * Under the lock it proceeds only if a load is still wanted, drawing has allowed it, no
		 * bitmap exists and a loader is set; otherwise it clears updating so a later draw can
		 * start again.
		 */
		public void load(){
			ReloadableBitmapDrawable drawable = getRef();
			if(drawable == null) return;
			int maxPixelCount;
			synchronized(drawable){
				if(drawable.updating == false){
					return;
				}
				if(drawable.okToLoad == false){
					drawable.updating = false;
					return;
				}
				if(drawable.bitmap != null || drawable.bmpLoader == null){
					drawable.updating = false;
					return;
				}
				maxPixelCount = drawable.maxPixelCount;
			}
			try{
				loadCount++;
				// Decoding happens outside the lock so draw on the main thread is not blocked for
				// its duration.
				Bitmap bmp = drawable.bmpLoader.load(maxPixelCount);	
				// The drawable may have been collected during the decode; the result is dropped
				// then.
				drawable = getRef();
				if(drawable == null){
					bmp = null;
				}
				if(bmp != null){
					boolean invalidate = true;
					synchronized(drawable){
						if(drawable.sizeForced == false){
							drawable.width = bmp.getWidth();
							drawable.height = bmp.getHeight();
						}
						// unload may have cleared okToLoad during the decode; the fresh bitmap is
						// then recycled and no redraw is posted.
						if(drawable.okToLoad){
							drawable.bitmap = bmp;
						}else{
							bmp.recycle();
							invalidate = false;
						}
						drawable.okToLoad = false;
					}
					if(invalidate){
						drawable.willInvalidate = true;
						// A random delay of 1 to 50 ms spreads out the invalidates of drawables
						// whose loads finish together.
						mainHandler.postDelayed(drawable.invalidateRunnable,randomGen.nextInt(50)+1);
						drawable.updating = false;
					}else{
						synchronized(drawable){
							drawable.updating = false;
						}
					}
				}else if(drawable != null){
					synchronized(drawable){
						drawable.updating = false;
					}
				}
			}catch (IOException e) {
				drawable = getRef();
				if(drawable != null){
					synchronized(drawable){
						drawable.bitmap = null;
						drawable.updating = false;
					}
				}
			}catch(OutOfMemoryError e){
				drawable = getRef();
				if(drawable != null){
					synchronized(drawable){
						drawable.bitmap = null;
						drawable.updating = false;
					}
				}
			}

		}
	}
	
	
	/**
	 * Runs the onLoad listener each time a load is queued, on the calling thread, while holding
	 * this drawable's lock, before any decoding starts.
	 */
	public void startLoading() {
		synchronized(this){
			if(updating == false){
				updating = true;
				callOnLoad();
				handler.postDelayed(loadRunnable, 1);
			}	
		}
	}
	
	/**
	 * Only loader-backed bitmaps are recycled; a bitmap passed in directly stays. The pending
	 * invalidate is cancelled and its flag cleared so draw is not left waiting.
	 */
	public void unload(){
		synchronized(this){
			okToLoad = false;
			if(bitmap != null){
				if(bmpLoader != null){
					bitmap.recycle();
					bitmap = null;
				}
			}
			mainHandler.removeCallbacks(invalidateRunnable);
			willInvalidate = false;
		}
	}

	
	/**
	 * Turning state off clears pressed and selected and redraws if either was set; the disabled
	 * flag is left as it was.
	 */
	public void setHasState(boolean hasState){
		boolean doRedraw=false;
		if(!hasState){
			if(mIsPressed||mIsSelected)
				doRedraw = true;
			mIsPressed = false;
			mIsSelected = false;
		}
		mHasState = hasState;
		if(doRedraw){
			invalidateSelf();
		}
	}
	
	/**
	 * Percent values are clamped to 0..1, e.g. 1.5 becomes 1. The mask paint is made on the first
	 * non-NONE type and kept. The radius is derived only in onBoundsChange, so a change shows
	 * after the next bounds change.
	 */
	public void setRoundCorner(CornerRadiusValueType type, float value){
		if(type != CornerRadiusValueType.NONE && mCornerMaskPaint==null){
			mCornerMaskPaint = new Paint();
			mCornerMaskPaint.setAntiAlias(true);
			mCornerMaskPaint.setColor(Color.WHITE);
			mCornerMaskPaint.setStyle(Paint.Style.FILL);
		}
		if(type == CornerRadiusValueType.PERCENT_HEIGHT
				|| type == CornerRadiusValueType.PERCENT_WIDTH
				|| type == CornerRadiusValueType.PERCENT_MIN
				|| type == CornerRadiusValueType.PERCENT_MAX){
			if(value > 1) value = 1;
			else if(value < 0) value = 0;
		}
		
		mCornerRadiusValueType = type;
		mCornerRadiusValue = value;
	}
	
	@Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        if(bmpLoader instanceof BitmapLoader.SVGBitmapLoader){
        	((BitmapLoader.SVGBitmapLoader)bmpLoader).setDisplaySize(bounds.width(), bounds.height());
        }
        // Example: PERCENT_MIN with 0.5 on 200 by 100 bounds gives a radius of 50, rounding the
        // short ends fully.
        switch(mCornerRadiusValueType){
        case ABSOLUTE:
        	mCornerRadius = mCornerRadiusValue;
        	break;
        case PERCENT_HEIGHT:
        	mCornerRadius = bounds.height()*mCornerRadiusValue;
        	break;
        case PERCENT_WIDTH:
        	mCornerRadius = bounds.width()*mCornerRadiusValue;
        	break;
        case PERCENT_MAX:
        	mCornerRadius = Math.max(bounds.width(), bounds.height())*mCornerRadiusValue;
        	break;
        case PERCENT_MIN:
        	mCornerRadius = Math.min(bounds.width(), bounds.height())*mCornerRadiusValue;
        	break;
        	default:
        		mCornerRadius = 0.0f;
        }
        // Used as both the layer and the mask rectangle in drawBitmap.
        boundRectF.set(bounds);
    }

    public boolean hasState() {
        return mHasState;
    }
	
	public void setPressPaint(Paint paint){
		pressPaint = paint;
	}
	public void setSelectPaint(Paint paint){
		selectPaint = paint;
	}
	public void setDisablePaint(Paint paint){
		disablePaint = paint;
	}
	/**
	 * Unlike the setters, the getters allocate a plain paint when none is set, so calling one
	 * makes that state draw with it instead of the default paint.
	 */
	public Paint getDefaultPaint(){
		if(defaultPaint == null){
			defaultPaint = new Paint();
			defaultPaint.setDither(true);
			defaultPaint.setAntiAlias(true);
			defaultPaint.setFilterBitmap(true);
		}
		return defaultPaint;
	}
	public Paint getPressPaint(){
		if(pressPaint == null){
			pressPaint = new Paint();
			pressPaint.setDither(true);
			pressPaint.setAntiAlias(true);
			pressPaint.setFilterBitmap(true);
		}
		return pressPaint;
	}
	public Paint getSelectPaint(){
		if(selectPaint == null){
			selectPaint = new Paint();
			selectPaint.setDither(true);
			selectPaint.setAntiAlias(true);
			selectPaint.setFilterBitmap(true);
		}
		return selectPaint;
	}
	public Paint getDisablePaint(){
		if(disablePaint == null){
			disablePaint = new Paint();
			disablePaint.setDither(true);
			disablePaint.setAntiAlias(true);
			disablePaint.setFilterBitmap(true);
		}
		return disablePaint;
	}
	
	
	/**
	 * Scratch rectangle shared by every unloadUnseen call.
	 */
	static Rect testRect = new Rect();
	public void drawBitmap(Canvas canvas, Bitmap bmp, Rect bounds){
		// Later checks overwrite earlier ones, so disabled beats pressed, which beats selected; a
		// state with no paint falls back to the default.
		Paint paint = defaultPaint;
		if(mIsSelected){
			if(selectPaint != null)
				paint = selectPaint;
		}
		if(mIsPressed){
			if(pressPaint != null)
				paint = pressPaint;
		}
		if(mIsDisabled){
			if(disablePaint != null)
				paint = disablePaint;
		}
		bitmapRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
		float aspect = ((float)bounds.width())/((float)bounds.height());
		float baspect = ((float)bmp.getWidth())/((float)bmp.getHeight());
		Rect dstRect;
		// Example: bounds 200 by 100 (aspect 2), bitmap 100 by 100 (1): height from width would be
		// 200, too big, so it becomes 100 by 100, centered 50 px from the left edge.
		if(Math.abs((baspect/aspect)-1)<0.001f || keepAspect == false){
			//aspects basically same, fill or we don't care
			dstRect = bounds;
		}else{
			int width = bounds.width();
			int height = Math.round(width/baspect);
			if(height > bounds.height()){
				//too big
				height = bounds.height();
				width = Math.round(height*baspect);
			}
			int left = bounds.left + (bounds.width()-width)/2;
			int top = bounds.top + (bounds.height()-height)/2;
			aspectRect.set(left,top,left+width,top+height);
			dstRect = aspectRect;
		}
		if (mCornerRadiusValueType!=CornerRadiusValueType.NONE){
	        // The bitmap goes into an offscreen layer over a white round rect with SRC_IN, so only
	        // pixels inside the rounded shape survive; the chosen state paint is applied only when
	        // the layer is restored.
	        int sc = canvas.saveLayer(boundRectF, paint, Canvas.MATRIX_SAVE_FLAG |
                    Canvas.CLIP_SAVE_FLAG |
                    Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                    Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                    Canvas.CLIP_TO_LAYER_SAVE_FLAG);
	        // The mask paint still carries SRC_IN from the previous draw, so it is reset before
	        // drawing the mask.
	        mCornerMaskPaint.setXfermode(null);
	        canvas.drawRoundRect(boundRectF, mCornerRadius, mCornerRadius, mCornerMaskPaint);
	        mCornerMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	        canvas.drawBitmap(bitmap, bitmapRect, dstRect, mCornerMaskPaint);
	        canvas.restoreToCount(sc);
		}else{
			canvas.drawBitmap(bitmap, bitmapRect, dstRect, paint);
		}
	}
	
	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		synchronized(this){
			okToLoad = true;
			if(bitmap != null && updating == false && willInvalidate==false){
				drawBitmap(canvas, bitmap, bounds);
			}else if(bitmap==null){
				startLoading();
			}
		}
	}

	/**
	 * May return null, and the returned bitmap can later be recycled by unload.
	 */
	public synchronized Bitmap getBitmap() {
		return bitmap;
	}

	@Override
	public int getOpacity() {
		return 0;
	}

	/**
	 * Affects the default paint only; press, select and disable paints keep their own alpha and
	 * filter.
	 */
	@Override
	public void setAlpha(int alpha) {
		defaultPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		defaultPaint.setColorFilter(cf);
	}

	
	
	@Override
	public int getIntrinsicWidth() {
		decodeSize();
		return width;
	}

	@Override
	public int getIntrinsicHeight() {
		decodeSize();
		return height;
	}
	
	@Override
	public boolean isStateful() {
	    return mHasState ? true : super.isStateful();
	}

	@Override
	protected boolean onStateChange(int[] newStates) {
		boolean doRedraw = false;
		if(!mHasState){
			doRedraw = super.onStateChange(newStates);
		}else{
			boolean isPressed = false;
	        boolean isSelected = false;
	        boolean isDisabled = true;
	        if(newStates!=null){
		        for (int state : newStates) {
		            if (state == android.R.attr.state_pressed) {
		                isPressed = true;
		            } else if (state == android.R.attr.state_selected || state == android.R.attr.state_checked) {
		                isSelected = true;
		            } else if (state == android.R.attr.state_enabled) {
		                isDisabled = false;
		            } 
		        }
	        }
	        if(isPressed != mIsPressed) {
	            mIsPressed = isPressed;
	            doRedraw = true;
	        } 
	        if(isSelected != mIsSelected) {
	        	mIsSelected = isSelected;
	        	doRedraw = true;
	        } 
	        if(isDisabled != mIsDisabled){
	        	mIsDisabled = isDisabled;
	        	doRedraw = true;
	        }
	        if(doRedraw){
	        	invalidateSelf();
	        }
		}
		return doRedraw;
	}
	
	/**
	 * Checks direct children of layout only; testRect is filled with the scroll's hit rect and
	 * then overwritten by getLocalVisibleRect. Everything is unloaded when the scroll is not
	 * shown. The count is of drawables, not views.
	 */
	public static int unloadUnseen(ViewGroup scroll, ViewGroup layout){
		int unloaded = 0;
		boolean isShown = scroll.isShown();
		for(int i=0; i < layout.getChildCount(); i++){
			View v = layout.getChildAt(i);
			ArrayList<ReloadableBitmapDrawable> rDrawables = getFromView(v);
			if(rDrawables != null){
				scroll.getHitRect(testRect);
				if(isShown == false || v.getLocalVisibleRect(testRect) == false){
					for(ReloadableBitmapDrawable rdr: rDrawables){
						rdr.unload();
						unloaded++;
					}
				}
			}
		}
		return unloaded;
	}
	
	@TargetApi(11)
	public static void unloadUnseen(ViewGroup layout){
		ViewGroup scroll = getScroll(layout);
		if(scroll==null) throw new RuntimeException("Scroll not found; must be attached to scroll view before calling");
		ArrayList<View> views = new ArrayList<View>();
		views.add(scroll.getChildAt(0));
		int unloaded = 0;
		while(views.size() > 0){
			View item = views.remove(views.size()-1);
			if(item instanceof ViewGroup){
				unloaded += unloadUnseen(scroll, (ViewGroup) item);
				addChildrenToList(views,(ViewGroup) item);
			}
		}
	}
	
	public static void makeScrollReloadable(ViewGroup group){
		makeScrollReloadable(group, false);
	}
	
	public static void addChildrenToList(ArrayList<View> list, ViewGroup group){
		for(int i=0; i < group.getChildCount(); i++){
			list.add(group.getChildAt(i));
		}
	}
	
	/**
	 * Starts with the group itself and climbs parents until a ScrollView or HorizontalScrollView
	 * is found; null once the parent is not a ViewGroup.
	 */
	static ViewGroup getScroll(ViewGroup group){
		while(group != null){
			if(group instanceof HorizontalScrollView || group instanceof ScrollView){
				return group;
			}
			ViewParent parent = group.getParent(); 
			group = parent instanceof ViewGroup	 ? (ViewGroup) parent : null;
		}
		return null;
	}
	
	@TargetApi(11)
	public static void makeScrollReloadable(ViewGroup group, boolean softwareScroll){
		ViewGroup scroll = getScroll(group);
		if(scroll==null) throw new RuntimeException("Scroll not found; must be attached to scroll view before calling");
		
		final ViewGroup child = (ViewGroup)scroll.getChildAt(0);
		
		OnLoadListener onLoad = new OnLoadListener() {
			
			@Override
			public void onLoad(ReloadableBitmapDrawable reloadBDrawable) {
				ReloadableBitmapDrawable.unloadUnseen(child);
			}
		};
		
		//have to fix layer types
		if(DeviceInfo.getAPILevel() >= 11){
			if(softwareScroll){
				scroll.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}else{
				scroll.setLayerType(View.LAYER_TYPE_NONE, null);
			}
			ArrayList<View> views = new ArrayList<View>();
			views.add(child);
			while(views.size() > 0){
				View item = views.remove(views.size()-1);
				item.setLayerType(View.LAYER_TYPE_NONE, null);
				if(item instanceof ViewGroup){
					addChildrenToList(views,(ViewGroup) item);
				}
			}
		}
		//disable drawing caches and hook the listener onto every reloadable drawable
		scroll.setDrawingCacheEnabled(false);
		ArrayList<View> views = new ArrayList<View>();
		views.add(child);
		while(views.size() > 0){
			View item = views.remove(views.size()-1);
			item.setDrawingCacheEnabled(false);
			if(item instanceof ViewGroup){
				addChildrenToList(views,(ViewGroup) item);
			}
			ArrayList<ReloadableBitmapDrawable> rDrawables = getFromView(item);
			if(rDrawables != null){
				for(ReloadableBitmapDrawable rdr: rDrawables){
					rdr.setOnLoadListener(onLoad);
				}
			}
		}
	}
	
	
	/**
	 * NONE draws square corners, ABSOLUTE takes the value in pixels, and the PERCENT types take a
	 * fraction from 0 to 1 of the named bounds dimension.
	 */
	public static enum CornerRadiusValueType{
		NONE,
		ABSOLUTE,
		PERCENT_WIDTH,
		PERCENT_HEIGHT,
		PERCENT_MIN,
		PERCENT_MAX,
	}
	/**
	 * Called when a load is queued, before decoding, not when the bitmap is ready.
	 */
	public interface OnLoadListener{
		public void onLoad(ReloadableBitmapDrawable reloadBDrawable);
	}
}
