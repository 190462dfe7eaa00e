package com.selverel.libs.thread;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.selverel.libs.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import android.os.AsyncTask;

/**
 * AsyncTask-like task. Subtasks run on the parent's thread, and cancelling a parent cancels its
 * attached subtasks.
 */
public abstract class BasicTask<Progress,Result> {
	
	static final String LOG_TAG = "BasicTask";
	
	public static void init() {
		// The handler is built with the looper of the thread that loads the class, so this must
		// first run on the main thread for results to be delivered there.
		sHandler.getLooper(); // make sure the handler is created
	}
	
	public void setThreadPriority(int newpriority) {
		mThreadPriority = newpriority;
	}
	public int getThreadPriority() {
		return mThreadPriority;
	}
	
	/**
	 * Indicates the current status of the task. Each status will be set only
	 * once during the lifetime of a task.
	 */
	public enum Status {
		/**
		 * Indicates that the task has not been executed yet.
		 */
		PENDING,
		/**
		 * Indicates that the task is running.
		 */
		RUNNING,
		/**
		 * Indicates that {@link BasicTask#onPostExecute} has finished.
		 */
		FINISHED,
	}
	
	private static final String TAG = "BasicTask";


	private static final int MESSAGE_POST_RESULT = 0x1;
	private static final int MESSAGE_POST_PROGRESS = 0x2;
	private static final InternalHandler sHandler = new InternalHandler();
	
	private volatile Status mStatus = Status.PENDING;
	
	private final AtomicBoolean mCancelled = new AtomicBoolean();
	private final AtomicBoolean mTaskInvoked = new AtomicBoolean();
	
	private BasicTask<?, ?> mParent = null;
	private List<BasicTask<?, ?>> mSubTasks = new ArrayList<BasicTask<?,?>>();

	private boolean mOwnsThread = true;
	private int mThreadPriority = android.os.Process.THREAD_PRIORITY_BACKGROUND;

	protected void setWillPreExecute(boolean yes) {
		mWillPreExecute = yes;
	}
	protected void setWillPostExecute(boolean yes) {
		mWillPostExecute = yes;
	}
	
	boolean mWillPreExecute = true;
	boolean mWillPostExecute = true;
	
	/**
	 * done() posts only when the worker never ran. This covers a task cancelled before it started;
	 * otherwise the worker has already posted.
	 */
	private void postResultIfNotInvoked(Result result) {
		final boolean wasTaskInvoked = mTaskInvoked.get();
		if (!wasTaskInvoked) {
			postResult(result);
		}
	}

	private Result postResult(Result result) {
		// With post-execute disabled, finish runs on the worker thread, and the status becomes
		// FINISHED there rather than on the main thread.
		if (!mWillPostExecute) {
			finish(result);
		} else {
			@SuppressWarnings("unchecked")
			Message message = sHandler.obtainMessage(MESSAGE_POST_RESULT,
					new AsyncTaskResult<Result>(this, result));
			message.sendToTarget();
		}
		return result;
	}
	
	/**
	 * Returns the current status of this task.
	 * 
	 * @return The current status.
	 */
	public final Status getStatus() {
		return mStatus;
	}
	
	/**
	 * 开始执行前，在主线程运行，可以获取读取环境信息，包括使用ui
	 */
	protected void onPreExecute() {
	}
	
	/**
	 * 执行完成后，执行ui显示相关信息
	 */
	protected void onPostExecute(Result result) {
	}

	/**
	 * Runs on the UI thread after {@link #publishProgress} is invoked. The
	 * specified values are the values passed to {@link #publishProgress}.
	 * 
	 */
	protected void onProgressUpdate(Progress... values) {
	}

	/**
	 * 被主动取消时执行
	 * @hide
	 * {@hide}
	 */
	protected void onCancelled() {

	}
	
	public final boolean isCancelled() {
		return mCancelled.get();
	}
	
	protected void setCanceledFlag() {
		mCancelled.set(true);
		// Recurses while holding this task's lock, so locks are always taken parent first, then
		// child.
		synchronized(mSubTasks) {
			for (BasicTask<?,?> task : mSubTasks) {
				task.setCanceledFlag();
			}
		}
	}
	
