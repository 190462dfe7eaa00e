/*
 * Hosts an inflated EyeBitmapView and adds a vertical seek bar in code that sets how opaque the
 * eye overlay is. Most public methods pass straight through to EyeBitmapView, while alpha moves
 * both ways between the 0–255 alpha scale and the 0–100 slider scale. Setting or removing an eye
 * bitmap, or changing alpha, calls the optional Delegate. goToState shows the slider for editing
 * or hides it and zooms out for the final view. saveProgress and loadProgress write and read
 * alpha, mode and both eyes in one fixed binary order, and loadProgress deletes the file once it
 * has been read.
 */
package com.selverel.eyecolor.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selverel.eyecolor.base.R;
import com.selverel.eyecolor.data.ModelData;
import com.selverel.eyecolor.utils.GeneralUtility;
import com.selverel.eyecolor.utils.LayoutSizes;
import com.selverel.eyecolor.utils.MemoryManager;
import com.selverel.eyecolor.utils.ViewUtility;
import com.selverel.eyecolor.widgets.EyeBitmapView.EyeBitmapInfo;
import com.selverel.eyecolor.widgets.EyeBitmapView.Mode;
import com.selverel.libs.drawable.ReloadableBitmapDrawable;
import com.selverel.libs.helper.ScrollZoomAnimator;
import com.selverel.libs.utils.FontUtils;
import com.selverel.libs.widget.VerticalSeekBar;
import com.selverel.utils.DeviceInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;

public class EyeView extends RelativeLayout {

	/**
	 * Callback run after a change to the eye bitmaps or alpha; the delegate may be null, so every
	 * call site checks it first.
	 */
	public interface Delegate {
		public void onChangesDetected(EyeView eyeView);
	}
///////////////// Variables /////////////////
	static final String TAG = EyeView.class.getSimpleName();
	Delegate delegate;
	
	EyeBitmapView mEyeBitmapView;
	
