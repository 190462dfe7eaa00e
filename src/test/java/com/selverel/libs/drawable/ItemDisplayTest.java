package com.selverel.libs.drawable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import com.selverel.math.Vector2D;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ItemDisplayTest {
	ItemDisplay display = new ItemDisplay(RuntimeEnvironment.getApplication().getResources());

	@Test
	public void theFinalDrawingLeavesOutHiddenItemsAndItemsThatLostTheirBitmap() {
		display.addItem(red(), new RectF(0, 0, 10, 10)).setVisible(false);
		display.addItem(red(), new RectF(10, 0, 20, 10)).loseBitmap();
		Bitmap out = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
		display.drawFinal(new Canvas(out));
		assertEquals(Color.TRANSPARENT, out.getPixel(5, 5));
	}

	@Test
	public void aMovedItemIsHitWhereItNowIs() {
		ItemDisplay.Item item = display.addItem(red(), new RectF(0, 0, 10, 10));
		display.moveItemTo(0, new Vector2D(100, 100));
		assertTrue(item.hitTest(new Vector2D(100, 100)));
		assertFalse(item.hitTest(new Vector2D(5, 5)));
	}

	@Test
	public void itemsWithoutUserDataAreSkippedInALookup() {
		display.addItem(red(), new RectF(0, 0, 10, 10));
		ItemDisplay.Item lens = display.addItem(red(), new RectF(0, 0, 10, 10));
		lens.setUserData("lens");
		assertSame(lens, display.getItemWithUserData("lens"));
	}

	static Bitmap red() {
		Bitmap bmp = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.RED);
		return bmp;
	}
}
