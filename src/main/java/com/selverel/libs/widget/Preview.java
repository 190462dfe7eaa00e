/*
 * Opens a device camera, sizes this SurfaceView so the preview fills the screen width, and passes
 * preview frames to an optional FrameCapture listener. The constructor opens the camera and
 * computes a size; surfaceCreated reopens the camera if needed and attaches the surface;
 * surfaceChanged sets preview size, flash and focus and starts the preview once; surfaceDestroyed
 * stops and releases the camera. mCamera is shared state that stopPreview nulls and openCamera
 * refills. Frames arrive in one reused buffer, which onPreviewFrame hands back after each frame.
 */
package com.selverel.libs.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.selverel.utils.DeviceInfo;
import com.selverel.utils.DialogUtils;

import java.util.List;
import java.util.TimerTask;

/**
 * Input from camera.
 *
 */
class Preview extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {
	
	public Bitmap thepic;
	
	private static final String TAG = "CameraPreview";
	public Camera mCamera;
	SurfaceHolder mHolder;
	
	/**
	 * Set by surfaceChanged after the preview starts and cleared by stopPreview, so camera
	 * parameters are applied only once per opened camera.
	 */
	public boolean started = false;

	public boolean needstop=false;
	
	int previewW=0;
	int previewH=0;
	
	public boolean sizeKnown=false;
	
	/**
	 * Chosen by computeSize and later passed to setPreviewSize in surfaceChanged, so computeSize
	 * must succeed first.
	 */
	Camera.Size optimalSize = null;
	
	boolean sizeComputed=false;
	
	int computedWidth;
	int computedHeight;
	
	int numberOfBuffers=1;

	public FrameCapture mFrameCapture=null;
	
	public Capture delegate=null;
	
	public int cam_to_use =-1;
	 
	public Bitmap cameraBits;

	
	/**
	 * Hands the bitmap over and clears the field, so a second call returns null until thepic is
	 * assigned again.
	 */
	public Bitmap getPic()
	{
		Bitmap r = thepic;
		thepic=null;
		return r;
	}
	
	Preview(Context context, int camNum) {
		super(context);
		
		// A negative index lets openCamera choose the camera.
		cam_to_use = camNum;
		
		// Install a SurfaceHolder.Callback so we get notified when the
		// underlying surface is created and destroyed.
		mHolder = getHolder();
		mHolder.addCallback(this);
		// Push buffers were the surface type the camera preview needed on older Android versions;
		// later versions ignore this setting.
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		openCamera();
	}
	
	public void capture()
	{
        mCamera.takePicture(null, null, null, new Camera.PictureCallback() {
       	 
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
            }
        });
	}
	
	
	/**
	 * Forwards to the outer Preview's Capture listener, if one is set; the delegate field must be
	 * assigned before run.
	 */
	public class takepickrunnable implements Runnable{
		Preview delegate;
		public void run()
		{
			if(delegate.delegate!=null)
			delegate.delegate.capture();
			
		}
	}
	
/**
 * Runs on the timer thread, so it posts the capture to the UI thread; the view's context must be
 * an Activity or the cast throws.
 */
public class takepicktask extends TimerTask {

	public Preview delegate;
	
	public void run()
	{
		takepickrunnable r = new takepickrunnable();
		r.delegate=delegate;
		Activity act = (Activity) delegate.getContext();
		
		act.runOnUiThread(r);
	}
	
}


	/**
	 * Opens a camera only when none is held; computeSize still runs whenever no size has been
	 * computed. With cam_to_use at -1 and two cameras, index 1 is opened; with one camera, index
	 * 0. With zero cameras it throws.
	 */
	public void openCamera()
	{
		// on API levels below 9, only the default camera can be opened
		if(mCamera==null)
		{
			if(DeviceInfo.getAPILevel()>=9)
			{
				
				int cams = DeviceInfo.getCameraCount();
				if(cams==0)throw new RuntimeException("there are no cameras");
				
				if (cam_to_use <0)
				{
					
					if(cams>=2)
						cam_to_use=1; //use second camera (front)
					else
						cam_to_use=0; //this device has only one camera
					
				}
				
				mCamera = Camera.open(cam_to_use);
			}
			else{
				cam_to_use=0;
				mCamera = Camera.open();
			}
			
			setupOrientation();
		}
		
		
		if(!sizeComputed)computeSize();
	}
	
	/**
	 * Returns true only for 90 and 270 degree rotations when DeviceInfo.screenSize() is 21.0 or
	 * less; above that it never swaps.
	 */
	boolean swapWidthHeight()
	{
		WindowManager winMgr = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Display d = winMgr.getDefaultDisplay();
		
		if (DeviceInfo.screenSize()>21.0)
		{
			return false;
		}
		else
		{
			 if(d.getRotation() == Surface.ROTATION_0)
				{
					return false;
				}

				if(d.getRotation() == Surface.ROTATION_90)
				{
					return true;
				}

				  if(d.getRotation() == Surface.ROTATION_180){
				   return false;
				  }

				  if(d.getRotation() == Surface.ROTATION_270){
					  return true;
				  }	
		}
		
		return false;
	}
	
	
