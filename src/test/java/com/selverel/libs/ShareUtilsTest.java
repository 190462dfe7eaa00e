package com.selverel.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;

import com.selverel.eyecolor.NewPhotoTest;
import com.selverel.utils.AppKeys;

@RunWith(RobolectricTestRunner.class)
public class ShareUtilsTest {

	@Test
	public void textAloneGoesToTheNamedApp() {
		AppKeys.setContext(RuntimeEnvironment.getApplication());
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// an app that takes shared text is installed
		NewPhotoTest.hostApp(new Intent(Intent.ACTION_SEND).setType("text/plain"));

		assertTrue(ShareUtils.shareWithApplication(activity, "com.example.host", null, "Green eyes"));
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.example.host.HostActivity", share.getComponent().getClassName());
		assertEquals("Green eyes", share.getStringExtra(Intent.EXTRA_TEXT));
	}
}
