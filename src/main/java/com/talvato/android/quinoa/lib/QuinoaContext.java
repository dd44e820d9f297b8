/*
 * Wraps an Android Context and forwards calls to it: system-service lookups, PendingIntent and
 * Intent construction, receiver registration, shared preferences, package details and the SDK's
 * file paths. PendingIntents built here use request code 0 unless an id is given, so repeated
 * calls for the same class yield matching PendingIntents that the scheduler can later cancel.
 * Package lookups fall back to empty or -1 values instead of throwing. Equality and hashing follow
 * the wrapped context.
 */
package com.talvato.android.quinoa.lib;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.support.v4.app.v;

import com.google.android.gms.common.api.c;
import com.google.android.gms.gcm.a_2;
import com.talvato.android.quinoa.lib.components.SensorHelper;
import com.talvato.android.quinoa.lib.events.EventType;

import java.io.File;

/**
 * Wrapper for classes that need access to things that
 * are actually coming from Context.
 */
public class QuinoaContext {
    private static final Tracer TRACER = new Tracer(QuinoaContext.class.getSimpleName());

    /**
     * Null when built through the protected constructor. The forwarding methods then throw
     * NullPointerException, while equals and hashCode handle null.
     */
    private Context mContext;

    protected QuinoaContext() {
    }

    public QuinoaContext(Context context) {
        mContext = context;
    }

    public LocationManager getLocationManager() {
        return (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public AlarmManager getAlarmManager() {
        return (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    }

    public PendingIntent createPendingIntent(Class serviceToStart) {
        Intent intent = createIntent(serviceToStart);
        // FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent and replaces its extras
        // with the new intent's.
        return PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public PendingIntent createPendingIntent(Intent intent, int id) {
        // The id is the request code, so different ids give separate PendingIntents for equal
        // intents.
        return PendingIntent.getService(mContext, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public PendingIntent createBroadcastPendingIntent(Intent intent, int flags) {
        // Flags pass through unchanged; with FLAG_NO_CREATE the result is null when no matching
        // PendingIntent exists.
        return PendingIntent.getBroadcast(mContext, 0, intent, flags);
    }

    public PendingIntent createBroadcastPendingIntent(Intent intent) {
        return createBroadcastPendingIntent(intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public PendingIntent createBroadcastPendingIntent(Class serviceToStart) {
        Intent intent = createIntent(serviceToStart);
        return createBroadcastPendingIntent(intent);
    }

    public Intent createIntent(Class serviceToStart) {
        return new Intent(mContext, serviceToStart);
    }

    public WifiManager getWifiManager() {
        return (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
    }

    public String getAppId() {
        // The package name comes from the application info.
        return getApplicationInfo().packageName;
    }

    public PackageInfo getPackageInfo() {
        PackageInfo packageInfo = null;
        try {
            // Flags 0 request no extra data; a missing package is traced and null is returned.
            packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            TRACER.trace("Error while getting PackageInfo");
        }
        return packageInfo;
    }

    public String getAppVersion() {
        PackageInfo packageInfo = getPackageInfo();
        // Empty string when package info could not be read.
        return packageInfo != null ? packageInfo.versionName : "";
    }

    public int getAppVersionCode() {
        PackageInfo packageInfo = getPackageInfo();
        // -1 marks the version code as unavailable.
        return packageInfo != null ? packageInfo.versionCode : -1;
    }

    public ConnectivityManager getConnectivityManager() {
        ConnectivityManager connectivityManager = null;
        try {
            // Any exception during the lookup is traced and swallowed, so callers may receive
            // null.
            connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Exception e) {
            TRACER.trace("Error retrieving Wifi status");
        }
        return connectivityManager;
    }

    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        return mContext.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        mContext.unregisterReceiver(receiver);
    }

    public SharedPreferences getSharedPreferences(String preferencesName) {

        // MODE_MULTI_PROCESS asks the platform to reload the file when another process has changed
        // it.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(preferencesName, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);

        return sharedPreferences;
    }

    public c.a_2 createGoogleApiClientBuilder() {
        return new c.a_2(mContext);
    }

    public void startService(Intent intent) {
        mContext.startService(intent);
    }

    public void stopService(Intent intent) {
        mContext.stopService(intent);
    }

    public void sendBroadcast(Intent intent) {
        mContext.sendBroadcast(intent);
    }

    public String getFilesDirectoryPath() {
        // The trailing slash lets getEventDirectory append the event type's local directory
        // directly.
        return mContext.getFilesDir().getAbsolutePath() + "/sense360/";
    }

    public File getEventDirectory(EventType eventType) {
        return new File(getFilesDirectoryPath() + eventType.getLocalDirectory());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof QuinoaContext)) {
            return false;
        }

        QuinoaContext that = (QuinoaContext) o;

        // Two wrappers are equal when their contexts are equal, or when both contexts are null.
        return !(mContext != null ? !mContext.equals(that.mContext) : that.mContext != null);

    }

    @Override
    public int hashCode() {
        // Returns 0 for a null context, consistent with equals.
        return mContext != null ? mContext.hashCode() : 0;
    }

    public Object getSystemService(String name) {
        return mContext.getSystemService(name);
    }

    public SensorHelper getSensorHelper() {
        // A new helper is created on each call, bound to this wrapper.
        return new SensorHelper(this);
    }

    public v.d createNotificationBuilder() {
        return new v.d(mContext);
    }

    public a_2 getGcmNetworkManager() {
        return a_2.a(mContext);
    }

    public Resources getResources() {
        return mContext.getResources();
    }

    public ApplicationInfo getApplicationInfo() {
        return mContext.getApplicationInfo();
    }

    public Context getContext() {
        return mContext;
    }
}
