/*
 * Wraps one permission name, classifies it as read or publish through the Facebook SDK when it is
 * built, and checks grants against the active session's permission list.
 */
package com.selverel.libs.facebook;

import android.text.TextUtils;

import com.facebook.Session;

import java.util.List;

public class FBPermission {

	public final String name;
	public final boolean isPublish;
	
	public FBPermission(String permission) {
		if (TextUtils.isEmpty(permission)) {
			throw new IllegalArgumentException("Permission name must not be null or empty");			
		}
		
		name = permission;
		// Computed once here, so FBTask can split its permissions without asking the SDK again.
		isPublish = Session.isPublishPermission(permission);
	}
	
	public boolean isGranted() {
		return isGranted(name);
	}
	
	/**
	 * Matching ignores case, and it returns false unless FacebookHelper reports an open session.
	 */
	public static boolean isGranted(String p) {
		if (FacebookHelper.isSessionOpen()) {
			Session session = Session.getActiveSession();
			List<String> permissions = session.getPermissions();
			for (String permission: permissions) {
				if (permission.equalsIgnoreCase(p)) {
					return true;
				}					
			}	
		}
		return false;
	}
	
	/**
	 * Checks every entry even after a miss, and returns true for an empty list.
	 */
	public static boolean isAllGranted(List<String> permissions) {
		boolean isAllGranted = true;
		for (String p: permissions) {
			// XXX Maybe we should break out of this loop as soon as 
			// a permission is missing?
			if (!isGranted(p)) {
				isAllGranted = false;
			}
		}
		return isAllGranted;
	}
	
}
