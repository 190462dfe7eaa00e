package com.selverel.eyecolor.widgets.adjustview;

import static org.junit.Assert.assertEquals;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.selverel.eyecolor.AppLauncher;
import com.selverel.eyecolor.MainActivity;
import com.selverel.eyecolor.NewPhotoManager;
import com.selverel.eyecolor.base.R;
import com.selverel.eyecolor.data.ModelData;
import com.selverel.libs.utils.BitmapUtils;
import com.selverel.math.Vector2D;

/** The adjust screen of the running app, shown with the two bundled models */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppLauncher.SCREEN)
public class AdjustViewTest {
	MainActivity app;
	AdjustView adjust;

	@Before
	public void start() {
		app = AppLauncher.start(com.selverel.eyecolor.pro.MainActivity.class);
		adjust = (AdjustView) app.findViewById(R.id.adjust_view);
	}

	static ModelData model(String path) throws IOException {
		ModelData model = new ModelData();
		model.setBitmap(BitmapUtils.decode(path, Bitmap.Config.ARGB_8888, false, -1));
		model.setBitmapPath(path);
		NewPhotoManager.loadModelData(path, model);
		return model;
	}

	void next() {
		ViewGroup menu = (ViewGroup) adjust.findViewById(R.id.adjust_container_main);
		menu.getChildAt(menu.getChildCount() - 1).performClick();
	}

	static String points(Vector2D[] points) {
		StringBuilder s = new StringBuilder();
		for (Vector2D p : points) s.append(Math.round(p.x)).append(',').append(Math.round(p.y)).append(' ');
		return s.toString();
	}

	@Test
	public void anotherPhotoShownMidAdjustmentStartsOnItsOwnLeftEye() throws IOException {
		ModelData first = model("asset://Models/model0.jpg");
		ModelData second = model("asset://Models/model1.jpg");
		String secondEye = points(second.getEyePoints(true));
		Vector2D secondIris = second.getEyeCenter(true);

		// on the left eye step
		adjust.show(first);
		adjust.show(second);
		assertEquals(secondEye, points(Vector2D.toVector2Ds(adjust.mDotView.getPoints(0))));

		// on the left iris step
		adjust.show(first);
		next();
		adjust.show(second);
		assertEquals(secondIris.x, second.getEyeCenter(true).x, 0.01f);
		assertEquals(secondIris.y, second.getEyeCenter(true).y, 0.01f);
		assertEquals(secondEye, points(Vector2D.toVector2Ds(adjust.mDotView.getPoints(0))));
	}

	@Test
	public void theIrisCircleIsDrawnAtFourTimesItsRadiusAfterASmallIris() {
		CircleView circles = adjust.mCircleView;
		circles.setCircle(2, new Vector2D(50, 50), 10); // a tiny photo's iris
		circles.setCircle(30, new Vector2D(50, 50), 60);
		assertEquals(240f, circles.mCircleDrawable.getItem(0).getWidth(), 0f);
	}
}