/**
 * mCamera must already be open. Above the screen-size threshold only rotation 270 changes the
 * orientation, to 90. Otherwise rotation 0 maps to 90 and 270 maps to 180, and 90 and 180 keep the
 * camera default.
 */
public void setupOrientation()
{
	WindowManager winMgr = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
	Display d = winMgr.getDefaultDisplay();
	Log.d("CameraPreview", "screen orientation = " +d.getOrientation());
	
	
	if (DeviceInfo.screenSize()>21.0)
	{
			   if(d.getRotation() == Surface.ROTATION_270){
			    mCamera.setDisplayOrientation(90);
			   }
	}
	else
	{
		 if(d.getRotation() == Surface.ROTATION_0)
			{
			    mCamera.setDisplayOrientation(90);
				
			}

			if(d.getRotation() == Surface.ROTATION_90)
			{
				
			}

			  if(d.getRotation() == Surface.ROTATION_180){
			   
			  }

			  if(d.getRotation() == Surface.ROTATION_270){
			    
				  mCamera.setDisplayOrientation(180);
				 
			  }	
	}
}
	
public void surfaceCreated(SurfaceHolder holder) {
		try {
			
			// Reopens a camera that an earlier surfaceDestroyed released.
			openCamera();
			
			mCamera.setPreviewDisplay(holder);
		} catch (Exception exception) {
			// On failure the camera is released and nulled, so surfaceChanged then returns early.
			if (mCamera != null)
				mCamera.release();
			mCamera = null;
			
			Log.d("CameraPreview", Log.getStackTraceString(exception));
			DialogUtils.makeToast("???");
		}
	}

public void cameraEnd()
{
	stopPreview();
}

/**
 * Releases the camera entirely, not only the preview, so a new surface must reopen it.
 */
public void surfaceDestroyed(SurfaceHolder holder) {
		// Surface will be destroyed when we return, so stop the preview.
	cameraEnd();
	
	}



private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
    Log.i("Camera Preview", "starting getOptimalPreviewSize");

    for(Camera.Size s:sizes){
        Log.i("Camera Preview", "sizes dump:" + s.width + ", " + s.height);
    }

    double targetRatio=-1;
    if(w>0 && h>0)
    	targetRatio = (double) w / h;

    Camera.Size optimalSize = null;
    double minDiff = Double.MAX_VALUE;

    int targetHeight = h;
    
 if(optimalSize==null)   
    for (Camera.Size size : sizes) {
        double ratio = (double) size.width / size.height;
        if (Math.abs(size.height - targetHeight) < minDiff) {
            minDiff = Math.abs(size.height - targetHeight);
        }
    }

 
 if(optimalSize==null)   
	 {
	 double min2=Double.MAX_VALUE;
	 for (Camera.Size size : sizes) {
	        if (Math.abs( size.height/(double)size.width - targetRatio) < min2) {
	            min2 = Math.abs(size.height/(double)size.width - targetRatio);
	        }
	    }
	 
	 }
 
 // pick the size with the largest height/width ratio
 if (optimalSize == null) {
	    // Double.MIN_VALUE is the smallest positive double, so any real size ratio beats it.
	    double max=Double.MIN_VALUE;
	    for (Camera.Size size : sizes) {
	        double hw_ratio = (double)size.height/size.width;
	        if(hw_ratio>max)
	        {
	                optimalSize = size;
	                max=hw_ratio;
	        }
	    }
	}

    return optimalSize;
}

/**
 * Returns false if there is no camera or no usable size. Otherwise it scales the chosen size so
 * that its height matches the screen width, and swaps width and height for sideways rotations.
 */
public boolean computeSize()
{
	if(mCamera!=null)
	{

		Camera.Parameters parameters = mCamera.getParameters();

		List<Camera.Size> supportedPreviewSizes = parameters
				.getSupportedPreviewSizes();
		
		optimalSize = getOptimalPreviewSize(supportedPreviewSizes, 0, 0);
		
		if(optimalSize==null)
		{
			
			DialogUtils.makeToast("Could not get optimal size for camera");
			
			return false;
		}
		
		
		Log.i(TAG, "optimal size: "+optimalSize.width+", "+optimalSize.height);
		
		
		int p_w = DeviceInfo.getScreenWidth();

		// scale the preview so that its height (portrait width) fills the screen width
		float dens = optimalSize.height / (float)p_w;
	
		ViewGroup.LayoutParams params = getLayoutParams();
		
		computedWidth = Math.round(optimalSize.height/dens);
		computedHeight = Math.round(optimalSize.width/dens);
		
		if(swapWidthHeight())
		{

			int temp=computedHeight;
			computedHeight = computedWidth;
			computedWidth=temp;

		}
		
		
		sizeComputed=true;
		

		// Layout params are changed only when they exist and differ, to avoid needless relayouts.
		if(params!=null)
		{
			
			if(computedWidth!=params.width || computedHeight!=params.height)
			{
				
				sizeComputed=true;
				
			    params.width=computedWidth;
			    params.height=computedHeight;
			    
			    getParent().requestLayout();
			    ((View)getParent()).forceLayout();
			}
			
		}
        
        Log.d("CameraPreview", "Computed size = "+computedWidth+", "+computedHeight);

        return true;
	}
	return false;
}


