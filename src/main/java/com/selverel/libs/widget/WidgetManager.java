package com.selverel.libs.widget;

import android.app.Activity;
import android.view.View;

public class WidgetManager {
	public static View findViewById(Activity activity, int id) {
		return activity.findViewById(id);
	}
}
