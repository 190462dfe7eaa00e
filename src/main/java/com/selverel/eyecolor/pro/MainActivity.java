/*
 * Pro main activity: it reports itself as premium and can detect the free package and offer to
 * uninstall it.
 */
package com.selverel.eyecolor.pro;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

public class MainActivity extends com.selverel.eyecolor.MainActivity {
	
	final static String FREE_PACKAGE_NAME = "com.selverel.eyecolor";
	public boolean isFreeInstalled() {
	    PackageInfo info = null;
	    try{
	        // getPackageInfo throws NameNotFoundException when the package is absent, which leaves
	        // info null and the method returns false.
	        info = this.getPackageManager().getPackageInfo(FREE_PACKAGE_NAME, 0);
	    }catch(PackageManager.NameNotFoundException e){}
	    if (info != null) {
	        return true;
	    } else {
	        return false;
	    }
	}
	
	public void deleteFreeApp() {     
	    // ACTION_DELETE with a package: URI opens the system uninstall prompt, where the user must
	    // still confirm.
	    Intent intent = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", FREE_PACKAGE_NAME, null));
	    startActivity(intent);                            
	}
	
	@Override
	public boolean isPremium() {
		return true;
	}
}