	public enum State { EDIT, FINALIZE }
	/**
	 * Set to EDIT during init and updated on each goToState call.
	 */
	State mCurState;
	VerticalSeekBar mVSeekBar;
	ScrollZoomAnimator mZoomAnimator;
	/**
	 * Slider range; both conversions truncate, so the default alpha of 127 maps to slider position
	 * 49 (127/255*100 = 49.8).
	 */
	final int MAX_SLIDER_VALUE = 100;
	final int DEFAULT_ALPHA = 127;
	final int MAX_ALPHA = 255;

///////////////// Public APIs /////////////////
	public EyeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initEyeView();
	}
	
	public void setDelegate(Delegate del) { delegate = del; }
	
	/**
	 * Keeps the model and mode but resets both eyes; the alpha reset also notifies the delegate
	 * through setEyeAlpha.
	 */
	public void clear() {
		mEyeBitmapView.resetEyeBitmaps();
		setEyeAlpha(DEFAULT_ALPHA);
	}
	
	public Bitmap getFinalBitmap() {
		return mEyeBitmapView.getFinalBitmap();
	}
	
	/**
	 * Returns one centred text label when no eye is selected, else one padded square thumbnail per
	 * eye; the LinearLayout params mean the caller places them in a LinearLayout.
	 */
	public View[] getSelectedEyes() {
		int margin = LayoutSizes.eyeThumbPadding;
		ArrayList<EyeBitmapInfo> eyes = mEyeBitmapView.getSelectedEyes();
		int size = eyes.size(); 
		View[] views;
		
		if(size == 0) {
			float fontSize = LayoutSizes.eyeLabelHeight * 0.5f;
			TextView noEyeText = new TextView(getContext());
			noEyeText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			noEyeText.setTextColor(getResources().getColor(R.color.text_white));
			noEyeText.setTypeface(FontUtils.getRobotoBlackTypeFace());
			noEyeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			noEyeText.setGravity(Gravity.CENTER);
			noEyeText.setText(R.string.no_eye_selected);
			views = new View[1];
			views[0] = noEyeText;
		} else {
			views = new ImageView[size];
			for(int i = 0; i < size; ++i) {
				EyeBitmapInfo eye = eyes.get(i);
				ImageView image = new ImageView(getContext());
				image.setLayoutParams(new LinearLayout.LayoutParams(LayoutSizes.eyeThumbSize, LayoutSizes.eyeThumbSize));
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				image.setPadding(margin, margin, margin, margin);
				
				// Thumbnails load from the eye's path with a pixel cap from MemoryManager.
				ReloadableBitmapDrawable imageDrawable = new ReloadableBitmapDrawable(eye.bmpPath);
				imageDrawable.maxPixelCount = MemoryManager.getPixelCountForLargeIcon();
				
				Drawable[] drs;
				if(eye.addOverlay) {
					ReloadableBitmapDrawable overlay = new ReloadableBitmapDrawable("asset://Layout/eyeOverlay.png");
					overlay.maxPixelCount = MemoryManager.getPixelCountForLargeIcon();
					drs = new Drawable[2];
					drs[0] = imageDrawable;
					drs[1] = overlay;
				} else {
					drs = new Drawable[1];
					drs[0] = imageDrawable;
				}
				
				// LayerDrawable draws in array order, so the overlay at index 1 sits over the eye
				// image.
				image.setImageDrawable(new LayerDrawable(drs));
				views[i] = image;
			}
		}
		
		return views;
	}
	
	/**
	 * EDIT only shows the slider; FINALIZE hides it and animates over 500 ms to the full content
	 * rect, so the whole image shows.
	 */
	public void goToState(State state) {
		
		switch(state) {
			case EDIT:
				mVSeekBar.setVisibility(View.VISIBLE);
				break;
				
			case FINALIZE:
				mVSeekBar.setVisibility(View.GONE);
				RectF zoomDst = new RectF(0, 0, 
						mEyeBitmapView.getContentWidth(), mEyeBitmapView.getContentHeight());
				mZoomAnimator.zoomTo(zoomDst, 500);
				break;
		}
		
		mCurState = state;
	}
	
	public void redraw() {
		mEyeBitmapView.invalidate();
	}
	
	public void removeEyeBitmap(String bmpPath) {
		boolean removed = mEyeBitmapView.removeEyeBitmap(bmpPath);
		// The delegate is told only when something was actually removed.
		if(removed && delegate != null)
			delegate.onChangesDetected(this);
	}
	
	/**
	 * Unlike clear, this also drops the model and returns to BOTH mode, ready for a different
	 * photo.
	 */
	public void resetForNewPhoto() {
		mEyeBitmapView.resetEyeBitmaps();
		mEyeBitmapView.setModel(null);
		mEyeBitmapView.setMode(Mode.BOTH);
		setEyeAlpha(DEFAULT_ALPHA);
	}
	
	public void setModel(ModelData data) {
		mEyeBitmapView.setModel(data);
	}
	
	public void setEyeBitmap(String bmpPath, boolean addOverlay) {
		mEyeBitmapView.setEyeBitmap(bmpPath, addOverlay);
		if(delegate != null)
			delegate.onChangesDetected(this);
	}
	
	public void setEyeAlpha(int alpha) {
		// Alpha 255 gives progress 100, and alpha 127 gives 49.
		int progress =  (int) ((alpha/(double)MAX_ALPHA) * MAX_SLIDER_VALUE);
		mVSeekBar.setProgressAndThumb(progress);
		mEyeBitmapView.setEyeAlpha(alpha);
		if(delegate != null)
			delegate.onChangesDetected(this);
	}
	
	public void setShowBefore(boolean showBefore) {
		mEyeBitmapView.setShowBefore(showBefore);
	}
	
	public boolean isShowingBefore() {
		return mEyeBitmapView.isShowingBefore();
	}
	
	public void setMode(Mode mode) {
		mEyeBitmapView.setMode(mode);
	}
	
	private void setupSeekBar() {
		// Width is the larger of 5% of screen width and half of ppc, and height is six times
		// width; on a 1080 px wide screen where 54 wins, the bar is 54x324 with a 27 px right
		// margin.
		int width = (int) Math.max(DeviceInfo.getScreenWidth() * 0.05, DeviceInfo.ppc() * 0.5), height = width * 6;
		
		mVSeekBar = new VerticalSeekBar(getContext());
		RelativeLayout.LayoutParams seekbarlp = new RelativeLayout.LayoutParams(width, height);
		seekbarlp.addRule(RelativeLayout.CENTER_VERTICAL);
		seekbarlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		seekbarlp.setMargins(0, 0, width/2, 0);
		mVSeekBar.setLayoutParams(seekbarlp);
		
		ViewUtility.applyThemeToSeekBar(mVSeekBar, width, height, 
			getResources().getColor(R.color.background_gray_dark), getResources().getColor(R.color.background_blue));
		mVSeekBar.setMaximum(MAX_SLIDER_VALUE);
		// Position 50 matches DEFAULT_ALPHA, since 50/100*255 = 127.5 truncates to 127.
		mVSeekBar.setProgressAndThumb(50);
		mVSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Inverse of setEyeAlpha's mapping; progress 100 gives 255 and progress 49 gives
				// 124.
				int alpha = (int) ((progress/(double)MAX_SLIDER_VALUE) * MAX_ALPHA);
				mEyeBitmapView.setEyeAlpha(alpha);
				if(delegate != null)
					delegate.onChangesDetected(EyeView.this);
			}
		});
		
		addView(mVSeekBar);
	}
	
	public void setZoomRange(float min, float max) {
		mEyeBitmapView.setMinZoom(min);
		mEyeBitmapView.setMaxZoom(max);
	}
