package com.talvato.android.quinoa.lib.helpers;

import android.os.Bundle;

import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.PeriodicTask;

/**
 * Helper providing methods to build GCMNetworkManager tasks.
 */
public class GcmNetworkManagerHelper {

    /**
     * Appended to every one-off tag, so a one-off task and a periodic task built from the same tag
     * get different tags, for example "sync" and "sync.oneoff".
     */
    public static final String ONEOFF_TASK_SUFFIX = ".oneoff";

    /**
     * Smallest accepted window end for one-off tasks. A requested end at or below it is replaced
     * by the window from MIN_WINDOW_START_SECS to this value.
     */
    public static final int MIN_FIRST_FIRE_SECS = 30;
    public static final int MIN_WINDOW_START_SECS = 0;

    private static final int REQUIRED_NETWORK = 0;
    private static final boolean REQUIRES_CHARGING = false;
    private static final boolean PERSISTED = false;

    /**
     * Builds a one off task with prohibitive conditions.
     *
     * @param service service to be executed.
     * @param tag identifier for the scheduled task.
     * @return a one off task ready to be scheduled.
     */
    public static OneoffTask buildOneoffTask(final Class service,
                                             final String tag) {
        return buildOneoffTask(service, tag, null);
    }

    /**
     * Builds a one off task with prohibitive conditions.
     *
     * @param service service to be executed.
     * @param tag identifier for the scheduled task.
     * @param extras extras to be included in the bundle.
     * @return a one off task ready to be scheduled.
     */
    public static OneoffTask buildOneoffTask(final Class service,
                                             final String tag,
                                             final Bundle extras) {
        // Defaults to the fallback window of 0 to 30 seconds and replaces any pending task with
        // the same tag.
        return buildOneoffTask(service, tag, extras, MIN_WINDOW_START_SECS, MIN_FIRST_FIRE_SECS, false);
    }

    /**
     * Builds a one off task with prohibitive conditions.
     *
     * @param service service to be executed.
     * @param tag identifier for the scheduled task.
     * @param windowStart the earliest time in seconds to execute the task.
     * @param windowEnd the latest time in seconds to execute the task.
     * @param updateCurrent true if it should update an already previously scheduled task, false if it should replace it.
     * @return a one off task ready to be scheduled.
     */
    public static OneoffTask buildOneoffTask(final Class service,
                                             final String tag,
                                             final long windowStart,
                                             final long windowEnd,
                                             final boolean updateCurrent) {
        return buildOneoffTask(service, tag, null, windowStart, windowEnd, updateCurrent);
    }

    /**
     * Builds a one off task with prohibitive conditions.
     *
     * @param service service to be executed.
     * @param tag identifier for the scheduled task.
     * @param extras extras to be included in the bundle.
     * @param windowStart the earliest time in seconds to execute the task.
     * @param windowEnd the latest time in seconds to execute the task.
     * @param updateCurrent true if it should update an already previously scheduled task, false if it should replace it.
     * @return a one off task ready to be scheduled.
     */
    public static OneoffTask buildOneoffTask(final Class service,
                                             final String tag,
                                             final Bundle extras,
                                             final long windowStart,
                                             final long windowEnd,
                                             final boolean updateCurrent) {

        // Only the end is compared with the minimum, and a larger end keeps both values as given.
        // For example, 10 to 20 becomes 0 to 30, 30 to 30 also becomes 0 to 30, and 60 to 120
        // stays unchanged.
        long minFirstFireSecs = windowStart;
        long maxFirstFireSecs = windowEnd;
        if (maxFirstFireSecs <= MIN_FIRST_FIRE_SECS) {
            // Fall back to the minimum window.
            minFirstFireSecs = MIN_WINDOW_START_SECS;
            maxFirstFireSecs = MIN_FIRST_FIRE_SECS;
        }

        // The task tag is the given tag plus ONEOFF_TASK_SUFFIX, so anything that looks up this
        // task must add the suffix too.
        OneoffTask.a_2 taskBuilder = new OneoffTask.a_2()
                .a(service)
                .a(tag + ONEOFF_TASK_SUFFIX)
                .c()
                .b()
                .a();
        // Both window values are in seconds and are set after the chained calls, before the task
        // is built.
        taskBuilder.a = minFirstFireSecs;
        taskBuilder.b = maxFirstFireSecs;

        // Extras are null when this method is reached through the overloads that take no extras.
        return taskBuilder.a(updateCurrent)
                .a(extras)
                .e();
    }

    /**
     * Builds a periodic task with prohibitive conditions.
     *
     * @param service service to be executed.
     * @param tag identifier for the scheduled task.
     * @param periodSecs time in seconds that defines the periodicity of the task.
     * @return a periodic task ready to be scheduled.
     */
    public static PeriodicTask buildPeriodicTask(final Class service,
                                                 final String tag,
                                                 final long periodSecs) {
        // Replaces any pending task with the same tag instead of updating it.
        return buildPeriodicTask(service, tag, periodSecs, false);
    }

    /**
     * Builds a periodic task with prohibitive conditions.
     *
     * @param service service to be executed.
     * @param tag identifier for the scheduled task.
     * @param periodSecs time in seconds that defines the periodicity of the task.
     * @param updateCurrent true if it should update an already previously scheduled task, false if it should replace it.
     * @return a periodic task ready to be scheduled.
     */
    public static PeriodicTask buildPeriodicTask(final Class service,
                                                 final String tag,
                                                 final long periodSecs,
                                                 final boolean updateCurrent) {
        // Periodic tags are used as given, with no suffix.
        PeriodicTask.a_2 taskBuilder = new PeriodicTask.a_2()
                .a(service)
                .a(tag)
                .c()
                .b()
                .a();
        // The period is in seconds, and no minimum is enforced here as it is for the one-off
        // window.
        taskBuilder.a = periodSecs;

        return taskBuilder.a(updateCurrent).e();
    }
}
