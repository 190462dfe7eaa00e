/*
 * Shows a face photo from ModelData and paints chosen iris images over its left and right eyes.
 * setModel hands the photo to the BitmapView base class, and onMatrixChanged keeps a copy of that
 * view's matrix and its inverse. onDraw uses them to draw each eye in photo coordinates, and
 * getFinalBitmap runs the same drawEye step on an offscreen canvas at full size. setMode decides
 * which eye slot setEyeBitmap fills, and setShowBefore swaps to the original photo with no irises
 * drawn.
 */
package com.selverel.eyecolor.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.selverel.eyecolor.data.ModelData;
import com.selverel.eyecolor.utils.GeneralUtility;
import com.selverel.eyecolor.utils.MemoryManager;
import com.selverel.libs.utils.BitmapUtils;
import com.selverel.libs.widget.BitmapView;
import com.selverel.math.Vector2D;
import com.selverel.utils.DeviceInfo;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Each eye slot holds its own iris image, so both eyes can show one image or each eye a different
 * one.
 */
public class EyeBitmapView extends BitmapView
{

	static final String TAG = EyeBitmapView.class.getSimpleName();

	// same view can be used for both eyes (large)
	// same view can also be used for each eye separately (smaller)

	public enum Mode
	{
		BOTH(),
		LEFT(),
		RIGHT();
	}
	/**
	 * Only read by setEyeBitmap, to pick which slot a newly decoded image goes into.
	 */
	Mode mCurMode;

	Path mEyePath;
	Paint mEyePaint; // Draw bitmap
	Paint mMaskPaint; // Multiply mask
	Paint mBlurPaint;
	Paint mHighQualityPaint;

	/**
	 * Holds a path and bitmap pair. A slot counts as set only when both the path is non-empty and
	 * the bitmap is non-null.
	 */
	static public class EyeBitmapInfo
	{
		public EyeBitmapInfo()
		{
			bmpPath = null;
			bitmap = null;
			addOverlay = false;
		}

		public EyeBitmapInfo( String path, Bitmap bmp, boolean overlay )
		{
			bmpPath = path;
			bitmap = bmp;
			addOverlay = overlay;
		}

		public void set( String path, Bitmap bmp, boolean overlay )
		{
			bmpPath = path;
			bitmap = bmp;
			addOverlay = overlay;
		}

		public void reset()
		{
			bmpPath = null;
			bitmap = null;
			addOverlay = false;
		}

		public String bmpPath;
		public Bitmap bitmap;
		public boolean addOverlay;

		public boolean isSet()
		{
			return !TextUtils.isEmpty( bmpPath ) && bitmap != null;
		}

		/**
		 * Compares paths ignoring case and never compares bitmaps. An unset receiver is never the
		 * same as anything, and an unset other has a null path, which equalsIgnoreCase treats as
		 * not equal.
		 */
		public boolean isSame( EyeBitmapInfo other )
		{
			if ( other == null || !isSet() )
				return false;

			return this.bmpPath.equalsIgnoreCase( other.bmpPath );
		}
	}

	EyeBitmapInfo mLeftEye;
	EyeBitmapInfo mRightEye;

	boolean mShowBefore;

	ModelData mModelData;
	/**
	 * Scratch rectangles and path, refilled on every drawEye call so drawing allocates nothing.
	 * mBitmapRect is also reused by getFinalBitmap.
	 */
	RectF mIrisRect;
	RectF mEyeRect;
	Rect mBitmapRect;

	public EyeBitmapView( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		initEyeView();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB) private void initEyeView()
	{
		// BlurMaskFilter is not supported by hardware-accelerated canvases, so the view is forced
		// onto a software layer wherever layer types exist.
		if ( DeviceInfo.getAPILevel() >= Build.VERSION_CODES.HONEYCOMB )
			setLayerType( View.LAYER_TYPE_SOFTWARE, null );

		mLeftEye = new EyeBitmapInfo();
		mRightEye = new EyeBitmapInfo();

		mEyePaint = new Paint();
		mEyePaint.setAntiAlias( true );
		mEyePaint.setFilterBitmap( true );

		mMaskPaint = new Paint();
		mMaskPaint.setAntiAlias( true );
		mMaskPaint.setFilterBitmap( true );
		// Inside drawEye's mask layer, multiply keeps the iris pixels under the white path and
		// makes transparent every pixel outside it.
		mMaskPaint.setXfermode( new PorterDuffXfermode( PorterDuff.Mode.MULTIPLY ) ); // multiply mask with alpha channel to give "transparency"

		mBlurPaint = new Paint();
		mBlurPaint.setAntiAlias( true );
		mBlurPaint.setFilterBitmap( true );
		mBlurPaint.setColor( Color.WHITE );

		// The slight blur softens the path's edge, so the iris fades out at the eyelid instead of
		// being cut sharply.
		mBlurPaint.setMaskFilter( new BlurMaskFilter( 0.5f, Blur.NORMAL ) );

		mHighQualityPaint = new Paint();                // a paint object for high quality rendering of drawables
		mHighQualityPaint.setAntiAlias( true );
		mHighQualityPaint.setFilterBitmap( true );
		mHighQualityPaint.setDither( true );
		mHighQualityPaint.setColor( Color.WHITE );

		mShowBefore = false;

		mIrisRect = new RectF();
		mEyeRect = new RectF();
		mBitmapRect = new Rect();
		mEyePath = new Path();
		mCurMode = Mode.BOTH;

		matrix = new Matrix();
		inverse = new Matrix();
	}

