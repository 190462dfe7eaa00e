package com.selverel.eyecolor.utils;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.selverel.utils.AppKeys;

@RunWith(RobolectricTestRunner.class)
public class GeneralUtilityTest {

	@Test
	public void filepathsOfAnAssetFolderHaveTheFolderInFront() {
		AppKeys.setContext(RuntimeEnvironment.getApplication());
		String[] all = GeneralUtility.loadFilepathsFromAssetFolder("asset://Models");
		Arrays.sort(all);
		assertEquals("[asset://Models/Models.plist, asset://Models/model0.jpg, asset://Models/model1.jpg]", Arrays.toString(all));

		String[] photos = GeneralUtility.loadFilepathsFromAssetFolder("asset://Models", new String[] { "jpg" });
		Arrays.sort(photos);
		assertEquals("[asset://Models/model0.jpg, asset://Models/model1.jpg]", Arrays.toString(photos));
	}
}
