package com.talvato.android.quinoa.lib.components;

/**
 * Each type of event that the quinoa library can produce has an associated eventType.
 * This field can be used to differentiate between different streams of data.
 */

public enum SensorEventType
{
    /**
     * To be used for when the network location changes.
     * Timestamp is time that event is captured
     */
    NETWORK_LOCATION_CHANGED(1),

    /**
     * To be used for when a battery stat is required
     * Timestamp is time that event is captured
     */
    BATTERY_INFO(2),

    /**
     * To be used for when the phone's wi-fi state changes
     * Note: timestamp is time when state change occurs
     */
    WIFI_CHANGED(3),

    /**
     * To be used for when the user's gps location changes
     * Timestamp is time that event is captured
     */
    GPS_LOCATION_CHANGED(4),

    /**
     * To be used for when the user's passive gps location changes
     * Timestamp is time that event is captured
     */
    PASSIVE_LOCATION_CHANGED(5),

    /**
     * To be used for when the gps status changes
     * Timestamp is time that event is captured
     */
    GPS_STATUS_CHANGED(6),

    /**
     * To be used for Device info
     * Timestamp is always now
     */
    DEVICE_INFO(7),

    /**
     * To be used for when a battery stat changes
     * Timestamp is time that event is captured
     */
    BATTERY_EVENT(8),

    /**
     * To be used for when an activity is captured
     * Timestamp is time that event is captured
     */
    ACTIVITY(9),

    /**
     * To be used for when an Estimote beacon is found
     * Timestamp is time that event is captured
     */
    ESTIMOTE_BEACON_FOUND(10),

    /**
     * To be used for the location data coming from the fused API
     * Timestamp is time that event is captured
     */
    FUSED_LOCATION(11),

    /**
     * To be used for the barometer data
     * Timestamp is time that event is captured
     */
    BAROMETER(12),

    /**
     * To be used for the Places data
     * Timestamp is time that event is captured
     */
    PLACES(13),

    /**
     * To be used for the Visit (Status) data
     * Timestamp is time that event is captured
     */
    VISIT(14),

    /**
     * To be used for generic types of error associated with the quinoa library
     * Timestamp is time that event is captured
     */
    ERROR(99),

    /**
     * To be used when there is a geofence enter
     * Timestamp is the time the geofence was set up
     */
    ENTER(201),

    /**
     * To be used when there is a geofence exit
     * Timestamp is the time the geofence was set up
     */
    EXIT(202),

    /**
     * To be used when there is a late geofence enter event.
     */
    LATE_ENTER(203),

    /**
     * To be used when there is a late geofence exit event.
     */
    LATE_EXIT(204),

    /**
     * To be used for when an accelerometer event is captured
     * Timestamp is time that event is captured
     */
    ACCELEROMETER(518),

    /**
     * To be used for a POI guess for a visit
     * Timestamp is time that event is captured
     */
    VISIT_POI_GUESS(536),

    /**
     * To be used for any algorithm event.
     * Timestamp is time that event is captured
     */
    ALGORITHM_EVENT(1001),

    /**
     * Used for a notification sent.
     */
    SN_NOTIFICATION_SENT(2001),

    /**
     * Used for a notification that is supposed to be sent, but which was filtered for some other reason.
     */
    SN_NOTIFICATION_NOT_SENT(2002),

    /**
     * Used to record the outcome when a user takes an action on a notification.
     */
    SN_NOTIFICATION_ACTION(2003),

    /**
     * Video Diary algorithm event. Debug display info.
     */
    VD_DEBUG(3000),

    /**
     * Video Diary algorithm event. Travel leg record.
     */
    VD_TRAVEL(3001),

    /**
     * Video Diary algorithm event. Stationary leg record.
     */
    VD_STATIONARY(3002),

    /**
     * Video Diary algorithm event. Visit leg record.
     */
    VD_VISIT(3003),

    /**
     * Video Diary algorithm event. Clear history event
     */
    VD_CLEAR_HISTORY(3004),

    /**
     * Video Diary algorithm event. Distance travelled event.
     */
    VD_TOTAL_DISTANCE_TRAVELLED(3005),

    /**
     * Video Diary algorithm event. Distance differential event.
     */
    VD_DISTANCE_DIFF(3006),

    /**
     * Video Diary algorithm event. Which state is the DiaryState machine starting in?
     */
    VD_START(3007),

    /**
     * Video Diary algorithm event. Bad location accuracy record - accuracy is above threshold.
     */
    VD_BAD_LOCATION_ACCURACY(3008);

    /**
     * The numeric code for each type is set by hand and is independent of declaration order.
     * Reordering or inserting constants leaves existing codes unchanged. Nothing here enforces
     * that codes are unique, so a new constant needs an unused value.
     */
    private final int mValue;

    private SensorEventType(int value)
    {
        mValue = value;
    }

    /**
     * Use this method instead of ordinal(). For example, ERROR has ordinal 14 but value 99. Codes
     * also have gaps, such as 15 to 98, so they cannot be used as array indexes.
     */
    public final int getValue()
    {
        return mValue;
    }
}
