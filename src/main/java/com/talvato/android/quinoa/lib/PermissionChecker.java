/*
 * Answers whether permissions the SDK uses are granted to the app. Each check maps one permission
 * string to a ContextCompat lookup, and the write-storage check runs only in debug mode.
 */
package com.talvato.android.quinoa.lib;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Utility class for verifying if various dangerous permissions have been granted
 */
public class PermissionChecker {
    /**
     * A Play services permission absent from Manifest.permission, so its string is kept here.
     */
    static final String ACTIVITY_RECOGNITION_PERMISSION = "com.google.android.gms.permission.ACTIVITY_RECOGNITION";

    private final boolean mIsDebugMode;

    public PermissionChecker(boolean isDebugMode) {
        mIsDebugMode = isDebugMode;
    }

    public boolean isLocationGranted(Context context) {
        return isPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public boolean isAccessWifiStateGranted(Context context) {
        return isPermissionGranted(context, Manifest.permission.ACCESS_WIFI_STATE);
    }

    public boolean isChangeWifiStateGranted(Context context) {
        return isPermissionGranted(context, Manifest.permission.CHANGE_WIFI_STATE);
    }

    public boolean isActivityRecognitionGranted(Context context) {
        return isPermissionGranted(context, ACTIVITY_RECOGNITION_PERMISSION);
    }

    protected boolean isWriteExternalStorageGranted(Context context) {
        // Outside debug mode this returns true without checking.
        return !mIsDebugMode || isPermissionGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private boolean isPermissionGranted(Context context, String permission) {
        int granted = ContextCompat.checkSelfPermission(context, permission);
        // Any result other than PERMISSION_GRANTED, such as PERMISSION_DENIED, gives false.
        return (granted == PackageManager.PERMISSION_GRANTED);
    }
}
