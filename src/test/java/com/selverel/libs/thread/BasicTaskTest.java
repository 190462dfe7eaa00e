package com.selverel.libs.thread;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;

@RunWith(RobolectricTestRunner.class)
public class BasicTaskTest {

	@Test
	public void cancellingATaskCancelsItsRunningSubtask() throws Exception {
		final CountDownLatch childRunning = new CountDownLatch(1);
		final BasicTask<Void, Void> child = new BasicTask<Void, Void>() {
			protected Void doInBackground() {
				childRunning.countDown();
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
				}
				return null;
			}
		};
		BasicTask<Void, Void> parent = new BasicTask<Void, Void>() {
			protected Void doInBackground() {
				child.executeAsSubTask(this);
				return child.getSubed();
			}
		};
		parent.executeOnExecutor(Executors.newSingleThreadExecutor());
		while (childRunning.getCount() > 0) {
			shadowOf(Looper.getMainLooper()).idle(); // the subtask's onPreExecute
			Thread.sleep(10);
		}
		assertTrue(parent.cancel(true));
		assertTrue(child.isCancelled());
	}
}
