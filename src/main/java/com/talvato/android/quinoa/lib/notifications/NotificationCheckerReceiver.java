/*
 * Receiver that checks for a stored notification and, if it passes QuinoaNotificationValidator,
 * shows it, broadcasts a NOTIFICATION_SENT action and records a sent event that is also scheduled
 * for upload. The shown notification routes a tap to ClickNotificationReceiver with the
 * notification id and survey URL, and routes a dismissal to CancelNotificationReceiver with the id
 * alone. Those receivers sit downstream of this one, reading the extras under the key names
 * defined here.
 */
package com.talvato.android.quinoa.lib.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.v;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.Tracer;

/**
 * Checker for available notifications.
 */
public class NotificationCheckerReceiver extends BaseNotificationReceiver {

    /**
     * Extra keys read by the click and cancel receivers from the intents built in
     * showNotification.
     */
    public final static String EXTRA_SURVEY_URL = "extra_survey_url";
    public final static String EXTRA_NOTIFICATION_ID = "extra_notification_id";

    private final static Tracer TRACER = new Tracer("NotificationCheckerReceiver");
    /**
     * A fixed id, so each notification posted here replaces the previous one instead of stacking.
     */
    private final static int NOTIFICATION_ID = 999;

    public NotificationCheckerReceiver() {
        super("NotificationCheckerReceiver");
    }

    @Override
    public void receive(final Context context, Intent intent) {
        TRACER.trace("Checking for notification");

        QuinoaContext quinoaContext = new QuinoaContext(context);
        QuinoaNotificationManager notificationManager = new QuinoaNotificationManager(quinoaContext);
        QuinoaNotification notification = notificationManager.loadNotification();

        QuinoaNotificationValidator quinoaValidator = new QuinoaNotificationValidator(notification);
        // The check time is saved before validation, so it is updated even when nothing is shown.
        notificationManager.saveLastCheckTime(System.currentTimeMillis());

        // Order matters: the event is saved and its upload scheduled only after the notification
        // has been posted.
        if (quinoaValidator.isValid()) {
            TRACER.trace("Sending notification");
            showNotification(quinoaContext, notification);
            notifyClients(context, "com.talvato.android.quinoa.lib.intent.action.NOTIFICATION_SENT");
            saveAndLogEventAction(quinoaContext, notification.getId(), QuinoaNotificationEvent.ACTION_SENT);
        }
    }

    private void showNotification(final QuinoaContext quinoaContext,
                                  final QuinoaNotification notification) {

        v.d notificationBuilder = quinoaContext.createNotificationBuilder();

        notificationBuilder.a(quinoaContext.getApplicationInfo().icon);
        notificationBuilder.c(notification.getTicker());
        notificationBuilder.a(notification.getTitle());
        notificationBuilder.b(notification.getText());
        notificationBuilder.a();
        notificationBuilder.b(-1);

        // Click intent: a broadcast to ClickNotificationReceiver carrying both the notification id
        // and the survey URL.
        Intent intentCompat = new Intent(quinoaContext.getContext(), ClickNotificationReceiver.class)
                .putExtra(NotificationCheckerReceiver.EXTRA_NOTIFICATION_ID, notification.getId())
                .putExtra(NotificationCheckerReceiver.EXTRA_SURVEY_URL, notification.getUrl());
        // FLAG_UPDATE_CURRENT overwrites the extras of an existing matching PendingIntent, so with
        // request code 0 reused, the latest notification's id and URL are the ones delivered.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                quinoaContext.getContext(),
                0,
                intentCompat,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.d = pendingIntent;

        // Delete intent targets a different receiver, so it stays distinct from the click
        // PendingIntent despite the shared request code 0.
        Intent deleteIntent = new Intent(quinoaContext.getContext(), CancelNotificationReceiver.class)
                .putExtra(NotificationCheckerReceiver.EXTRA_NOTIFICATION_ID, notification.getId());
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(
                quinoaContext.getContext(),
                0,
                deleteIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.B.deleteIntent = deletePendingIntent;

        NotificationManager notificationManager =
                (NotificationManager) quinoaContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.b());
    }
}
