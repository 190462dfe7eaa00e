/*
 * Runs a Runnable only once the user is logged in to Facebook and every permission it needs has
 * been granted. run() works out which permissions are still missing. If none are missing, it runs
 * the task at once. Otherwise it opens a new session or asks the open session for more
 * permissions, and registers a callback. On success the callback calls run() again, which checks
 * the next stage. On failure it reports a FailReason to the optional listener. Each pass asks for
 * one kind of permission only: read permissions first, then publish permissions on a later pass.
 */
package com.selverel.libs.facebook;

import android.app.Activity;
import android.util.Log;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.internal.Utility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FBTask {
	static final String TAG = FBTask.class.getSimpleName();
	
	public enum FailReason {
		LOGIN,
		READ_PERMISSION_MISSING,
		PUBLISH_PERMISSION_MISSING
	}
	
	public interface onTaskFailedListener {
		void onTaskFailed(FBTask task, FailReason reason);
	}
	
	/**
	 * Held weakly so a pending task does not keep the activity alive. If it has been collected,
	 * run() logs and returns without telling the listener.
	 */
	WeakReference<Activity> mActivityRef;
	Runnable mTaskRunnable;
    List<FBPermission> mRequiredReadPermissions;
    List<FBPermission> mRequiredPublishPermissions;
    onTaskFailedListener mOnTaskFailedListener;
	
	/**
	 * Permissions are sorted by their isPublish flag, because the SDK takes read and publish
	 * permissions in separate requests. Any number of either kind, including none, is accepted.
	 */
	public FBTask(Activity activity, Runnable task, FBPermission... permissions) {
		mTaskRunnable = task;
		mRequiredReadPermissions = new ArrayList<FBPermission>();
		mRequiredPublishPermissions = new ArrayList<FBPermission>();
		for (FBPermission p: permissions) {
			if (p.isPublish) {
				mRequiredPublishPermissions.add(p);			
			} else {
				mRequiredReadPermissions.add(p);
			}
		}
		mActivityRef = new WeakReference<Activity>(activity);
	}
	
	public void setOnTaskFailedListener(onTaskFailedListener l) {
		mOnTaskFailedListener = l;
	}
	
	/**
	 * The listener is optional. With none set, a failure shows only in the debug log.
	 */
	void onFail(FailReason reason) {
		if (mOnTaskFailedListener != null) {
			mOnTaskFailedListener.onTaskFailed(this, reason);
		}
	}
	
	/**
	 * Re-entrant: each success callback calls this again and rebuilds the missing lists from the
	 * current session. So a task needing one read and one publish permission asks for read first,
	 * then for publish on the next pass, and only then runs the task.
	 */
	public void run() {
		Activity activity = mActivityRef.get();
		
		if (activity == null) {
			Log.w(TAG, "Lost activity. Aborting task.");
			return;
		}
		
		// Stages:
		// LOGIN -> ASK READ -> ASK PUBLISH -> TASK
		
		final List<String> readPermissions = new ArrayList<String>();
		final List<String> publishPermissions = new ArrayList<String>();
		
		// Stage 0: build lists of permissions not yet granted
		for (FBPermission p: mRequiredReadPermissions) {
			if (!p.isGranted()) {
				readPermissions.add(p.name);
			}
		}
	
		for (FBPermission p: mRequiredPublishPermissions) {
			if (!p.isGranted()) {
				publishPermissions.add(p.name);
			}
		}
		
		// Got everything, run the task!
		if (readPermissions.size() <= 0 && publishPermissions.size() <= 0) {
			Log.d(TAG, "Got all permissions. Going to run the task."); 
			mTaskRunnable.run();
			return;
		}
		
		Session session = Session.getActiveSession();	
		
		// Without a usable session, a new one is built with the application id taken from the
		// activity's metadata. It is made active so that FBPermission.isGranted checks this
		// session.
		if (session == null || !session.isOpened() || session.isClosed()) {
			session = new Session.Builder(activity)
					.setApplicationId(Utility.getMetadataApplicationId(activity))
					.build();
			Session.setActiveSession(session);

			// Stage 1: login
			if (readPermissions.size() > 0) {
				Session.OpenRequest request = new Session.OpenRequest(activity);
				request.setPermissions(readPermissions);									
				request.setCallback(new Session.StatusCallback() {				
					@Override
					public void call(Session session, SessionState state, Exception exception) {
						// The callback can fire for intermediate states. Those that are neither an
						// error nor opened are ignored, and the callback stays registered for the
						// next state change.
						if (exception != null) {	
							onFail(FailReason.LOGIN);
														
							Log.d(TAG, "Failed to login");
							session.removeCallback(this);
						} else if (session.isOpened()) {											 
							// Stage 2: read permissions granted
							if (FBPermission.isAllGranted(readPermissions)) {
								// run() comes before removeCallback, so the next pass may register
								// its own callback on the same session while this one is still
								// attached.
								run();
								session.removeCallback(this);
							} else {
								onFail(FailReason.READ_PERMISSION_MISSING);
								
								Log.d(TAG, "Logged in but failed to acquire read permission (we shouldn't reach here)");															
								session.removeCallback(this);																
							}					        			        
						}
					}
				});
				Log.d(TAG, "Going to login and ask for read permissions.");
				session.openForRead(request);

			} else {
				// Reached only when every read permission is already granted, so the login can ask
				// for publish permissions directly.
				Session.OpenRequest request = new Session.OpenRequest(activity);
				request.setPermissions(publishPermissions);									
				request.setCallback(new Session.StatusCallback() {				
					@Override
					public void call(Session session, SessionState state, Exception exception) {
						if (exception != null) {
							onFail(FailReason.LOGIN);
														
							Log.d(TAG, "Failed to login");
							session.removeCallback(this);
			        	} else if (session.isOpened()) {											 			        		
							// Stage 2: publish permissions granted
							if (FBPermission.isAllGranted(publishPermissions)) {
								run();
								session.removeCallback(this);
							} else {
								onFail(FailReason.PUBLISH_PERMISSION_MISSING);
								
								Log.d(TAG, "Logged in but failed to acquire publish permission (we shouldn't reach here)");															
								session.removeCallback(this);																
							}					        			        
			        	}
					}
				});
				Log.d(TAG, "Going to login and ask for publish permissions.");
				session.openForPublish(request);
			}
			
		} else {	
			// Stage 1: read permission
			if (readPermissions.size() > 0) {
				Session.NewPermissionsRequest newPermissionsRequest = 
						new Session.NewPermissionsRequest(activity, readPermissions);
			    newPermissionsRequest.setCallback(new Session.StatusCallback() {				
			        @Override
			        public void call(Session session, SessionState state, Exception exception) {
			        	// Stage 2: read permission granted
			        	if (FBPermission.isAllGranted(readPermissions)) {
			        		run();
			        		session.removeCallback(this);
			        	} else {		
			        		onFail(FailReason.READ_PERMISSION_MISSING);
			        		
			        		Log.d(TAG, "Failed to acquire read permission");
			        		session.removeCallback(this);
			        	}
			        			        
			        }
				});		        	        	    
				Log.d(TAG, "Going to ask for read permissions.");
				session.requestNewReadPermissions(newPermissionsRequest);
			} 
			// Stage 1b: publish permission
			else if (publishPermissions.size() > 0) {
				Session.NewPermissionsRequest newPermissionsRequest = 
						new Session.NewPermissionsRequest(activity, publishPermissions);
			    newPermissionsRequest.setCallback(new Session.StatusCallback() {				
			        @Override
			        public void call(Session session, SessionState state, Exception exception) {
			        	// Stage 2: publish permission granted
			        	if (FBPermission.isAllGranted(publishPermissions)) {
			        		run();	
			        		session.removeCallback(this);
			        	} else {
			        		onFail(FailReason.PUBLISH_PERMISSION_MISSING);
			        		
			        		Log.d(TAG, "Failed to acquire publish permission");
			        		session.removeCallback(this);
			        	}		        			        
			        }
				});
				Log.d(TAG, "Going to ask for publish permissions.");
				session.requestNewPublishPermissions(newPermissionsRequest);		    
			}
		}
	}
}