///////////////// PROGRESS WORK /////////////////
	private static final String PROGRESS_FILENAME = "eyeview_data.dat";
	
	/**
	 * Returns false if the directory is missing or invalid, or if the target name is a directory.
	 * Any old file is deleted first, and a failed write deletes the partial file, so a file left
	 * behind was written in full.
	 */
	public boolean saveProgress(File progressDir) {
		boolean success = false;
		if(progressDir == null || !progressDir.isDirectory()) {
			Log.e(TAG, "Not a valide progress directory");
			return success;
		}
		
		File pathFile = new File(progressDir, PROGRESS_FILENAME);
		if(pathFile.exists()) {
			if(pathFile.isFile()) {
				pathFile.delete();
			} else {
				Log.e(TAG, "Should be a file: " + pathFile.getAbsolutePath());
				return success;
			}
		}
		
		DataOutputStream dos = null;
		try {
			dos = new DataOutputStream(new FileOutputStream(pathFile));
			
			// Write order is alpha, mode name, left path, left overlay flag, right path, right
			// overlay flag; loadProgress must read in exactly this order.
			dos.writeInt(mEyeBitmapView.getEyeAlpha());
			
			String modeStr = mEyeBitmapView.getMode().name();
			GeneralUtility.writeStringToDataOutputStream(dos, modeStr);
			
			// getEye(true) is the left eye, matching the LEFT mode that loadProgress sets before
			// it restores the first saved eye.
			EyeBitmapInfo leftEye = mEyeBitmapView.getEye(true);
			GeneralUtility.writeStringToDataOutputStream(dos, leftEye.bmpPath);
			dos.writeBoolean(leftEye.addOverlay);
			
			EyeBitmapInfo rightEye = mEyeBitmapView.getEye(false);
			GeneralUtility.writeStringToDataOutputStream(dos, rightEye.bmpPath);
			dos.writeBoolean(rightEye.addOverlay);

			success = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(dos);
		}
		
		if(!success)
			pathFile.delete();
		
		return success;
	}
	
	/**
	 * Reads the fields in saveProgress's order. setEyeAlpha also moves the slider and notifies the
	 * delegate.
	 */
	public boolean loadProgress(File progressDir) {
		boolean success = false;
		if(progressDir == null || !progressDir.isDirectory()) {
			Log.e(TAG, "Not a valide progress directory");
			return success;
		}
		
		File pathFile = new File(progressDir, PROGRESS_FILENAME);
		if(!pathFile.isFile()) {
			Log.e(TAG, "Should be a file: " + pathFile.getAbsolutePath());
			return success;
		}
		
		DataInputStream dis = null;
		try {
			dis = new DataInputStream(new FileInputStream(pathFile));
			setEyeAlpha(dis.readInt());
			
			String modeStr = GeneralUtility.readStringFromDataInputStream(dis);
			
			String bmpPath = GeneralUtility.readStringFromDataInputStream(dis);
			boolean addOverlay = dis.readBoolean();
			// The mode is switched to LEFT, then RIGHT, before each setEyeBitmap call, so each
			// saved path goes to the eye that mode selects; the saved mode is put back last.
			mEyeBitmapView.setMode(Mode.LEFT);
			mEyeBitmapView.setEyeBitmap(bmpPath, addOverlay);
			
			bmpPath = GeneralUtility.readStringFromDataInputStream(dis);
			addOverlay = dis.readBoolean();
			mEyeBitmapView.setMode(Mode.RIGHT);
			mEyeBitmapView.setEyeBitmap(bmpPath, addOverlay);
			
			// Mode.valueOf throws IllegalArgumentException for a name matching no constant, and
			// neither catch block below handles that type.
			Mode mode = Mode.valueOf(modeStr);
			mEyeBitmapView.setMode(mode);
			
			success = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(dis);
		}
		
		// Progress is read once: after a successful load the file is deleted, and a failed load
		// leaves it in place.
		if(success)
			pathFile.delete();
		
		return success;
	}
	
	
///////////////// Private Stuff /////////////////
	private void initEyeView() {
		LayoutInflater miInflater = LayoutInflater.from(getContext());
		miInflater.inflate(R.layout.eye_view, this);
		
		// The bitmap view comes from the inflated eye_view layout, so that layout must contain the
		// eye_bitmap_view id.
		mEyeBitmapView = (EyeBitmapView) findViewById(R.id.eye_bitmap_view);
		
		// The animator wraps the bitmap view, so it must be created after findViewById.
		mZoomAnimator = new ScrollZoomAnimator(mEyeBitmapView);
		mCurState = EyeView.State.EDIT;
		
		// The seek bar is added after inflation, so it is the last child and draws over the bitmap
		// view.
		setupSeekBar();
		
	}
}
