/* Stand-in for the Facebook Android SDK 3.x PickerFragment (outside service, not available here): a support
 * Fragment listing graph objects to pick from; see FriendPickerFragment. */
package com.facebook.widget;

import android.support.v4.app.Fragment;

import com.facebook.FacebookException;
import com.facebook.model.GraphObject;

import java.util.List;

public abstract class PickerFragment<T extends GraphObject> extends Fragment {
	OnErrorListener onErrorListener;
	OnSelectionChangedListener onSelectionChangedListener;

	public void setOnErrorListener(OnErrorListener onErrorListener) {
		this.onErrorListener = onErrorListener;
	}

	public void setOnSelectionChangedListener(OnSelectionChangedListener onSelectionChangedListener) {
		this.onSelectionChangedListener = onSelectionChangedListener;
	}

	public abstract List<T> getSelection();

	public abstract void loadData(boolean forceReload);

	public interface OnErrorListener {
		void onError(PickerFragment<?> fragment, FacebookException error);
	}

	public interface OnSelectionChangedListener {
		void onSelectionChanged(PickerFragment<?> fragment);
	}
}
