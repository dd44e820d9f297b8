/*
 * Static helpers that ask the device: whether a network is connected, whether the ad-free audience
 * is stored in default shared preferences, whether a package is installed, and the preview padding
 * in pixels.
 */
package com.sydarex.emoji.keyboard.theme.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.sydarex.emoji.keyboard.theme.R;

public final class AppUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and having no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True for installs that InstallReferrerReceiver sorted into the appcross audience (10002):
     * the install came from a recommendation inside the keyboard app.
     */
    public static boolean isAdFree(Context context) {
        // 0 is returned when the key was never written, so an install with no stored audience is
        // not ad-free.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("com.install.referrer.audiences.type", 0) == 10002;
    }

    public static boolean isAppInstalled(Context context, String pkgName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that exception is turned into false.
            context.getPackageManager().getPackageInfo(pkgName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int getPreviewPadding(Resources resources) {
        return resources.getDimensionPixelSize(R.dimen.preview_padding);
    }
}