	/**
	 * Returns null when there is no model or the full-size ARGB_8888 buffer cannot be allocated.
	 * It always composites the edited photo, never the original, even while the before view is
	 * shown.
	 */
	public Bitmap getFinalBitmap()
	{
		Bitmap finalBmp = null;
		if ( mModelData == null )
			return null;

		int bmpWidth = mModelData.getBitmap().getWidth();
		int bmpHeight = mModelData.getBitmap().getHeight();

		try
		{
			finalBmp = BitmapUtils.createBitmap( bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888 );
		}
		catch ( OutOfMemoryError e )
		{
			// for whatever reason, assume no more memory
			e.printStackTrace();
			MemoryManager.onOutOfMemoryDetected( true );
			finalBmp = null;
		}

		if ( finalBmp == null )
			return null;

		// include eyes in bitmap
		RectF fullRect = new RectF();
		fullRect.right = finalBmp.getWidth();
		fullRect.bottom = finalBmp.getHeight();

		Bitmap bmp = mModelData.getBitmap();
		mBitmapRect.set( 0, 0, bmp.getWidth(), bmp.getHeight() );

		Canvas finalCanvas = new Canvas( finalBmp );
		// Source and destination share the same size, so the photo is copied 1:1. The eyes are
		// then drawn at scale 1 directly in photo coordinates, with no view matrix.
		finalCanvas.drawBitmap( bmp, mBitmapRect, fullRect, mHighQualityPaint );

		drawEye( finalCanvas, 1.0f, true );
		drawEye( finalCanvas, 1.0f, false );

		return finalBmp;
	}

	public ArrayList<EyeBitmapInfo> getSelectedEyes()
	{
		ArrayList<EyeBitmapInfo> eyes = new ArrayList<EyeBitmapInfo>();

		if ( mLeftEye.isSet() )
			eyes.add( mLeftEye );

		// In BOTH mode the two slots hold the same path, so only one entry is returned. Different
		// images give two entries, left first.
		if ( mRightEye.isSet() && !mRightEye.isSame( mLeftEye ) )
			eyes.add( mRightEye );

		return eyes;
	}

	public void setModel( ModelData data )
	{
		mModelData = data;
		if ( mModelData == null )
			setBitmap( null );
		else
			setBitmap( mModelData.getBitmap() );
	}

	/**
	 * If decoding fails both times, the slots stay as they were and nothing is redrawn.
	 */
	public void setEyeBitmap( String bmpPath, boolean addOverlay )
	{
		Bitmap bmp = null;
		try
		{
			// After an OutOfMemoryError, the decode is retried with -2 instead of -1, following
			// the comment in the catch block below.
			bmp = BitmapUtils.decode( bmpPath, Bitmap.Config.ARGB_8888, false, -1 );
		}
		catch ( IOException e )
		{
			e.printStackTrace();
		}
		catch ( OutOfMemoryError e )
		{
			// try garbage collection
			System.gc();
			try
			{
				// try again smaller
				bmp = BitmapUtils.decode( bmpPath, Bitmap.Config.ARGB_8888, false, -2 );
			}
			catch ( IOException e1 )
			{}
			catch ( OutOfMemoryError e1 )
			{
				// give up
				MemoryManager.onOutOfMemoryDetected( false );
			}
		}

		if ( bmp != null )
		{
			switch ( mCurMode )
			{
				case LEFT:
				{
					mLeftEye.set( bmpPath, bmp, addOverlay );
					break;
				}
				case RIGHT:
				{
					mRightEye.set( bmpPath, bmp, addOverlay );
					break;
				}
				case BOTH:
				default:
				{
					mLeftEye.set( bmpPath, bmp, addOverlay );
					mRightEye.set( bmpPath, bmp, addOverlay );
					break;
				}
			}

			invalidate();
		}
	}

	public EyeBitmapInfo getEye( boolean left )
	{
		return ( left ) ? mLeftEye : mRightEye;
	}

