package com.selverel.libs.modipage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * One page of the ModiPage. A page shown over its parent page hides the parent until goBack().
 */
public class PageLayout extends FrameLayout {
	PageLayout mParent;

	public PageLayout(Context context) {
		super(context);
	}

	/** inflates the layout into this page */
	public void setContent(int layoutId) {
		LayoutInflater.from(getContext()).inflate(layoutId, this);
	}

	public void setParent(PageLayout parent) {
		mParent = parent;
	}

	public void show() {
		setVisibility(View.VISIBLE);
		if (mParent != null)
			mParent.setVisibility(View.GONE);
	}

	/** hides this page and shows its parent again */
	public void goBack() {
		if (mParent != null)
			mParent.setVisibility(View.VISIBLE);
		setVisibility(View.GONE);
	}
}
