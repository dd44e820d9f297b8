/*
 * Receiver that rereads every pending notification event from QuinoaNotificationEventsManager and
 * schedules one upload task per event through the GCM network manager held by QuinoaContext. Each
 * task carries the three extras that NotificationEventUploaderService reads back, and its tag
 * comes from the event's getTag, matching the tag used when BaseNotificationReceiver first saved
 * the event. Nothing is removed here; the uploader service removes an event after a successful
 * upload.
 */
package com.talvato.android.quinoa.lib.notifications;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.a_2;
import com.talvato.android.quinoa.lib.BaseReceiver;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.helpers.GcmNetworkManagerHelper;

import java.util.HashSet;

/**
 * Notification events checker receiver.
 * Checks if there are any pending events that weren't uploaded and schedules them
 * to be uploaded if so.
 */
public class NotificationEventsCheckerReceiver extends BaseReceiver {

    private static final Tracer TRACER = new Tracer("NotificationEventsCheckerReceiver");

    public NotificationEventsCheckerReceiver() {
        super("NotificationEventsCheckerReceiver");
    }

    @Override
    public void receive(Context context, Intent intent) {
        QuinoaContext quinoaContext = new QuinoaContext(context);
        QuinoaNotificationEventsManager eventsManager = new QuinoaNotificationEventsManager(quinoaContext);
        // An empty store loads as an empty set, so the loop schedules nothing.
        HashSet<QuinoaNotificationEvent> notificationEvents = eventsManager.getAllNotificationEvents();

        TRACER.trace("Check for notification events and found : " + notificationEvents.size());

        // The manager is fetched once and reused for every event.
        a_2 gcmNetworkManager = getGcmNetworkManager(quinoaContext);
        for (QuinoaNotificationEvent notificationEvent : notificationEvents) {
            Bundle extras = new Bundle();
            extras.putString(NotificationEventUploaderService.EXTRA_NOTIFICATION_ID, notificationEvent.getNotificationId());
            extras.putInt(NotificationEventUploaderService.EXTRA_EVENT_ACTION_ID, notificationEvent.getActionId());
            extras.putLong(NotificationEventUploaderService.EXTRA_EVENT_TIMESTAMP, notificationEvent.getEventTimestamp());

            // With the helper's default window of 0 to 30 seconds, an event n1 with action 2 at
            // 1700 gets the tag n1_2_1700.oneoff.
            OneoffTask uploaderTask = GcmNetworkManagerHelper.buildOneoffTask(NotificationEventUploaderService.class,
                    notificationEvent.getTag(), extras);
            gcmNetworkManager.a(uploaderTask);
        }
    }

    /**
     * Overridable hook that returns the manager held by QuinoaContext.
     */
    protected a_2 getGcmNetworkManager(final QuinoaContext context) {
        return context.getGcmNetworkManager();
    }
}
