package com.selverel.eyecolor.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.widget.TextView;

import com.selverel.eyecolor.base.R;

@RunWith(RobolectricTestRunner.class)
public class LoadingLayoutTest {

	@Test
	public void showAndShowFullWithoutATextShowNoText() {
		LoadingLayout loading = new LoadingLayout(RuntimeEnvironment.getApplication(), null);
		TextView text = (TextView) loading.findViewById(R.id.loading_text);
		loading.show();
		assertTrue(loading.isLoading());
		assertEquals("", text.getText().toString());

		loading.showFull(R.string.loading_detect);
		assertEquals("Finding your eyes…", text.getText().toString());
		loading.hideFull(); // back to the text of show()
		assertEquals("", text.getText().toString());
		loading.hide();
		assertFalse(loading.isLoading());

		loading.showFull();
		assertTrue(loading.isLoading());
		assertEquals("", text.getText().toString());
	}
}
