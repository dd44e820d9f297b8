/*
 * Builds a notification from the builder that QuinoaContext creates, filling in the app icon, a
 * title and a text, and posts it through the system NotificationManager under the caller's id.
 * When silent is true, three extra builder fields are set before posting.
 */
package com.talvato.android.quinoa.lib.helpers;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.v;

import com.talvato.android.quinoa.lib.QuinoaContext;

/**
* Helper class to provide utility functions for Android Notifications.
*/
public class NotificationHelper {

    public static void showNotification(final QuinoaContext context,
                                     final int notificationId,
                                     final String title,
                                     final String text,
                                     final boolean silent) {

        v.d notificationBuilder = context.createNotificationBuilder();

        notificationBuilder.a(context.getApplicationInfo().icon);
        notificationBuilder.a(title);
        notificationBuilder.b(text);
        notificationBuilder.a();
        notificationBuilder.b(-1);
        // Only the silent path touches these fields; a non-silent call leaves them as
        // createNotificationBuilder set them.
        if (silent) {
            notificationBuilder.o = 0;
            notificationBuilder.p = 0;
            notificationBuilder.q = true;
        }
        notificationBuilder.j = 1;

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under an id that is already shown replaces that notification, so the caller's
        // notificationId decides whether notifications stack or overwrite each other.
        notificationManager.notify(notificationId, notificationBuilder.b());
    }
}
