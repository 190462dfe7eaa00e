package com.selverel.eyecolor.widgets;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.selverel.eyecolor.data.ModelData;
import com.selverel.utils.AppKeys;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EyeBitmapViewTest {

	@Test
	public void aViewWhoseModelIsTakenAwayDrawsNoEyes() {
		AppKeys.setContext(RuntimeEnvironment.getApplication());
		EyeBitmapView view = new EyeBitmapView(RuntimeEnvironment.getApplication(), null);
		ModelData model = new ModelData();
		model.setBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		view.setModel(model);
		view.setEyeBitmap("asset://EyeStyles/Blue/sky.png", false);
		assertEquals(1, view.getSelectedEyes().size());

		view.setModel(null);
		Bitmap screen = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		view.onDraw(new Canvas(screen));
		assertEquals(Color.TRANSPARENT, screen.getPixel(50, 50));
	}
}
