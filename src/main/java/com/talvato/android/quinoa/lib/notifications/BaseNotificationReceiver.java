package com.talvato.android.quinoa.lib.notifications;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.a_2;
import com.talvato.android.quinoa.lib.BaseReceiver;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.helpers.GcmNetworkManagerHelper;

/**
 * Base notification receiver to reuse behaviour.
 */
public abstract class BaseNotificationReceiver extends BaseReceiver {

    public BaseNotificationReceiver(final String tag) {
        super(tag);
    }

    /**
     * Notify clients about certain action performed.
     *
     * @param context {@link android.content.Context} used to notify clients.
     * @param action action id.
     */
    protected void notifyClients(final Context context, final String action) {
        // The intent carries only the action, with no extras or target, so every receiver
        // registered for that action gets it.
        Intent notifyIntent = new Intent(action);
        context.sendBroadcast(notifyIntent);
    }

    /**
     * Saves an event action and logs it.
     *
     * @param context {@link com.talvato.android.quinoa.lib.QuinoaContext} used to save the action.
     * @param notificationId id for notification.
     * @param action action id.
     */
    protected void saveAndLogEventAction(final QuinoaContext context,
                                      final String notificationId,
                                      final int action) {
        // The event is stored before the upload is scheduled. If the upload never succeeds, the
        // event stays stored for NotificationEventsCheckerReceiver to schedule again. The uploader
        // removes it only on success.
        QuinoaNotificationEventsManager eventsManager = new QuinoaNotificationEventsManager(context);

        QuinoaNotificationEvent event = new QuinoaNotificationEvent(notificationId, action, System.currentTimeMillis());
        eventsManager.saveNotificationEvent(event);

        // NotificationEventUploaderService rebuilds the event from exactly these three keys.
        Bundle extras = new Bundle();
        extras.putString( NotificationEventUploaderService.EXTRA_NOTIFICATION_ID, event.getNotificationId());
        extras.putInt(NotificationEventUploaderService.EXTRA_EVENT_ACTION_ID, event.getActionId());
        extras.putLong(NotificationEventUploaderService.EXTRA_EVENT_TIMESTAMP, event.getEventTimestamp());

        // Tagged with event.getTag() plus ".oneoff" and run within 0 to 30 seconds. It replaces
        // any pending task with the same tag.
        OneoffTask uploaderTask = GcmNetworkManagerHelper.buildOneoffTask(NotificationEventUploaderService.class,
                event.getTag(), extras);
        getGcmNetworkManager(context).a(uploaderTask);
    }

    /**
     * Gets the current {@link a_2}.
     *
     * @param context current {@link com.talvato.android.quinoa.lib.QuinoaContext}.
     * @return current {@link a_2}.
     */
    protected a_2 getGcmNetworkManager(final QuinoaContext context) {
        // Protected so subclasses can supply another instance.
        return context.getGcmNetworkManager();
    }
}
