package com.talvato.android.quinoa.lib.notifications;

import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.talvato.android.quinoa.lib.GlobalGson;
import com.talvato.android.quinoa.lib.QuinoaContext;

import java.util.HashSet;
import java.util.Set;

/**
 * {@link android.content.SharedPreferences} backed store of pending notification events.
 */
public class QuinoaNotificationEventsManager {

    static final String NOTIFICATION_EVENTS_STORE = "QuinoaNotificationEvents";
    static final String NOTIFICATION_EVENTS_KEY = "notification_events";

    /**
     * The whole set is kept as one JSON array string under NOTIFICATION_EVENTS_KEY.
     */
    private SharedPreferences mReader;

    public QuinoaNotificationEventsManager(QuinoaContext quinoaContext) {
        mReader = quinoaContext.getSharedPreferences(NOTIFICATION_EVENTS_STORE);
    }

    /**
     * Returns all the pending notification events stored.
     *
     * @return set of all the pending notification events stored.
     */
    public HashSet<QuinoaNotificationEvent> getAllNotificationEvents() {
        return loadSet();
    }

    /**
     * Saves a notification event.
     *
     * @param notificationEvent the notification event to save.
     */
    public void saveNotificationEvent(final QuinoaNotificationEvent notificationEvent) {
        // Each change reloads and rewrites the whole stored set.
        HashSet<QuinoaNotificationEvent> notificationEvents = loadSet();
        // An event equal to one already stored is kept only once.
        notificationEvents.add(notificationEvent);
        saveSet(notificationEvents);
    }

    /**
     * Removes a notification event.
     *
     * @param notificationEvent the notification event to remove.
     */
    public void removeNotificationEvent(final QuinoaNotificationEvent notificationEvent) {
        HashSet<QuinoaNotificationEvent> notificationEvents = loadSet();
        // Removing an event that is not stored leaves the set unchanged but still rewrites it.
        notificationEvents.remove(notificationEvent);
        saveSet(notificationEvents);
    }

    /**
     * Loads the set of pending notification events to be uploaded.
     *
     * @return set of pending notification events to be uploaded.
     */
    private HashSet<QuinoaNotificationEvent> loadSet() {
        // The "[]" default yields an empty set when nothing has been stored.
        String json = mReader.getString(
                NOTIFICATION_EVENTS_KEY,
                "[]");

        // Gson builds a LinkedHashSet for a Set type, which is a HashSet, so the cast holds.
        return (HashSet) GlobalGson.INSTANCE.fromJson(
                json,
                new TypeToken<Set<QuinoaNotificationEvent>>(){}.getType());
    }

    /**
     * Saves set of pending notification events to be uploaded.
     *
     * @param notificationEvents set of pending notification events to be uploaded.
     */
    private void saveSet(HashSet<QuinoaNotificationEvent> notificationEvents) {
        String json = GlobalGson.INSTANCE.toJson(notificationEvents);
        // commit writes synchronously, so the next read sees the new set.
        mReader.edit().putString(NOTIFICATION_EVENTS_KEY, json).commit();
    }

}
