/*
 * Shows the share layout on creation and adds nothing else of its own.
 */
package com.selverel.libs.facebook;

import android.app.Activity;
import android.os.Bundle;

public class ShareActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mf_fb_activity_share);

	}

}
