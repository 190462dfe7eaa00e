package com.selverel.libs.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.locks.Lock;

// this class shows a bitmap drawable and handles scrolling/zooming/etc
public class BitmapView extends ScrollZoomView {

	// ---------------------------------------------------- Static vars, consts, classes/interfaces
	static String TAG = BitmapView.class.getSimpleName();

	public static double COMPARE_ASPECT_RATIO = 3.0/2.0;
	// ---------------------------------------------------- Member Vars

	boolean scaleSetup = false;
	Matrix matrix = new Matrix();
	Drawable drawable;
	Drawable.Callback drawableCallback;
	Paint mainPaint;
	Lock drawableLock = null;
	boolean drawableInvalidated;
	Handler handler;

	Bitmap frozenBitmap = null;
	boolean isFrozen = false; 
	boolean inInvalidateDrawable = false;



	// ---------------------------------------------------- Member Functions

	public BitmapView(Context context) {
		super(context);
		initBitmapView();
	} 
	public BitmapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initBitmapView();
	}

	void initBitmapView()	{
		handler = new Handler();
		mainPaint = new Paint();
		mainPaint.setFilterBitmap(true);
		mainPaint.setDither(true);
	}

	@Override
	public void onMatrixChanged(Matrix m) {
		super.onMatrixChanged(m);
		matrix.set(m);
		drawableInvalidated = true;
	}

	public boolean drawDrawingCache(Canvas c)	{
	    if (this.isDrawingCacheEnabled())	{
	    	Bitmap cache = getDrawingCache();
	    	if (cache != null)	{
	    		c.drawBitmap(cache, 0, 0, null);
	    		return true;
	    	}
		}
	    return false;
	}

	@Override
	public void onDraw(Canvas canvas)	{
		if (this.isInEditMode()) {
			canvas.drawRGB(250,55,55);
			return;
		}
		else if (isFrozen) {
			canvas.drawBitmap(frozenBitmap, 0, 0, null);
			return;
		}
		else if (this.isDrawingCacheEnabled() && !drawableInvalidated && drawDrawingCache(canvas))
			return;
		else if (drawable == null)
			return;

		boolean doneLock = false;
		if (!tryLock())	{
			if (drawDrawingCache(canvas))
				return;
		}	else	doneLock = true;
		
		if (!doneLock) lock();
		final int saveCount = canvas.save();
		canvas.concat(matrix);

		drawable.draw(canvas);

		canvas.restoreToCount(saveCount);

		drawableInvalidated = false;
		unlock();
	}

	boolean rotateFace() {
		Matrix m = new Matrix();
	    m.postRotate(90);
		Bitmap bmp = getBitmap();
		if (bmp != null) {
			try {
				setBitmap(Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true));
			}  catch (OutOfMemoryError e) {
				//do the best effort
				try {
					scaleDown(2);
					rotateFace();
					return false;
				} catch (IOException e1) {
					Log.d(TAG, e1.getMessage());
					return false;
				}
			}
		}
		else {
			Toast.makeText(getContext(),getContext().getString(R.string.picture_error),Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	 }
	
	void scaleDown(int factor) throws IOException{
		Bitmap bmp = getBitmap();

		Log.d(TAG, "scaleDown = " + factor);
		FileOutputStream out = getContext().openFileOutput("resizingTheFace",0);
		bmp.compress(android.graphics.Bitmap.CompressFormat.JPEG, 75, out);
		out.close();
		FileInputStream fi = getContext().openFileInput("resizingTheFace");
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inPreferredConfig = android.graphics.Bitmap.Config.ARGB_8888;
		o2.inSampleSize = factor;
		
		try
		{
		setBitmap(BitmapFactory.decodeStream(fi, null, o2));
		fi.close();
		} catch(OutOfMemoryError e){
			Log.d(TAG,"handled OutOfMemoryError: "+e.getMessage());
			fi.close();
			System.gc();
		    scaleDown(factor*2);
		}
	}
	
	@Override
	public void onAttachedToWindow() {
		if (isInEditMode()) {
		}
	}

	public void setDrawable(Drawable d)	{
		lock();		
		changeDrawable(d);
		if (d == null)
			unlock();
		else	{
			setContentSize(d.getIntrinsicWidth(), d.getIntrinsicHeight());
			fitContents();
			unlock();
		}
	}

	public Drawable.Callback getDrawableCallBack()	{
		if (drawableCallback == null)
			drawableCallback = new Drawable.Callback() {
				public void unscheduleDrawable(Drawable who, Runnable what) {
					handler.removeCallbacks(what, who);
				}

				public void scheduleDrawable(Drawable who, Runnable what, long when) {
					handler.postAtTime(what, who, when);
				}

				public void invalidateDrawable(Drawable who) {
					if (!inInvalidateDrawable)	{
						inInvalidateDrawable = true;
						setContentSize(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
						updateDrawableBounds();
						drawableInvalidated = true;
						invalidate();
						inInvalidateDrawable = false;
					}	
				}
			};
		return drawableCallback;
	}
	
	
	public void changeDrawable(Drawable d) {
		unfreezeDisplay();
		
		if (drawable != null)
			drawable.setCallback(null);
		
		drawable = d;
		if (d != null)	{
			d.setCallback(getDrawableCallBack());
			updateDrawableBounds();
		}
	}

	public void updateDrawableBounds() {
		final Rect bounds = drawable.getBounds();
		if (bounds.left != 0 || bounds.top != 0 || bounds.right != drawable.getIntrinsicWidth() || bounds.bottom != drawable.getIntrinsicHeight())	{
			Log.d(TAG,"new bounds = " + bounds+drawable.getIntrinsicWidth() + "x" + drawable.getIntrinsicHeight() );
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		}
	}
	
	public void setBitmap(Bitmap bits) {
		setDrawable(null);
		if (bits != null)	{
			BitmapDrawable bdrawable = new BitmapDrawable(getResources(), bits);
			setDrawable(bdrawable);
		}
	}


	public void lock()	{
		if (drawableLock != null) drawableLock.lock();
	}

	public void unlock()	{
		if (drawableLock != null) drawableLock.unlock();
	}
	
	public boolean tryLock()	{
		if (drawableLock != null) return drawableLock.tryLock();
		return true;
	}
	
	public void setDrawableLock(Lock l) {
		drawableLock = l;
	}

	public void highQuality()	{
		lock();
		if (!(drawable instanceof BitmapDrawable))	{
			unlock();
			return;
		}

		BitmapDrawable bdrawable = (BitmapDrawable)drawable;

		bdrawable.setAntiAlias(true);
		bdrawable.setDither(true);
		bdrawable.setFilterBitmap(true);

		unlock();
	}
	
	public void changeBitmap(Bitmap bits) {
		BitmapDrawable bdrawable = new BitmapDrawable(getResources(), bits);	
		changeDrawable(bdrawable);
		drawableInvalidated = true;
		postInvalidate();
	}
	
	public static Bitmap getBitmapFromDrawable(Drawable drawable)	{
		Bitmap bitmap = null;
		if (drawable != null)	{
			Class<? extends Drawable> clazz = drawable.getClass();
			try {
				final Method m = clazz.getMethod("getBitmap", (Class[]) null);
				bitmap = (Bitmap) m.invoke(drawable);
			} catch (NoSuchMethodException e) {} 
			catch (IllegalArgumentException e) {} 
			catch (IllegalAccessException e) {} 
			catch (InvocationTargetException e) {}
		}
		return bitmap;
	}
	
	public Bitmap getBitmap()	{
		lock();
		Bitmap b = getBitmapFromDrawable(drawable);
		unlock();
		return b;
	}
	
	public Drawable getDrawable() {
		return drawable;
	}
	
	void freezeSize(int width, int height ) {
		if ((width == 0) || (height == 0) ) {
			if (frozenBitmap != null ) {
				frozenBitmap.recycle();
				frozenBitmap = null;
			}
			return;
		}
		
		if (frozenBitmap != null ) {
			
			if (frozenBitmap.getWidth() == width && frozenBitmap.getHeight() == height)
				return;
			
			frozenBitmap.recycle();
			frozenBitmap = null;
		}
		
		frozenBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}


	public boolean onTouchEvent(MotionEvent event) {
		if (isFrozen)
			return false;
		return super.onTouchEvent(event);
	}
	
	@SuppressLint("WrongCall")
	public void freezeDisplay() {

		try {
			freezeSize(getWidth(), getHeight());
		}
		catch (OutOfMemoryError e ) {
			return;
		}
		if (frozenBitmap == null)
			return;
		
		Canvas cv = new Canvas(frozenBitmap);
		onDraw(cv);
		isFrozen = true;
	}

	public void unfreezeDisplay() {
		isFrozen = false;		
		freezeSize(0, 0);
	}
	
	public boolean isFrozen() {
		return isFrozen;
	}
}
