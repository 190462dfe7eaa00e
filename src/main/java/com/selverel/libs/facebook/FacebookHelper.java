/*
 * Coordinates Facebook SDK sessions for the app: login, read and publish permission requests on
 * demand, picking a friend's photo through two chained picker activities, fetching a user's photos
 * and posting an image. One shared instance is the StatusCallback for the session and permission
 * requests opened here, and call() turns state changes into success or failure. That runs queued
 * Runnables and informs OnGoalStatusListeners. Callers record the overall aim in mainGoal and the
 * step under way in curGoal, and success is announced only when the two match. Permission flows
 * queue a retry in onTokenUpdated before asking, so the retry runs on the main looper once the
 * token changes.
 */
package com.selverel.libs.facebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.AppEventsLogger;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.selverel.libs.RequestCodes;
import com.selverel.libs.utils.ThreadUtils;
import com.selverel.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class FacebookHelper implements Session.StatusCallback {

	final static String TAG = FacebookHelper.class.getSimpleName();

	static FacebookHelper helper;

	/**
	 * Bound to the main looper, so every Runnable given to postSoon runs later on the UI thread,
	 * never inside the call() that posted it.
	 */
	Handler handler = new Handler(Looper.getMainLooper());

	public enum StatusEnum {
		failed, success
	};

	public static enum GoalsEnum {
		login, getPicture, getPermissions, uploadPicture, getAllUserPhotos
	};

	/**
	 * Request codes for the friend and photo picker activities; onActivityResult chains the two
	 * screens by matching on them.
	 */
	public static int REQUEST_FRIEND_PICKER = RequestCodes
			.nextCode(FacebookHelper.class, 1);
	public static int REQUEST_PHOTO_PICKER = RequestCodes
			.nextCode(FacebookHelper.class, 2);

	/**
	 * mainGoal is the result the caller finally wants, curGoal the step now in progress (for
	 * example getPermissions before getPicture); postSuccess reports success only when they are
	 * equal, and postFail and onActivityResult also branch on them.
	 */
	static GoalsEnum mainGoal;
	static GoalsEnum curGoal;

	/**
	 * Runnables waiting for the session to open and for a token update; each list is replaced by a
	 * fresh one before its entries run, so an entry runs once and anything queued while they run
	 * waits for the next change.
	 */
	ArrayList<Runnable> onStatusOpened = new ArrayList<Runnable>();
	ArrayList<Runnable> onTokenUpdated = new ArrayList<Runnable>();

	ArrayList<OnGoalStatusListener> goalListeners = new ArrayList<FacebookHelper.OnGoalStatusListener>();

	/**
	 * Guards the two queues and goal reporting across call() and the runnables it posts, which
	 * take it again when they run on the main looper.
	 */
	ReentrantLock lock = new ReentrantLock();

	/**
	 * Last state seen by call(); OPENED_TOKEN_UPDATED is stored as OPENED so that a later plain
	 * OPENED is recognised as a repeat.
	 */
	SessionState prevState = SessionState.CLOSED;

	static {
		// Runs when the class loads, so helper already exists when getShared or any static entry
		// point uses it.
		init();
	}

	/**
	 * Creates the shared instance once, and calls ThreadUtils.assertOnUIThread before doing so.
	 */
	static void init() {
		if (helper == null) {
			ThreadUtils.assertOnUIThread();
			helper = new FacebookHelper();
		}
	}

	public static FacebookHelper getShared() {
		return helper;
	}

	/**
	 * Permissions used by the newer flows, checked through isGranted and requested by their name
	 * field.
	 */
	static final FBPermission USER_PHOTOS = new FBPermission("user_photos");
	static final FBPermission PUBLISH_ACTIONS = new FBPermission(
			"publish_actions");

	/**
	 * Returns false and adds nothing when an equal listener is already registered, so that
	 * listener is called once per status change.
	 */
	public boolean addOnGoalStatusListener(OnGoalStatusListener listener) {
		boolean added = false;
		if (!goalListeners.contains(listener)) {
			goalListeners.add(listener);
			added = true;
		}

		return added;
	}

	public boolean removeOnGoalStatusListener(OnGoalStatusListener listener) {
		return goalListeners.remove(listener);
	};

	public interface OnGoalStatusListener {
		public void onGoalStatusChanged(GoalsEnum aGoal, StatusEnum status);
	};

	public void goalStatusChanged(GoalsEnum aGoal, StatusEnum status) {
		// listeners may remove themselves while being called
		for (OnGoalStatusListener listener : new ArrayList<OnGoalStatusListener>(goalListeners)) {
			listener.onGoalStatusChanged(aGoal, status);
		}
	}

	public static Session.StatusCallback getStatusCallback() {
		return helper;
	}

	/**
	 * Appends obj unless an equal Runnable is already present; each new anonymous Runnable is a
	 * distinct object, so it is always added.
	 */
	public static void addToList(List<Runnable> list, Runnable obj) {
		if (!list.contains(obj))
			list.add(obj);
	}

	public void addStatusOpened(Runnable run) {
		addToList(onStatusOpened, run);
	}

	public void addTokenUpdated(Runnable run) {
		addToList(onTokenUpdated, run);
	}

	// opens the active session only if there is none or it is closed
	public static void login(Activity act, Session.StatusCallback callback,
			Session.OpenRequest request) {
		Session session = Session.getActiveSession();
		// A session that exists and is not closed is left untouched, and the callback is not
		// registered on it.
		if (session == null || session.isClosed()) {
			curGoal = GoalsEnum.login;

			// With a request, the callback is attached to the request so its permissions are asked
			// at open; otherwise openActiveSession gets the callback alone.
			if (request != null) {
				request.setCallback(callback);
				Session.openActiveSession(act, true, request);

			} else {
				Session.openActiveSession(act, true, callback);
			}
		}
	}

	public static boolean isSessionOpen() {
		Session session = Session.getActiveSession();

		// False both when there is no active session and when one exists but is not open yet.
		return session != null && session.isOpened();
	}

	@Deprecated
	@SuppressWarnings("deprecation")
	public static void getPictureOld(
			final Activity activity
	) {
		Log.d(TAG, "getPictureOld called");
		mainGoal = GoalsEnum.getPicture;

		// The picker needs both permissions; if either is missing, both are requested again.
		boolean hasUserPhotos = isPermissionAcquired("user_photos");
		boolean hasFriendPhotos = isPermissionAcquired("friends_photos");

		if (hasUserPhotos && hasFriendPhotos) {

			Log.d(TAG, "starting friends activity");
			curGoal = GoalsEnum.getPicture;

			Intent intent = new Intent(activity, FriendPickerActivity.class);

			intent.putExtra("com.facebook.widget.FriendPickerFragment.UserId", (String) null);
			intent.putExtra("com.facebook.widget.FriendPickerFragment.MultiSelect", false);
			intent.putExtra("com.facebook.widget.PickerFragment.ShowTitleBar",
					false);
			activity.startActivityForResult(intent, REQUEST_FRIEND_PICKER);

		} else {

			Log.d(TAG,
					"asking permissions for user_photos and friends_photos");
			curGoal = GoalsEnum.getPermissions;

			// Queued before the request so it runs on the next token update: it re-enters this
			// method, which then opens the picker, or it shows an error dialog if a permission is
			// still missing.
			helper.addTokenUpdated(new Runnable() {
				@Override
				public void run() {
					boolean hasUserPhotos = isPermissionAcquired("user_photos");
					boolean hasFriendPhotos = isPermissionAcquired("friends_photos");
					if (hasUserPhotos && hasFriendPhotos)
						getPictureOld(activity);
					else
						DialogUtils
								.showOk(
										activity,
										R.string.dialogok_facebook_error_title,
										R.string.dialogok_facebook_photo_permission_fail);

				}
			});

			List<String> permisions = new ArrayList<String>();

			permisions.add("user_photos");
			permisions.add("friends_photos");

			// An existing session gets a read-permission request; without one, a new session is
			// opened asking for both permissions. Either way helper is the callback.
			if (Session.getActiveSession() != null) {
				Log.d(TAG, "found active session");
				Session.NewPermissionsRequest newPerms = new Session.NewPermissionsRequest(activity, permisions);
				newPerms.setCallback(helper);
				Session.getActiveSession().requestNewReadPermissions(newPerms);
			} else {
				Log.d(TAG,
						"no active session - going to open with user_photos and friends_photos permission");
				Session.OpenRequest request = new Session.OpenRequest(activity);
				request.setPermissions(permisions);
				request.setCallback(helper);
				login(activity, helper, request);
			}
		}
	}

	/**
	 * Returns true at once when user_photos is granted. Otherwise it queues onSuccess for the next
	 * token update, where it runs only if the permission was granted (else an error dialog). It
	 * then starts the request and returns false, so the caller must stop and rely on onSuccess.
	 */
	public static boolean ensureHasUserPhotoPermission(final Activity activity,
			final Runnable onSuccess) {

		boolean hasUserPhotos = USER_PHOTOS
				.isGranted();
		if (hasUserPhotos)
			return true;

		Log.d(TAG, "asking permissions for " + USER_PHOTOS.name);
		curGoal = GoalsEnum.getPermissions;
		helper.addTokenUpdated(new Runnable() {
			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				if (USER_PHOTOS.isGranted())
					onSuccess.run();
				else
					DialogUtils
							.showOk(
									activity,
									R.string.dialogok_facebook_error_title,
									R.string.dialogok_facebook_photo_permission_fail);

			}
		});

		List<String> permisions = new ArrayList<String>();

		permisions.add(USER_PHOTOS.name);

		if (Session.getActiveSession() != null) {
			Log.d(TAG, "found active session");
			Session.NewPermissionsRequest newPerms = new Session.NewPermissionsRequest(activity, permisions);
			newPerms.setCallback(helper);
			Session.getActiveSession().requestNewReadPermissions(newPerms);
		} else {
			Log.d(TAG, "no active session - going to login with "
					+ USER_PHOTOS.name + " permission");
			Session.OpenRequest request = new Session.OpenRequest(activity);
			request.setPermissions(permisions);
			request.setCallback(helper);
			login(activity, helper, request);
		}

		return false;
	}

	/**
	 * Example: without user_photos, the first call registers the listener and returns at
	 * ensureHasUserPhotoPermission. After the grant, iterRun calls this method again, the check
	 * passes and GetPhotosTask runs.
	 */
	public static void getAllUserPhotos(
			final Activity activity, final String userid,
			final GotUserPhotos callBack
	) {
		Log.d(TAG, "getPicture called");
		mainGoal = GoalsEnum.getAllUserPhotos;
		getShared().addOnGoalStatusListener(new OnGoalStatusListener() {
			@Override
			public void onGoalStatusChanged(GoalsEnum aGoal, StatusEnum status) {
				Log.d(TAG, "goal = " + aGoal);
				Log.d(TAG, "status = " + status);
				// Any failed goal ends the wait with a null list; a status for getAllUserPhotos
				// itself also removes the listener.
				if (status == StatusEnum.failed) {
					callBack.onGotUserPhotos(null);
					getShared().removeOnGoalStatusListener(this);
				}

				if (aGoal.equals(GoalsEnum.getAllUserPhotos)) {
					getShared().removeOnGoalStatusListener(this);
				}
			}
		});
		// retried once the permission has been granted
		final Runnable iterRun = new Runnable() {
			@Override
			public void run() {
				getAllUserPhotos(
						activity, userid, callBack
				);
			}
		};
		if (!ensureHasUserPhotoPermission(activity, iterRun))
			return;

		// curGoal now equals mainGoal, so a success reported later by postSuccess is announced for
		// getAllUserPhotos.
		curGoal = GoalsEnum.getAllUserPhotos;

		Log.d(TAG, "starting GetPhotosTask");
		final GetPhotosTask task = new GetPhotosTask(activity, userid
				);
		task.onDone = new Runnable() {
			@Override
			public void run() {
				// Results arrive through onDone rather than a return value; the raw List cast
				// passes task.getSubed() to the callback as its photo list.
				callBack.onGotUserPhotos((List) task.getSubed());
			}
		};
		task.execute();

	}

	/**
	 * Matches names case-insensitively against the open session's granted list; with no open
	 * session, every permission counts as missing.
	 */
	public static boolean isPermissionAcquired(String permission) {

		if (isSessionOpen()) {
			Session session = Session.getActiveSession();
			List<String> permissions = session.getPermissions();

			for (String perm : permissions) {

				if (perm.equalsIgnoreCase(permission)) {
					return true;
				}
			}
		}

		return false;
	}

	public static void uploadPhoto(final Activity activity,
			final Bitmap photo) {
		// Both goals are set up front; FBTask receives the posting Runnable together with
		// PUBLISH_ACTIONS.
		mainGoal = GoalsEnum.uploadPicture;
		curGoal = GoalsEnum.uploadPicture;
		Runnable task = new Runnable() {
			@Override
			public void run() {
				final PostImageTask task = new PostImageTask(photo, activity,
						null);
				task.execute((Void[]) null);
			}
		};
		new FBTask(activity, task, PUBLISH_ACTIONS).run();
	}

	/**
	 * The friend chosen in FriendPickerActivity is handled in onActivityResult, which goes on to
	 * PhotoPickerActivity.
	 */
	public static void getPicture(final Activity activity) {
		mainGoal = GoalsEnum.getPicture;
		curGoal = GoalsEnum.getPicture;
		Runnable task = new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(activity, FriendPickerActivity.class);
	
				intent.putExtra("com.facebook.widget.FriendPickerFragment.UserId",
						(String) null);
				intent.putExtra("com.facebook.widget.FriendPickerFragment.MultiSelect",
						false);
				intent.putExtra("com.facebook.widget.PickerFragment.ShowTitleBar",
						false);
				activity.startActivityForResult(intent, REQUEST_FRIEND_PICKER);
			}
		};
		new FBTask(activity,task, USER_PHOTOS).run();
	}

	@Deprecated
	static public void uploadPhotoOld(final Activity activity,
			final Bitmap photo) {
		// Delegates with a null caption.
		uploadPhotoOld(activity, photo, null);
	}

	/**
	 * Post a photo in the current Session's Facebook wall.
	 * 
	 * @param activity
	 *            A valid Activity.
	 * @param photo
	 *            A Bitmap to be posted.
	 * @param caption
	 *            A caption (optional).
	 */
	@Deprecated
	static public void uploadPhotoOld(final Activity activity,
			final Bitmap photo,
			final String caption
	) {
		Log.d(TAG, "uploadPhoto(..)");

		mainGoal = GoalsEnum.uploadPicture;

		boolean hasPublishStream = isPermissionAcquired("publish_stream");
		if (!hasPublishStream) {

			Log.d(TAG, "asking permissions for publish_stream");

			curGoal = GoalsEnum.getPermissions;
			helper.addTokenUpdated(new Runnable() {
				@Override
				public void run() {
					uploadPhotoOld(activity, photo, caption);

				}
			});

			List<String> permisions = new ArrayList<String>();

			// With a session, publish_stream is requested as a publish permission. Without one,
			// the session is opened asking only basic_info; after that succeeds, the queued retry
			// calls this method again, now finds a session, and asks for publish_stream.
			if (Session.getActiveSession() != null) {
				Log.d(TAG, "found active session");
				permisions.add("publish_stream");
				Session.NewPermissionsRequest newPerms = new Session.NewPermissionsRequest(activity, permisions);
				newPerms.setCallback(helper);
				Session.getActiveSession().requestNewPublishPermissions(newPerms);
			} else {
				Log.d(TAG,
						"no active session - going to open with public_stream permission");

				permisions.add("basic_info");
				Session.OpenRequest request = new Session.OpenRequest(activity);
				request.setPermissions(permisions);
				request.setCallback(helper);
				login(activity, helper, request);
			}

		} else {
			curGoal = GoalsEnum.uploadPicture;
			PostImageTask task = new PostImageTask(photo, activity, caption
					);

			task.execute((Void[]) null);

		}

	}

	/**
	 * Post a photo in the current Session's Facebook wall.
	 * 
	 * @param activity
	 *            A valid Activity.
	 * @param photo
	 *            A Bitmap to be posted.
	 * @param caption
	 *            A caption (optional).
	 */
	@Deprecated
	static public void uploadPhoto(final Activity activity,
			final Bitmap photo,
			final String caption
	) {
		Log.d(TAG, "uploadPhoto called");
		mainGoal = GoalsEnum.uploadPicture;

		boolean hasPublishStream = PUBLISH_ACTIONS
				.isGranted()
		;
		// Same flow as uploadPhotoOld but with publish_actions. The queued retry re-enters only
		// when the permission was granted, otherwise it shows an error dialog. A missing session
		// is opened asking for publish_actions directly.
		if (!hasPublishStream) {

			Log.d(TAG, "asking permissions for " + PUBLISH_ACTIONS.name);

			curGoal = GoalsEnum.getPermissions;
			helper.addTokenUpdated(new Runnable() {
				@SuppressWarnings("deprecation")
				@Override
				public void run() {
					if(PUBLISH_ACTIONS.isGranted())
						uploadPhoto(activity, photo, caption);
					else {
						DialogUtils.showOk(activity, R.string.dialogok_facebook_error_title, R.string.dialogok_facebook_publish_permission_fail);
					}

				}
			});

			List<String> permisions = new ArrayList<String>();
			permisions.add(PUBLISH_ACTIONS.name);

			if (Session.getActiveSession() != null) {
				Log.d(TAG, "found active session");
				Session.NewPermissionsRequest newPerms = new Session.NewPermissionsRequest(activity, permisions);
				newPerms.setCallback(helper);
				Session.getActiveSession().requestNewPublishPermissions(newPerms);
			} else {
				Log.d(TAG,
						"no active session - going to login with "
								+ PUBLISH_ACTIONS.name + " permission");

				Session.OpenRequest request = new Session.OpenRequest(activity);
				request.setPermissions(permisions);
				request.setCallback(helper);
				login(activity, helper, request);
			}

		} else {
			curGoal = GoalsEnum.uploadPicture;
			PostImageTask task = new PostImageTask(photo, activity, caption
					);

			task.execute((Void[]) null);

		}

	}

	
	
	/**
	 * Forwards activity lifecycle to AppEventsLogger; callers invoke these from their own onResume
	 * and onPause.
	 */
	public static void onResume(Activity activity) {
		AppEventsLogger.activateApp(activity);
	}

	public static void onPause(Activity activity) {
		AppEventsLogger.deactivateApp(activity);
	}

	/**
	 * Lets the session consume the result first, then drives the picker chain. Returns false with
	 * no active session, when a login or permission step left the session closed, on a cancelled
	 * friend pick, and on a photo-picker result that is not a cancel.
	 */
	@SuppressWarnings("deprecation")
	public static boolean onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {

		boolean handled = false;

		if (Session.getActiveSession() != null) {
			handled = Session.getActiveSession().onActivityResult(activity,
					requestCode, resultCode, data);

			// A login or permission flow that ended with the session closed counts as unhandled,
			// even if the session consumed the result.
			if(((curGoal == GoalsEnum.login || curGoal == GoalsEnum.getPermissions) && Session.getActiveSession().isClosed())) {
				handled = false;
			}else if (!handled) {
				if (requestCode == REQUEST_FRIEND_PICKER) {
					if (resultCode == Activity.RESULT_CANCELED) {
						handled = false;
					} else {
						handled = true;

						// The picker passes the chosen user through its static userSelected field,
						// not through the result Intent; the user's id becomes the data Uri for
						// PhotoPickerActivity.
						GraphUser user = FriendPickerActivity.userSelected;
						String id = user.getId();
						Intent intent = new Intent(activity,
								PhotoPickerActivity.class);
						intent.setData(Uri.parse(id));

						activity.startActivityForResult(intent,
								REQUEST_PHOTO_PICKER);
					}
				} else if (requestCode == REQUEST_PHOTO_PICKER) {
					if (resultCode == Activity.RESULT_CANCELED) {
						// back from the photo picker: show the friend picker again
						getPicture(activity);
						
						handled = true;
					}
				}

			} 
		}

		return handled;
	}

	static public interface GotUserPhotos {
		public void onGotUserPhotos(List<FBPhoto> fbPhotos);
	}

	/**
	 * Runs entries by index in list order, then empties the list.
	 */
	static void runList(ArrayList<Runnable> list) {
		for (int i = 0; i < list.size(); i++) {
			list.get(i).run();
		}
		list.clear();
	}

	public FacebookHelper() {
	}

	public void postSoon(Runnable run) {
		handler.postDelayed(run, 1);
	}

	/**
	 * Takes the token-update queue and replaces it first, so retries it queues land in a fresh
	 * list. It runs the queue, then reports success only if mainGoal equals curGoal. Example:
	 * getPicture sets both to getPicture, so success fires; during a permission step curGoal is
	 * getPermissions, so only the queued retry runs.
	 */
	public void postSuccess() {
		postSoon(new Runnable() {

			@Override
			public void run() {
				lock.lock();
				ArrayList<Runnable> list = onTokenUpdated;
				onTokenUpdated = new ArrayList<Runnable>();
				runList(list);

				if (mainGoal.equals(curGoal)) {
					goalStatusChanged(mainGoal, StatusEnum.success);
				}
				lock.unlock();

			}
		});

	}

	public void postFail() {
		// Drops pending token-update runnables at once, so queued retries never run. Because &&
		// binds tighter than ||, failure is reported when curGoal is set and not login and
		// mainGoal is set, or whenever mainGoal is getAllUserPhotos. A failed plain login
		// therefore reports nothing unless mainGoal is getAllUserPhotos.
		onTokenUpdated.clear();
		postSoon(new Runnable() {

			@Override
			public void run() {
				lock.lock();
				if (curGoal != null
						&& !curGoal.equals(GoalsEnum.login) 
						&& mainGoal != null || (mainGoal != null && mainGoal.equals(GoalsEnum.getAllUserPhotos))) {
					goalStatusChanged(mainGoal, StatusEnum.failed);
				}
				lock.unlock();

			}
		});
	}

	@Override
	public void call(Session session, SessionState state, Exception exception) {

		// An exception is only logged; the state alone decides the outcome.
		if (exception != null) {
			Log.d(TAG, "call - Exception: ");
			exception.printStackTrace();
		}

		lock.lock();
		Log.d(TAG, "SessionState = " + state.toString());

		// A token update is always success. A plain OPENED is success on first opening, but an
		// OPENED right after OPENED (or after a token update, stored as OPENED) is a failed
		// request. Example: CLOSED, OPENING, OPENED succeeds; a later permission request that
		// returns OPENED instead of OPENED_TOKEN_UPDATED fails.
		if (state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
			postSuccess();
		} else if (state.equals(SessionState.OPENED)) {
			if (prevState.equals(SessionState.OPENED))
				postFail();
			else
				postSuccess();
		}

		// Every opened state, token updates included, drains onStatusOpened on the main looper.
		if (state.isOpened()) {
			postSoon(new Runnable() {

				@Override
				public void run() {
					lock.lock();
					ArrayList<Runnable> list = onStatusOpened;
					onStatusOpened = new ArrayList<Runnable>();
					runList(list);
					lock.unlock();

				}
			});
		}

		// A closed session drops both queues, clears the active session so that login opens a new
		// one, and reports failure.
		if (state.isClosed()) {
			onStatusOpened.clear();
			onTokenUpdated.clear();
			Session.setActiveSession(null);
			postFail();

		}

		lock.unlock();
		prevState = state;
		// a token update counts as an already opened session
		if (state.equals(SessionState.OPENED_TOKEN_UPDATED))
			prevState = SessionState.OPENED;
	}

}
