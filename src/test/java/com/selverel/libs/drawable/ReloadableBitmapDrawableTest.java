package com.selverel.libs.drawable;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import com.selverel.libs.utils.ReopenableStream;
import com.selverel.utils.AppKeys;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReloadableBitmapDrawableTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void drawingOneWithNothingToLoadKeepsTheLoaderForTheOthers() throws Exception {
		AppKeys.setContext(RuntimeEnvironment.getApplication());
		Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		new ReloadableBitmapDrawable((ReopenableStream) null).draw(canvas);

		File png = folder.newFile("star.png");
		FileOutputStream out = new FileOutputStream(png);
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		ReloadableBitmapDrawable star = new ReloadableBitmapDrawable(png);
		star.draw(canvas);
		for (int i = 0; i < 300 && star.getBitmap() == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		assertNotNull(star.getBitmap());
	}
}