/**
 * The surface's w and h are ignored; the preview size always comes from computeSize.
 */
public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
	
	if(mCamera==null)return;
	if(!sizeComputed)
	{
		if(!computeSize())return;
	}
	
		if(started)return;
		
		// Now that the size is known, set up the camera parameters and begin
		// the preview.
		Camera.Parameters parameters = mCamera.getParameters();

       parameters.setPreviewSize(optimalSize.width, optimalSize.height);
		
		parameters.setJpegQuality(100);
		
        	// Flash
			List<String> suppFlashes = parameters.getSupportedFlashModes();
			// The first supported mode in this order is used; if neither is supported, the camera
			// default stays.
			String preferredFlashes[] = { Camera.Parameters.FLASH_MODE_ON,
					Camera.Parameters.FLASH_MODE_AUTO };

			if (suppFlashes != null) {
				
				for (String flash : preferredFlashes) {
					if (suppFlashes.contains(flash)) {
						Log.d("CameraPreview", "flash mode = " +flash);
						parameters.setFlashMode(flash);
						break;
					}
				}
			}
        
		
		// Focus
		String preferredFocuses[] = { Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO,
				Camera.Parameters.FOCUS_MODE_EDOF, Camera.Parameters.FOCUS_MODE_INFINITY };

		List<String> suppFocuses = parameters.getSupportedFocusModes();

		if (suppFocuses != null) {
			
			for (String foc : preferredFocuses) {
				if (suppFocuses.contains(foc)) {
					Log.d("CV", "focus mode = " +foc);
					parameters.setFocusMode(foc);
					break;
				}
			}
		}
		
		mCamera.setParameters(parameters);
	
		if (!started) {
			startPreview();
			started = true;
		}
}


public byte[] newCallbackBuffer()
{
	if(mCamera==null)
	{
		return null;
	}
	
	Camera.Parameters params = mCamera.getParameters();
	
	 Camera.Size camSize = params.getPreviewSize();
	
	int fmt = params.getPreviewFormat();
		
	// bits is only logged; the size below does not use it.
	int bits = ImageFormat.getBitsPerPixel(fmt);

	// always allocates 2 bytes per pixel, regardless of the reported format
	int dataSz = camSize.width*camSize.height*2;
	
	Log.i("CameraPreview", "new buffer created bits = "+bits+" for format "+fmt);
	
	
	return new byte[dataSz];
}

public void startPreview()
{
	if(mCamera==null)
	{
		return;
	}
	
	
	// The buffered callback is registered only if a FrameCapture is set when the preview starts;
	// setting one later has no effect until the preview restarts.
	if(mFrameCapture!=null)
	{
		// Clearing first drops any earlier registration before this one is added.
		mCamera.setPreviewCallbackWithBuffer(null);

	    mCamera.setPreviewCallbackWithBuffer(this); //register a callback to receive preview frames
	    
	    // Only one buffer is queued, so frames that arrive while it is in use are dropped.
	    mCamera.addCallbackBuffer(newCallbackBuffer());
	}
	
	mCamera.startPreview();
	
	needstop=true;
	
}

/**
 * Releases the camera and clears started, so after openCamera runs again the next surfaceChanged
 * configures and starts a fresh preview.
 */
public void stopPreview()
{
	if(mCamera!=null)
	{
		started = false;

		mCamera.setPreviewCallbackWithBuffer(null);
		mCamera.stopPreview();

		mCamera.setPreviewCallback(null);
		
		mCamera.release();
		mCamera=null;
	}
}

//called once a frame is available
@Override
public void onPreviewFrame(byte[] data, Camera camera) {
	
	if(mFrameCapture!=null)
	{

		// The preview size is read for every frame and passed with the data, so listeners get the
		// camera's own dimensions.
		Camera.Parameters params = camera.getParameters();
		
		 Camera.Size camSize = params.getPreviewSize();
		
		int w = camSize.width;
		int h = camSize.height;
		
	    mFrameCapture.onFrameCapture(data, w,h);

	}
    
    // Returning the single buffer lets the camera deliver the next frame; without it frames stop
    // after the first.
    mCamera.addCallbackBuffer(data);
}

	/**
	 * data is given back to the camera after onFrameCapture returns and is overwritten by later
	 * frames, so a listener must copy any bytes it keeps.
	 */
	public interface FrameCapture {
		
		public void onFrameCapture(byte[] data, int w, int h);
		
	}

	/**
	 * In this class, only capture is called, from takepickrunnable.
	 */
	public interface Capture {
		
		public void onStarted();
		
		public void onSizeChanged();
		public void capture();
		
	}

}
