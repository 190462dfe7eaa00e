package com.selverel.libs.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.selverel.libs.utils.ThreadUtils;

/** A dimmed overlay with a spinner that covers a view group and takes its touches while shown. */
public class ProgressOverlay extends FrameLayout {

	public ProgressOverlay(Context context) {
		super(context);
		setBackgroundColor(0x88000000);
		ProgressBar spinner = new ProgressBar(context);
		spinner.setIndeterminate(true);
		addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	/** Adds the overlay to the parent, covering it: the params (of the parent's type) are set to match it. */
	public void attachTo(ViewGroup parent, ViewGroup.LayoutParams params) {
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		parent.addView(this, params);
	}

	/** Shows or hides the overlay; can be called from any thread. */
	public void show(final boolean show) {
		ThreadUtils.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				setVisibility(show ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
}
