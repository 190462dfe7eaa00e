/* Stand-in for the Facebook Android SDK 3.x FriendPickerFragment (outside service, not available here): there
 * are no friends to load, so it shows an empty list and nothing is ever selected. */
package com.facebook.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.facebook.model.GraphUser;

import java.util.Collections;
import java.util.List;

public class FriendPickerFragment extends PickerFragment<GraphUser> {

	/** used by the fragment manager when it restores the fragment */
	public FriendPickerFragment() {
	}

	/** the arguments (user id, multi-select, title bar) change nothing in an empty list */
	public FriendPickerFragment(Bundle args) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new ListView(inflater.getContext());
	}

	@Override
	public List<GraphUser> getSelection() {
		return Collections.emptyList();
	}

	@Override
	public void loadData(boolean forceReload) {
	}
}