	/**
	 * Ignored while no model is set. The auto-fit method is held at none while the bitmap is
	 * swapped, then always set to fill, whatever it was before.
	 */
	public void setShowBefore( boolean showBefore )
	{
		if ( mModelData != null )
		{
			mShowBefore = showBefore;
			autoFitMethod = AUTO_FIT_NONE;
			if ( mShowBefore )
				setBitmap( mModelData.getOriginalBitmap() );
			else
			{
				setBitmap( mModelData.getBitmap() );
			}

			autoFitMethod = AUTO_FIT_FILL;
		}
	}

	public boolean isShowingBefore()
	{
		return mShowBefore;
	}

	public void setMode( Mode mode )
	{
		mCurMode = mode;
	}

	public Mode getMode()
	{
		return mCurMode;
	}

	public void setEyeAlpha( int alpha )
	{
		mEyePaint.setAlpha( alpha );
		invalidate();
	}

	public int getEyeAlpha()
	{
		return mEyePaint.getAlpha();
	}

	/**
	 * Clears every slot whose path matches, ignoring case, so after BOTH mode one call clears both
	 * eyes. Returns true if at least one slot was cleared.
	 */
	public boolean removeEyeBitmap( String bmpPath )
	{
		boolean removed = false;
		if ( mLeftEye.isSet() && mLeftEye.bmpPath.equalsIgnoreCase( bmpPath ) )
		{
			removed = true;
			mLeftEye.reset();
		}
		if ( mRightEye.isSet() && mRightEye.bmpPath.equalsIgnoreCase( bmpPath ) )
		{
			removed = true;
			mRightEye.reset();
		}

		if ( removed )
			invalidate();

		return removed;
	}

	public void resetEyeBitmaps()
	{
		mLeftEye.reset();
		mRightEye.reset();

		invalidate();
	}

	Matrix matrix, inverse;

	@Override
	public void onDraw( Canvas canvas )
	{
		super.onDraw( canvas );

		// Irises are drawn only in the after view. Concatenating the inverse afterwards undoes the
		// matrix for any drawing that follows.
		if ( !mShowBefore )
		{
			canvas.concat( matrix );
			drawEye( canvas, 1.0f, true );
			drawEye( canvas, 1.0f, false );
			canvas.concat( inverse );
		}
	}

	@Override
	public void onMatrixChanged( Matrix mat )
	{
		super.onMatrixChanged( mat );
		matrix.set( mat );
		// The inverse is computed once per matrix change, so onDraw does not have to compute it on
		// every frame.
		matrix.invert( inverse );
	}

	private void drawEye( Canvas canvas, float scale, boolean left )
	{
		EyeBitmapInfo eye = ( left ) ? mLeftEye : mRightEye;

		if ( eye.isSet() && mModelData != null )
		{
			// The eye box is enlarged by a factor of 1.2 and used as the bounds of both layers
			// below. Anything drawn outside it is clipped away.
			mModelData.getEyeBox( mEyeRect, scale, left );
			GeneralUtility.expandRectF( mEyeRect, 1.2f );

			mModelData.getEyePath( mEyePath, scale, left );

			Vector2D center = mModelData.getEyeCenter( left );
			center.scale( scale );
			float radius = mModelData.getEyeRadius( left );
			radius *= scale;

			// Builds the square the iris image is stretched into. For example, center (100, 80)
			// and radius 20 give left 80, top 60, right 120, bottom 100.
			mIrisRect.left = center.x - radius;
			mIrisRect.right = center.x + radius;
			mIrisRect.top = center.y - radius;
			mIrisRect.bottom = center.y + radius;

			// canvas is already scaled

			// this is an example of drawing a multiplied mask
			// 1st, draw bitmap, then draw multiplied path over it
			// 2nd, multiplied path will detect already drawn pixels for 'factor'
			mBitmapRect.set( 0, 0, eye.bitmap.getWidth(), eye.bitmap.getHeight() );
			int saveCount1 = canvas.saveLayer( mEyeRect, null, Canvas.ALL_SAVE_FLAG );
			canvas.drawBitmap( eye.bitmap, mBitmapRect, mIrisRect, mEyePaint );

			// The inner layer receives only the blurred white eye path. On restore it is
			// multiplied onto the iris layer, so the iris survives only inside the path. The outer
			// layer is then blended normally onto the canvas.
			int saveCount2 = canvas.saveLayer( mEyeRect, mMaskPaint, Canvas.ALL_SAVE_FLAG );
			canvas.drawPath( mEyePath, mBlurPaint );
			canvas.restoreToCount( saveCount2 );

			canvas.restoreToCount( saveCount1 );

		}
	}
}
