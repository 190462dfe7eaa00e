package com.selverel.libs.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.selverel.eyecolor.AppLauncher;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppLauncher.SCREEN)
public class CameraViewTest {

	@Test
	public void showsTheFrontCameraPreviewSwitchesToTheBackOneAndCloses() {
		// the device has a back and a front camera
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		for (int facing = 0; facing < 2; facing++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = facing;
			ShadowCamera.addCameraInfo(facing, info);
		}
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CameraView view = new CameraView(activity);
		String[] called = new String[1];
		view.setDelegate((CameraView.Delegate) Proxy.newProxyInstance(CameraView.Delegate.class.getClassLoader(), new Class<?>[] { CameraView.Delegate.class }, (proxy, method, args) -> called[0] = method.getName()), false);
		activity.setContentView(view);
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertNotNull(view.cam);
		assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
		// the preview's surface comes up
		SurfaceHolder holder = shadowOf(view.cam).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : shadowOf(view.cam).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.RGBX_8888, 480, 640);
			// and changes size while the preview runs
			callback.surfaceChanged(holder, PixelFormat.RGBX_8888, 480, 600);
		}
		assertTrue(shadowOf(view.cam.mCamera).isPreviewing());
		AppLauncher.frame(activity.getWindow().getDecorView());

		view.findViewById(R.id.switch_cam).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());
		view.findViewById(R.id.close_cam).performClick();
		assertEquals("onCloseButtonSelected", called[0]);
	}
}
