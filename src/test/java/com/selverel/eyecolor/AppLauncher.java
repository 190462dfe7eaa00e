package com.selverel.eyecolor;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selverel.eyecolor.base.R;
import com.selverel.eyecolor.widgets.EyeBitmapView.EyeBitmapInfo;
import com.selverel.utils.AppKeys;

/**
 * Starts the app as Android does (the Application, then the launcher activity) and plays the screen:
 * Robolectric draws no window, so the window is drawn into a bitmap frame by frame until the splash has
 * run init() and faded out. `mvn test -Dtest=AppLauncher#start` writes target/main-screen.png and prints
 * what the main screen shows; `-Dtest=AppLauncher#startFree` does so for the free build (target/free-screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppLauncher.SCREEN)
public class AppLauncher {
	public static final String SCREEN = "w360dp-h640dp-hdpi";
	static final long FRAME_MS = 16;

	/** starts the activity and shows frames until its main screen is up */
	public static <T extends MainActivity> T start(Class<T> activityClass) {
		// a new process: the app's context is this test's application
		AppKeys.setContext(RuntimeEnvironment.getApplication());
		offline();
		sign();
		T activity = Robolectric.buildActivity(activityClass).setup().get();
		for (long t = 0; t < 20000 && (!activity.mActivityReady || activity.mLogoView.getParent() != null); t += FRAME_MS) {
			frame(activity.getWindow().getDecorView());
		}
		frame(activity.getWindow().getDecorView());
		return activity;
	}

	/**
	 * This machine reaches no outside server: a connection to any host but this machine goes to a proxy that
	 * refuses it, so each download fails at once. It stays set, as download threads may outlive a test.
	 */
	static void offline() {
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				if (uri.getHost().equals("localhost") || uri.getHost().startsWith("127.")) {
					return Arrays.asList(Proxy.NO_PROXY);
				}
				return Arrays.asList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
	}

	/** an installed package is signed: with the release key, as from the store */
	static void sign() {
		try {
			Application app = RuntimeEnvironment.getApplication();
			PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
			info.signatures = new Signature[] { new Signature(IOUtils.toByteArray(AppLauncher.class.getResourceAsStream("/release-cert.der"))) };
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** draws the window as the screen shows it, at the frame's time so view animations run, then lets one frame's time go by */
	public static Bitmap frame(View window) {
		ReflectionHelpers.setField(ReflectionHelpers.getField(window, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screen));
		shadowOf(Looper.getMainLooper()).idleFor(FRAME_MS, TimeUnit.MILLISECONDS);
		return screen;
	}

	/** the texts shown in a view */
	public static ArrayList<String> texts(View view) {
		ArrayList<String> texts = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView && ((TextView)view).length() > 0) {
			texts.add(((TextView)view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup)view).getChildAt(i)));
			}
		}
		return texts;
	}

	/** writes the screen to target/<name>.png and prints its menu and eye categories */
	static void print(MainActivity activity, String name) throws IOException {
		Bitmap screen = frame(activity.getWindow().getDecorView());
		File file = new File("target/" + name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		System.out.println("Main screen: " + file.getAbsolutePath());
		System.out.println("Menu: " + texts(activity.mMainMenuContainer));
		System.out.println("Eye categories: " + texts(activity.findViewById(R.id.container_main)));
	}

	@Test
	public void start() throws IOException {
		print(start(com.selverel.eyecolor.pro.MainActivity.class), "main-screen");
	}

	/** the free build: the base Application, as the free app's manifest names it */
	@Test
	@Config(application = com.selverel.eyecolor.Application.class)
	public void startFree() throws IOException {
		MainActivity activity = start(MainActivity.class);
		print(activity, "free-screen");

		// opens each eye color category (CREATE, the first, opens the studio instead) and lists its eyes with the star
		ArrayList<String> starred = new ArrayList<String>();
		ViewGroup categories = (ViewGroup) activity.findViewById(R.id.container_main);
		for (int i = 1; i < categories.getChildCount(); i++) {
			ViewGroup eyes = PremiumLockTest.openCategory(activity, i);
			for (int j = 0; j < eyes.getChildCount(); j++) {
				if (PremiumLockTest.hasStar(activity, eyes.getChildAt(j))) {
					starred.add(((EyeBitmapInfo) eyes.getChildAt(j).getTag()).bmpPath);
				}
			}
			activity.onBackPressed();
			PremiumLockTest.play(activity, 2000);
		}
		System.out.println("Premium star on: " + starred);
	}
}