	protected boolean applyCancel(boolean mayInterruptIfRunning) {
		boolean r = mFuture.cancel(mayInterruptIfRunning);
		if (r) {
			onCancelled();
		}
		return r;
	}
	
	public final boolean cancel(boolean mayInterruptIfRunning) {
		synchronized(mSubTasks) {
			setCanceledFlag();
			// a copy: a cancelled subtask removes itself from mSubTasks
			for (BasicTask<?,?> task : new ArrayList<BasicTask<?,?>>(mSubTasks)) {
				task.applyCancel(mayInterruptIfRunning);
			}
		}
		// Children are cancelled before the parent's own future.
		return applyCancel(mayInterruptIfRunning);
		
	}
	
	public final Result get() throws InterruptedException, ExecutionException {
		return mFuture.get();
	}
	
	/**
	 * Call after task has finished; throws if the future is not done yet.
	 * @hide
	 * {@hide}
	 * 
	 * @return The result, or null if the task was cancelled.
	 */
	public Result getSubed() {
		if (!mFuture.isDone()) 
			throw new RuntimeException("tasks future must be finished before doing getSubed");
		Result innerResult = null;
		// Keeps waiting after an interrupt unless the future was cancelled. A cancelled future
		// yields null.
		while (true) {
			try {
				innerResult = mFuture.get();
			} catch (InterruptedException ie) {
				ie.printStackTrace();
				if (!mFuture.isCancelled()) {
					continue;
				}
			} catch (ExecutionException e) {
				e.printStackTrace();
				throw new RuntimeException("should not happen", e);
			} catch (CancellationException e) {
				innerResult = null;
			}
			return innerResult;
		}
	}
	
	public final Result get(long timeout, TimeUnit unit) throws InterruptedException,
			ExecutionException, TimeoutException {
		return mFuture.get(timeout, unit);
	}
	
	public final BasicTask<Progress, Result> execute() {
		return executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
	}

	
	public final BasicTask<Progress, Result> executeOnExecutor(Executor exec) {
		// A task runs at most once. Any status other than PENDING throws.
		if (mStatus != Status.PENDING) {
			switch (mStatus) {
			case RUNNING:
				throw new IllegalStateException("Cannot execute task:"
						+ " the task is already running.");
			case FINISHED:
				throw new IllegalStateException("Cannot execute task:"
						+ " the task has already been executed "
						+ "(a task can be executed only once)");
			default:
				break;
			}
		}

		mStatus = Status.RUNNING;

		// Off the main thread, onPreExecute is posted to the main thread and the worker blocks
		// until it returns. A cancel during the wait stops the wait and suppresses any exception.
		if (!ThreadUtils.isUIThread() && mWillPreExecute) {
			// run onPreExecute on the main thread
			FutureTask<Boolean> task = new FutureTask<Boolean>(new Callable<Boolean>() {
				public Boolean call() throws Exception
				{
					onPreExecute();
					return null; 
				}
			});

			ThreadUtils.getMainHandler().post(task);
			
			Exception e = null;
			boolean canRetry = true;
			while (canRetry) {
				try {
					task.get();//wait for the onPreExecute to finish before starting task
					canRetry = false;
				}
				catch (InterruptedException e2) {
					if (isCancelled()) {
						canRetry = false;
					}
				}
				catch (ExecutionException e2) {
					e = e2;
					canRetry = false;
				}
			}
			if (isCancelled()) {
				e = null;//don't throw when cancelled
			}
			if (e != null) 
				throw new RuntimeException("exception thrown in onPreExecute", e);
		}
		else {
			if (mWillPreExecute)
				onPreExecute();
		}

		// A null executor runs the body synchronously on the caller's thread. The thread priority
		// is left unchanged because the thread belongs to the caller.
		if (exec == null) {
			mOwnsThread = false;
			mFuture.run();
		} else {
			exec.execute(mFuture); // run in separate task on one of the exec threads
		}

		return this;
	}
	
