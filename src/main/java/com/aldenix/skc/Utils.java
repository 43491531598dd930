/*
 * Holds a Context for two helpers: one opens this app's notification settings screen, the other
 * checks whether a service class is among the running services.
 */
package com.aldenix.skc;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.util.List;

public class Utils {

	Runnable runnable = null;
	Context context;
	
	public Utils (Context context) {
		
		this.context = context;
	}
	


	// Launch notification manager app info
	public void openNotificationsSettings() {
	    Intent intent = new Intent();
	    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
	    intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
	    context.startActivity(intent);
	}
	
	// Check whether a service with the given class name is running
	public boolean isServiceRunning(String className) {
	    final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    // Only the first 50 entries returned are examined, so a service beyond that count is
	    // reported as not running. From Android O the list holds only this app's own services, and
	    // the class name must match the full, package-qualified name exactly.
	    final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(50);

	    boolean isServiceFound = false;
	    for (int i = 0; i < services.size(); i++) {
	        if (services.get(i).service.getClassName().equals(className)) {
	        	isServiceFound = true;
	        }
	    }
	    
	    return isServiceFound;
	}

}
