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
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.selverel.utils.AppKeys;

@RunWith(RobolectricTestRunner.class)
public class ShareUtilsTest {

	@Test
	public void textAloneGoesToTheNamedApp() {
		AppKeys.setContext(RuntimeEnvironment.getApplication());
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// an app that takes shared text is installed
		ResolveInfo notes = new ResolveInfo();
		notes.activityInfo = new ActivityInfo();
		notes.activityInfo.packageName = "com.example.notes";
		notes.activityInfo.name = "com.example.notes.Share";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), notes);

		assertTrue(ShareUtils.shareWithApplication(activity, "com.example.notes", null, "Green eyes"));
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.example.notes.Share", share.getComponent().getClassName());
		assertEquals("Green eyes", share.getStringExtra(Intent.EXTRA_TEXT));
	}
}
