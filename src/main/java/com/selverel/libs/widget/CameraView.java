package com.selverel.libs.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.selverel.libs.drawable.ButtonDrawable;
import com.selverel.libs.signal.SignalManager;
import com.selverel.utils.DeviceInfo;
import com.selverel.utils.DialogUtils;

import java.util.List;

public class CameraView extends RelativeLayout implements Preview.Capture, Preview.FrameCapture, SignalManager.SignalListener
{
	
	// ========================================================================================= static & consts
	static final String TAG = CameraView.class.getSimpleName();
		
	//================================================================================================================
	
	@TargetApi(9)
	public CameraView(Context ctx)	
	{
		super(ctx);
		handler = new Handler();
		
		if (ctx instanceof Activity)	{
			context = (Activity)ctx;
			Log.v(TAG, "same class");
		}
		else Log.e(TAG, "Context is not an activity class");
		
		setBackgroundColor(0xFF0000FF);

		
		// figure out screen sizes
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		mAllowSwitch = ((DeviceInfo.getAPILevel() < Build.VERSION_CODES.GINGERBREAD)? false : (Camera.getNumberOfCameras() < 2)? false : true);
        cam_to_use = defaultCamera();
	}

	@Override public void capture() {
		Log.d(TAG, "CameraView capture() is not implemented...");
	}
	
	public static interface Delegate {
		void onPreviewFrame(CameraView v, byte[] data, int width, int height);
		void imageCaptured(CameraView v, Bitmap b);
		void willCapture(CameraView v);
		void onCloseButtonSelected(CameraView v);
		void cancelCapture(CameraView v);
		void previewFailed(CameraView cameraView);
	}
	
	public void setDelegate(Delegate del, boolean requestPreviewFrame) {
		delegate = del;
		mRequestPreviewFrame = requestPreviewFrame; // for preview callbacks.
	}
	

	public Preview cam = null;
    int cam_to_use = -1;
    public Activity context;
    boolean inited = false;
    boolean mShowClose = true;
    boolean mShowSwitch = true;
    boolean b1Pixel = false;
    

	int screenWidth;
	int screenHeight;

	boolean mAllowSwitch = false;
    
	boolean pictureTaken = false;
	Handler handler;
	Runnable startRunnable;
	Delegate delegate = null;

	boolean mRequestPreviewFrame = false;
	boolean mIsShown = false;
	
	public void setEnableOnePixelTrick()	{
		b1Pixel = true;
	}
	
