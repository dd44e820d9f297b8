/*
 * Static helpers send named events, optionally with a parameter bundle, to Firebase Analytics; any
 * exception thrown there is printed and not rethrown.
 */
package com.sydarex.emoji.keyboard.theme.utils;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class AnalyticsLogger {

    public static void logEventWithParams(Context context, String eventName, Bundle params) {
        try {
            FirebaseAnalytics.getInstance(context).logEvent(eventName, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logEvent(Context context, String eventName) {
        // Always sends the application context and null parameters, so no extra data is attached.
        logEventWithParams(context.getApplicationContext(), eventName, null);

    }
}
