package com.selverel.libs.helper;

import android.graphics.Matrix;

import com.selverel.libs.widget.ScrollZoomView;

import java.util.ArrayList;

/** Keeps the inner transform matrix of several ScrollZoomViews the same: when one changes, the others follow. */
public class SynchMatrixListener {
	ArrayList<ScrollZoomView> mViews = new ArrayList<ScrollZoomView>();

	/** Adds a view to the group; a matrix listener already set on the view is kept and called first. */
	public void add(ScrollZoomView view) {
		final ScrollZoomView.OnMatrixChangedListener previous = view.getOnMatrixChangedListener();
		mViews.add(view);
		view.setOnMatrixChangedListener(new ScrollZoomView.OnMatrixChangedListener() {
			@Override
			public void onMatrixChanged(ScrollZoomView szv, Matrix matrix) {
				if (previous != null)
					previous.onMatrixChanged(szv, matrix);
				synch(szv, matrix);
			}
		});
	}

	void synch(ScrollZoomView source, Matrix matrix) {
		// setInnerTransformMatrix ignores an equal matrix, which ends the echo from the other views
		for (ScrollZoomView view : mViews) {
			if (view != source)
				view.setInnerTransformMatrix(matrix);
		}
	}
}
