/*
 * Answers yes/no permission questions for the app through static calls that each take a Context.
 * Runtime permissions go through PermissionChecker against the application context and are
 * compared with PERMISSION_GRANTED. Do Not Disturb access, writing system settings and
 * notification-listener access are not runtime grants, so they are read from NotificationManager,
 * Settings.System and a Settings.Secure string instead.
 */
package com.aldenix.skc;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.content.PermissionChecker;

public class PermissionsHelper {


    /**
     * Generic form of the checks below: the named storage helpers repeat it with a fixed
     * permission, and the media-control and phone-state helpers delegate here.
     */
    public static boolean hasPermission(Context context, String permission) {
        int res = PermissionChecker.checkCallingOrSelfPermission(context.getApplicationContext(), permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean checkReadStoragePermission(Context context) {
        int res = PermissionChecker.checkCallingOrSelfPermission(context.getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean checkWriteStoragePermission(Context context) {
        int res = PermissionChecker.checkCallingOrSelfPermission(context.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Returns true only when both coarse and fine location are granted; if one is granted and the
     * other denied, the result is false.
     */
    public static boolean checkAccessLocationPermission(Context context) {
        boolean access_location = false;
        int res = PermissionChecker.checkCallingOrSelfPermission(context.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        access_location = (res == PackageManager.PERMISSION_GRANTED);
        res = PermissionChecker.checkCallingOrSelfPermission(context.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        access_location = access_location && (res == PackageManager.PERMISSION_GRANTED);
        return access_location;
    }

    /**
     * Needs API 23; reports whether the user granted notification-policy access in system
     * settings.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static boolean checkDoNotDisturbPermission(Context context) {
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return mNotificationManager.isNotificationPolicyAccessGranted();
    }

    // Method to check(return True/False) if the Settings.System.canWrite permission is granted to your app
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static boolean checkWriteSettingsPermission(Context context) {
        return Settings.System.canWrite(context);
    }

    public static boolean hasMediaContentControlPerm(Context c) {
        return hasPermission(c, Manifest.permission.MEDIA_CONTENT_CONTROL);
    }
    public static boolean hasModifyPhoneStatePerm(Context c) {
        return hasPermission(c, Manifest.permission.MODIFY_PHONE_STATE);
    }

    /**
     * The secure setting holds the enabled listener components as a single string. A null value
     * yields false; otherwise the package name is searched for in it as a substring.
     */
    public static boolean hasNotificationAccessPermission(Context context) {
        String listeners =
                Settings.Secure.getString(context.getContentResolver(),
                        "enabled_notification_listeners");
        return (listeners != null) && listeners.contains(context.getPackageName());
    }
}
