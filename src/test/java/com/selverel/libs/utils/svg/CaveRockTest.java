package com.selverel.libs.utils.svg;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.graphics.drawable.Drawable;

import com.selverel.utils.AppKeys;

@RunWith(RobolectricTestRunner.class)
public class CaveRockTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void anSvgWithoutViewBoxOrSizeHasNoIntrinsicSize() throws Exception {
		AppKeys.setContext(RuntimeEnvironment.getApplication());
		File svg = folder.newFile("dot.svg");
		FileUtils.writeStringToFile(svg, "<svg xmlns=\"http://www.w3.org/2000/svg\"><circle cx=\"5\" cy=\"5\" r=\"5\"/></svg>", "UTF-8");
		Drawable drawable = CaveRock.decode(svg.getPath());
		assertEquals(-1, drawable.getIntrinsicWidth());
		assertEquals(-1, drawable.getIntrinsicHeight());
	}
}