	@TargetApi(9)
	public boolean setAllowCameraSwitch(boolean allow) {
		
		if (allow == false) {
			mAllowSwitch = false;
		} else {
			mAllowSwitch = (DeviceInfo.getAPILevel() < Build.VERSION_CODES.GINGERBREAD)? false : (Camera.getNumberOfCameras() < 2 )? false : true;
		}

		if (mAllowSwitch)
			mAllowSwitch = allow;
		else
			mAllowSwitch = false;
		
		ImageButton v = (ImageButton)this.findViewById(R.id.switch_cam);
		
		if (v == null)
			return mAllowSwitch;
		if (!mShowSwitch) {
			v.setVisibility(View.GONE);
			return mAllowSwitch;
		}

		LayoutParams params;
		params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		if (mShowClose) {
			params.setMargins(20, 0, 20, 0);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		} else {
			params.setMargins(20, 0, 20, (int) (screenHeight * .35));
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}
		v.setBackgroundDrawable(new ButtonDrawable());
		v.setLayoutParams(params);
		
		if (mAllowSwitch) {
			v.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					nextCamera();
				}
			});
			v.setVisibility(View.VISIBLE);
		}
		else	{
	    	v.setVisibility(View.GONE);
	    }
	    
		return mAllowSwitch;
	}

    public void showCloseButton() {
    	mShowClose = true;
    	ImageButton closeButton = (ImageButton)findViewById(R.id.close_cam);
    	if (closeButton != null) {
	    	closeButton.setBackgroundDrawable(new ButtonDrawable());
	    	closeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (delegate != null) delegate.onCloseButtonSelected(CameraView.this);
				};
	    	});
	
	    	closeButton.invalidate();
    	}    	
    }
    
    public void showSwitchButton() {
    	mShowSwitch = true;
    	ImageButton switchButton = (ImageButton)findViewById(R.id.switch_cam);
    	if (switchButton != null) {
	    	if (mAllowSwitch) {
	    		switchButton.setVisibility(View.VISIBLE);
	    	}
    	}
	}
    
    public void hideCloseButton() {
    	mShowClose = false;
    	ImageButton closeButton = (ImageButton)findViewById(R.id.close_cam);
	    if (closeButton != null) {
	    	closeButton.setVisibility(View.GONE);
	    }
    }
    
    public void hideSwitchButton() {
    	mShowSwitch = false;
    	ImageButton switchButton = (ImageButton)findViewById(R.id.switch_cam);
    	if (switchButton != null) {
	    	switchButton.setVisibility(View.GONE);
	    }
	}
    
	@Override
	public void onVisibilityChanged(View changedView, int visibility) {
		if (isShown() != mIsShown) {
			mIsShown = isShown();
			if (mIsShown) {
				if (cam == null) {
					detach();
			    	start();
				}
			} else
				detach();
		}
	}
    
	protected void onAttachedToWindow()	{
		Log.i(TAG, "onAttachedToWindow");
		if (!inited)	{
			inited = true;
		}
		
	}

	public void start()	{
		if (DeviceInfo.supportsCamera() == false) {
			throw new RuntimeException("There is no camera supported on this device");
		} // cool, there's a camera
		
		if (startRunnable == null)
			startRunnable = new Runnable() {
				@Override
				public void run() {
					try {
						setUpPreview();
					} catch (RuntimeException e) {
						e.printStackTrace();
						if (delegate != null) {
							delegate.previewFailed(CameraView.this);
						}
					}
				}
			};
		if (cam == null) {
			detach();
			handler.postDelayed(startRunnable, 1000);
		}
	}
	
	public int getCameraNumber()	{
		return cam_to_use;
	}

	@SuppressLint("NewApi")
	private void setUpPreview()	{
		if (cam == null) {

			if (cam_to_use < 0)	{
				cam_to_use = defaultCamera();
			}
			
			cam = new Preview(context, cam_to_use);
			cam.delegate = this;
			if (mRequestPreviewFrame)
				cam.mFrameCapture = this;
			
			ViewGroup.LayoutParams params;
			if (cam.sizeComputed)
				params = new RelativeLayout.LayoutParams(cam.computedWidth, cam.computedHeight);
			else
				params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			cam.setLayoutParams(params);

			if (cam.sizeComputed) {
				lastWidth = cam.computedWidth;
				lastHeight = cam.computedHeight;
			}

			addView(cam);			
			LayoutInflater flate = context.getLayoutInflater();
			flate.inflate(R.layout.mf_widget_camera, this);
			
			final ToggleButton flashTog = (ToggleButton)findViewById(R.id.flash_but);
			flashTog.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Camera.Parameters params = cam.mCamera.getParameters();
					final String current = params.getFlashMode();
					if (current != null)	{
						List<String> flashes = params.getSupportedFlashModes();
						if (flashes != null)	{
							String[] toTry;
							if (flashTog.isChecked())
								toTry = new String[] { Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_AUTO };
							else
								toTry = new String[] { Camera.Parameters.FLASH_MODE_OFF };

							if (flashes != null)
							for (String k : toTry) {
								if (flashes.contains(k)) {
									Log.d("CV", "flash mode = " + k);
									params.setFlashMode(k);
									break;
								}
							}
							cam.mCamera.setParameters(params);		
						}
					}
				}
			});		
			flashTog.setVisibility(View.GONE);
			
			
			
			setAllowCameraSwitch(mAllowSwitch);
			
			ImageView bufferBottom = new ImageView(getContext());
			RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1000);
			lparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			bufferBottom.setLayoutParams(lparams);
			addView(bufferBottom);
			
			if (mShowClose == false)
				hideCloseButton();
			else
				showCloseButton();
			
		}
	}
	
	@TargetApi(9)
	public int nextCamera()	{
    	if (mAllowSwitch == false) {
    		cam_to_use = 0;
    		return cam_to_use;
    	}
    	
		try{
	    	detach();
	    	cam_to_use++;
	    	if (cam_to_use >= Camera.getNumberOfCameras())
	    		cam_to_use = 0;
	    	start();
	    	return cam_to_use;
		}
		catch (Exception e)	{
			Log.d("CV", Log.getStackTraceString(e));
			DialogUtils.makeToast(context.getString(R.string.take_picture_fail));
		}
		return -1;
	}
	
	public boolean canSwitch()	{
		return mAllowSwitch;
	}

	public void detach()	{
		if (startRunnable != null)
			handler.removeCallbacks(startRunnable);
		if (cam != null) {
			cam.stopPreview();
			removeAllViews();
			cam = null;
		}
	}

	@TargetApi(9)
	public int defaultCamera()	{
		return (mAllowSwitch ? Camera.CameraInfo.CAMERA_FACING_FRONT : 0);
	}

	@Override
	public void onSizeChanged() {
	}

	int lastWidth = -1, lastHeight;

	@Override
	public void onMeasure(int widthMeasureSpec, int hs) {
		if (lastWidth <= 0 && (cam == null || cam.started == false || cam.sizeComputed == false)) {
			super.onMeasure(widthMeasureSpec, hs);
			return;
		}

		int w, h;
		double aspect = 1.0;
		if (cam != null)	{
			w = cam.computedWidth;
			h = cam.computedHeight;
			aspect = w / (double)h;
		}
		else	{
			w = lastWidth;
			h = lastHeight;

		}

		if (b1Pixel)	{
			w = h = 1;
			lastWidth = lastHeight = 1;
			super.onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			return;
		}

		if (w <= 0 || h <= 0)	{
			super.onMeasure(widthMeasureSpec, hs);
			return;
		}

		int
			modeW = MeasureSpec.getMode(widthMeasureSpec),
			sizeW = MeasureSpec.getSize(widthMeasureSpec),
			modeH = MeasureSpec.getMode(hs),
			sizeH = MeasureSpec.getSize(hs);

		if (w > sizeW) w = sizeW;
		h = (int)Math.round(w / aspect);


		lastWidth = w; lastHeight = h;
		super.onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
	}

	@Override
	public void onStarted() {
	}
	
	
	
	@Override
	public void onFrameCapture(byte[] data, int width, int height) {
		if (delegate != null)
			delegate.onPreviewFrame(this, data, width, height);
	}
	@Override
	public void onSignal(Object signaler, Comparable<?> signalName,
			Object[] params) {					
			if( signalName.equals("onPause")) {			
				detach();
			}
			if( signalName.equals("onResume")) {
				if(isShown())
					start();
			}
	}
}
