package com.selverel.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppKeysTest {

	@Test
	public void startingAnAppThatIsNotInstalledSaysSo() {
		AppKeys.setContext(RuntimeEnvironment.getApplication());
		AppKeys.startPackage("com.example.none");
		assertEquals("App not found.", ShadowToast.getTextOfLatestToast());
	}
}