	public void executeAsSubTask(BasicTask<?,?> parent) {
		parent.addChild(this);
		// The child is attached first, so a later parent cancel also reaches it. If the parent is
		// already cancelled, the child's future never runs its body and done() posts a null
		// result.
		if (parent.isCancelled()) {
			cancel(true);
		}
		executeOnExecutor(null);//null => executing on same thread
	}
	private void addChild(BasicTask<?,?> task) {
		synchronized (mSubTasks) {
			task.mParent = this;
			mSubTasks.add(task);
		}
	}
	private void removeChild(BasicTask<?,?> task) {
		synchronized (mSubTasks) {
			mSubTasks.remove(task);
		}
	}
	

	/**
	 * Runs on a background task thread.
	 * 
	 * @return A result, defined by the subclass of this task.
	 * 
	 * @see #onPreExecute()
	 * @see #onPostExecute
	 * @see #publishProgress
	 */
	protected abstract Result doInBackground(); 

	/**
	 * This method can be invoked from {@link #doInBackground} to publish
	 * updates on the UI thread while the background computation is still
	 * running. Each call to this method will trigger the execution of
	 * {@link #onProgressUpdate} on the UI thread.
	 * 
	 * {@link #onProgressUpdate} will note be called if the task has been
	 * canceled.
	 * 
	 * @param values
	 *            The progress values to update the UI with.
	 * 
	 * @see #onProgressUpdate
	 * @see #doInBackground
	 */
	@SuppressWarnings("unchecked")
	protected final void publishProgress(Progress... values) {
		// Progress published after cancellation is dropped.
		if (!isCancelled()) {
			sHandler.obtainMessage(MESSAGE_POST_PROGRESS,
					new AsyncTaskResult<Progress>(this, values)).sendToTarget();
		}
	}

	private void finish(Result result) {
		if (mWillPostExecute)
			onPostExecute(result);
		mStatus = Status.FINISHED;
	}

	private static class InternalHandler extends Handler {
		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		public void handleMessage(Message msg) {
			AsyncTaskResult result = (AsyncTaskResult) msg.obj;
			switch (msg.what) {
			case MESSAGE_POST_RESULT:
				// There is only one result
				result.mTask.finish(result.mData[0]);
				break;
			case MESSAGE_POST_PROGRESS:
				result.mTask.onProgressUpdate(result.mData);
				break;
			}
		}
	}
	private static abstract class WorkerRunnable<Result> implements Callable<Result> {
	}
	
	private final WorkerRunnable<Result> mWorker = new WorkerRunnable<Result>() {
		public Result call() throws Exception {
			// Set before anything else, so done() will not post a second result.
			mTaskInvoked.set(true);
			if (mOwnsThread)
				android.os.Process.setThreadPriority(mThreadPriority);
			Log.d(LOG_TAG, "BasicTask worker started");
			Result result = null;
			// Cancelled before start: doInBackground is skipped and a null result is posted.
			if (isCancelled()) {
				postResult(result);
			}
			else {
				result = doInBackground();
				result = postResult(result);
			}
			return result;
		}
	};
	
	private final FutureTask<Result> mFuture = new FutureTask<Result>(mWorker) {
		@Override
		protected void done() {
			try {
				postResultIfNotInvoked(get());
			} catch (InterruptedException e) {
				android.util.Log.w(LOG_TAG, e);
			} catch (ExecutionException e) {
				throw new RuntimeException("An error occured while executing doInBackground()",
						e.getCause());
			} catch (CancellationException e) {
				postResultIfNotInvoked(null);
			}
			// Detaches from the parent once finished, so later parent cancels skip this task.
			if (mParent != null)
				mParent.removeChild(BasicTask.this);
		}
	};
	
	@SuppressWarnings("rawtypes")
	private static class AsyncTaskResult<Data> {
		final BasicTask mTask;
		final Data[] mData;

		AsyncTaskResult(BasicTask task, Data... data) {
			mTask = task;
			mData = data;
		}
	}

}
