/*
 * Static helpers for Android view hierarchies: API-level switches for layer type, background and
 * over-scroll; moving, inserting and wrapping views within their parents; showing or hiding the
 * soft keyboard; finding the outermost FrameLayout above a view; and iterating a ViewGroup's
 * children. API checks go through DeviceInfo.getAPILevel so newer platform calls run only where
 * available. The static layoutList is cleared before and after each lastFrameLayout call, so calls
 * must not overlap across threads.
 */
package com.selverel.libs.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.selverel.utils.DeviceInfo;

import java.util.Iterator;

public class ViewUtils {
	/**
	 * Returns false with no change below API 11, where setLayerType is unavailable; otherwise
	 * switches the view to a software layer and returns true.
	 */
	public static boolean disableHardwareAcceleration(View view) {
		boolean success = false;
		if (DeviceInfo.getAPILevel() >= 11) {
			view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			success = true;
		}
		return success;
	}

	public static void removeFromSuperView(View v) {
		ViewGroup parent = (ViewGroup)v.getParent();
		if (parent != null)
			parent.removeView(v);
	}

	public static boolean isVisible(View v) {
		int visibility = v.getVisibility();
		return (visibility == View.VISIBLE);
	}

	public static void hideKeyboard(View anyView)
	{
	    InputMethodManager imm =
	        (InputMethodManager)anyView.getContext()
	          .getSystemService(
	              Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(anyView.getWindowToken(), 0);
	}

	public static void showKeyboard(View theView) {
	    InputMethodManager imm =
	      (InputMethodManager)theView.getContext()
	        .getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.showSoftInput(theView, 0);
	}

	public static void addViewBefore(ViewGroup parent, View refView, View newView) {
		// If refView is not a child, indexOfChild gives -1 and addView with index -1 appends
		// newView at the end.
		int index = parent.indexOfChild(refView);
		parent.addView(newView, index);
	}

	public static void addViewAfter(ViewGroup parent, View refView, View newView) {
		// With refView absent, -1 + 1 = 0, so newView goes first.
		int index = parent.indexOfChild(refView);
		parent.addView(newView, index + 1);
	}

	public static void wrapContent(View v) {
		// Edits the view's existing params object in place, so the view must already have layout
		// params.
		LayoutParams params = v.getLayoutParams();
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	public static void matchParent(View v) {
		LayoutParams params = v.getLayoutParams();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
	}

	/**
	 * Wraps the given view in a FrameLayout()
	 *
	 * @param view
	 */
	public static FrameLayout wrapInFrameLayout(View view) {
		FrameLayout frame = new FrameLayout(view.getContext());
		// Params and index are read before detaching so the frame can take over the view's slot
		// and size rules; for example, a child at index 2 leaves and the frame is inserted at
		// index 2.
		LayoutParams params = view.getLayoutParams();
		int indexInParent=-1;
		ViewGroup parent = (ViewGroup)view.getParent();
		if (parent != null) {
			indexInParent = parent.indexOfChild(view);
			parent.removeView(view);
		}
		frame.addView(view);
		if (parent != null)
			parent.addView(frame, indexInParent);
		frame.setLayoutParams(params);
		// The wrapped view keeps its original width and height values, but as FrameLayout params
		// to match its new parent type.
		FrameLayout.LayoutParams newParams = new FrameLayout.LayoutParams(params.width, params.height);
		view.setLayoutParams(newParams);

		return frame;
	}

	/**
	 * Scratch buffer shared by every lastFrameLayout call; it holds up to five FrameLayouts found
	 * on the way up, with the most recent (outermost) in slot 0.
	 */
	static FrameLayout[] layoutList = new FrameLayout[5];
	public static FrameLayout lastFrameLayout(View v) {
		for (int i=0; i< layoutList.length;i++)
			layoutList[i] = null;

		FrameLayout last=null;
		if (v instanceof FrameLayout) {
			last = (FrameLayout)v;
		}

		// Walks from v up through its ancestors; each FrameLayout met shifts the earlier ones down
		// one slot, dropping the fifth, and takes slot 0.
		while (v != null) {
			if (v instanceof FrameLayout) {
				for (int i=layoutList.length-1;i>0; i--) {
					layoutList[i] = layoutList[i-1];
				}
				last = (FrameLayout)v;
				layoutList[0] = last;
			}
			try {
				// At the top of the hierarchy the parent is not a View, so the cast throws and
				// ends the walk; a null parent ends it too.
				v = (View)v.getParent();
			} catch (Exception ex) {
				break;
			}
		}

		// Starts and ends at slot 0, so the result is the outermost FrameLayout found, or null
		// when neither v nor any ancestor is one.
		for (int i=0;i>=0; i--) {
			if (layoutList[i] != null) {
				last = layoutList[i];
				break;
			}
		}

		// Cleared again so the static array keeps no views reachable after the call.
		for (int i=0;i<layoutList.length; i++)
			layoutList[i] = null;

		return last;
	}


	public static Iterable<View> childIterable(ViewGroup parent) {
		return new ChildIterable(parent);
	}

	/**
	 * Each iterator() call builds a fresh ChildIterator at index 0, so the iterable can be looped
	 * over more than once.
	 */
	static class ChildIterable implements Iterable<View> {
		ViewGroup mView;
		public ChildIterable(ViewGroup view){
			mView = view;
		}

		@Override
		public Iterator<View> iterator() {
			return new ChildIterator(mView);
		}
	}

	static class ChildIterator implements Iterator<View> {
		ViewGroup mView;
		int index = 0;

		public ChildIterator(ViewGroup v) {
			mView = v;
		}

		@Override
		public boolean hasNext() {
			// Reads the child count live, so children added during iteration are visited too.
			return index < mView.getChildCount();
		}

		@Override
		public View next() {
			View ret = mView.getChildAt(index);
			index++;
			return ret;
		}

		@Override
		public void remove() {
			// Steps back before removing so that the child shifting into the freed slot is
			// returned by the following next(); remove must follow a next() call.
			index--;
			mView.removeViewAt(index);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	static public void setBackgroundDrawable(View view, Drawable drawable) {
		// setBackgroundDrawable is used below Jelly Bean (API 16), and setBackground from it on.
		if (DeviceInfo.getAPILevel() < Build.VERSION_CODES.JELLY_BEAN)
			view.setBackgroundDrawable(drawable);
		else  {
			view.setBackground(drawable);
		}
	}

	/**
	 * set a view to always consume touch events so other views don't get affected
	 * @param view
	 */
	static public void setAlwaysConsumeTouch(View view) {
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true marks every touch as handled, so it is not passed on to views
				// behind.
				return true;
			}
		});
	}
	
	public static void disableScrollEdgeFading(ScrollView scroll) {
		scroll.setVerticalFadingEdgeEnabled(false);
		scroll.setHorizontalFadingEdgeEnabled(false);
		// Over-scroll mode exists from API 9 on; older devices only lose the fading edges.
		if (DeviceInfo.getAPILevel() >= 9)
			scroll.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
	}
}
