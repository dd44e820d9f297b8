package com.sydarex.emoji.keyboard.theme.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public final class MarketUtils {
    private static final String TAG = MarketUtils.class.getSimpleName();

    /**
     * Opens a market uri in a new task; with no app that can open it the failure is only logged.
     */
    public static void openMarket(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Needed when context is not an Activity, such as the application context. The tests
        // expect exactly this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "No app opens " + uri);
        }
    }
}
