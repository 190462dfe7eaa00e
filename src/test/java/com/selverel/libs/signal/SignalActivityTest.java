package com.selverel.libs.signal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

@RunWith(RobolectricTestRunner.class)
public class SignalActivityTest {

	static class Recorder implements SignalManager.SignalListener {
		final ArrayList<Object> signals = new ArrayList<Object>();
		Object signaler;
		Object[] lastParams;

		@Override
		public void onSignal(Object signaler, Comparable<?> signalName, Object[] params) {
			this.signaler = signaler;
			signals.add(signalName);
			lastParams = params;
		}
	}

	@Test
	public void lifecycleSignalsReachRegisteredListenerWithActivityAsSignaler() {
		ActivityController<SignalActivity> controller = Robolectric.buildActivity(SignalActivity.class);
		SignalActivity activity = controller.get();
		Recorder recorder = new Recorder();
		activity.getSignals().registerAll(recorder);
		activity.getSignals().registerAll(recorder);

		controller.create().start().resume().visible().windowFocusChanged(true);
		controller.pause().stop().destroy();

		assertSame(activity, recorder.signaler);
		assertEquals("[onCreate, onStart, onResume, onWindowFocusChanged, onResumeFully, onPause-pre, onPause, onStop, onDestroy-pre, onDestroy]",
				recorder.signals.toString());
	}

	@Test
	public void activityResultAndBackPressAreSignalled() {
		SignalActivity activity = Robolectric.buildActivity(SignalActivity.class).create().get();
		Recorder recorder = new Recorder();
		activity.getSignals().registerAll(recorder);
		Intent data = new Intent();

		activity.onActivityResult(7, -1, data);
		assertEquals(7, SignalManager.toInt(recorder.lastParams[0]));
		assertEquals(-1, SignalManager.toInt(recorder.lastParams[1]));
		assertSame(data, recorder.lastParams[2]);

		// a listener that marks the back press handled keeps the activity open
		activity.getSignals().registerAll(new SignalManager.SignalListener() {
			@Override
			public void onSignal(Object signaler, Comparable<?> signalName, Object[] params) {
				if (signalName.equals("onBackPressed")) {
					params[0] = 1;
				}
			}
		});
		activity.onBackPressed();
		assertEquals("onBackPressed", recorder.signals.get(recorder.signals.size() - 1));
		assertEquals(false, activity.isFinishing());
	}

	public static class ResultFragment extends Fragment {
		int requestCode, resultCode;

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			this.requestCode = requestCode;
			this.resultCode = resultCode;
		}
	}

	@Test
	public void aFragmentGetsTheResultOfTheActivityItStarted() {
		SignalActivity activity = Robolectric.buildActivity(SignalActivity.class).setup().get();
		ResultFragment fragment = new ResultFragment();
		activity.getSupportFragmentManager().beginTransaction().add(fragment, "result").commit();
		activity.getSupportFragmentManager().executePendingTransactions();

		Intent pick = new Intent(Intent.ACTION_PICK);
		fragment.startActivityForResult(pick, 7);
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent());
		assertEquals(7, fragment.requestCode);
		assertEquals(Activity.RESULT_OK, fragment.resultCode);
	}
}
