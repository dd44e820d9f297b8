/*
 * Schedules and cancels the SDK's recurring background work. Jobs for the a_2 manager are built as
 * an optional one-off task for the first run plus a periodic task, with times in seconds.
 * Receivers are driven by inexact repeating AlarmManager alarms on the RTC clock, with times in
 * milliseconds. enableAll registers every job with its defaults. updateErrorAlarm compares the
 * error-upload interval in the stored config file with a newly received one and reschedules on a
 * change. cancelAll walks the same seven component classes and cancels each by the route that
 * matches its type.
 */
package com.talvato.android.quinoa.lib;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.PeriodicTask;
import com.google.android.gms.gcm.a_2;
import com.google.android.gms.gcm.b;
import com.talvato.android.quinoa.lib.components.SensorConfigSettings;
import com.talvato.android.quinoa.lib.configuration.ConfigDownloadService;
import com.talvato.android.quinoa.lib.configuration.ConfigFileReader;
import com.talvato.android.quinoa.lib.configuration.ConfigSettingsStatusResult;
import com.talvato.android.quinoa.lib.configuration.GeneralConfigSection;
import com.talvato.android.quinoa.lib.configuration.GeneralConfigType;
import com.talvato.android.quinoa.lib.errors.upload.ErrorUploadingService;
import com.talvato.android.quinoa.lib.events.uploader.EventUploadingService;
import com.talvato.android.quinoa.lib.helpers.GcmNetworkManagerHelper;
import com.talvato.android.quinoa.lib.notifications.NotificationCheckerReceiver;
import com.talvato.android.quinoa.lib.notifications.NotificationEventsCheckerReceiver;
import com.talvato.android.quinoa.lib.notifications.QuinoaNotificationManager;
import com.talvato.android.quinoa.lib.placedetermination.personalizedplace.PersonalizedPlacesIdentifierService;

/**
 * Units differ by route: values passed to task scheduling are seconds, values passed to
 * AlarmManager are milliseconds.
 */
public class PeriodicServiceScheduler {
    /**
     * Interval over which to download config file (half a day)
     */
    public static final long DEFAULT_CONFIG_UPDATE_INTERVAL = 12 * TimeConstants.HOUR.toSeconds();
    /**
     * Interval over which to upload events file (four hours)
     */
    public static final long EVENT_UPLOAD_INTERVAL = 4 * TimeConstants.HOUR.toSeconds();
    /**
     * Delay before the first event upload, 3,600 seconds, so the one-off window runs from 2,880 to
     * 3,600 seconds.
     */
    public static final long EVENT_UPLOAD_FIRST_FIRE = TimeConstants.HOUR.toSeconds();
    /**
     * Interval over which to perform personalised place identifications (day)
     */
    public static final long PERSONALIZED_PLACES_IDENTIFY_INTERVAL = TimeConstants.DAY.toSeconds();
    /**
     * Delay from scheduling Personalised Places checking to first execution (hour)
     */
    public static final long PERSONALIZED_PLACES_IDENTIFY_FIRST_FIRE = TimeConstants.HOUR.toSeconds();
    /**
     * Two days in milliseconds: 2 × 86,400 s = 172,800 s, times 1,000 = 172,800,000 ms. It serves
     * both as the alarm period and as the offset from the last check time.
     */
    static final long NOTIFICATION_CHECKER_INTERVAL = TimeConstants.MILLISECOND.fromSeconds(2 * TimeConstants.DAY.toSeconds());
    /**
     * One day, 86,400,000 ms, used as the repeat period of the notification events alarm.
     */
    static final long DEFAULT_NOTIFICATION_EVENTS_CHECKER_INTERVAL = TimeConstants.MILLISECOND.fromSeconds(TimeConstants.DAY.toSeconds());
    /**
     * Half a day, 43,200,000 ms.
     */
    static final long USER_ID_GUARD_INTERVAL = TimeConstants.MILLISECOND.fromSeconds(TimeConstants.DAY.toSeconds() / 2);
    /**
     * 86,400 seconds.
     */
    public static final long DEFAULT_ERROR_UPLOAD_INTERVAL = TimeConstants.DAY.toSeconds();
    /**
     * 21,600 seconds. Because it differs from the default interval, enableAll also schedules a
     * one-off first upload.
     */
    public static final long DEFAULT_ERROR_UPLOAD_FIRST_FIRE = 6 * TimeConstants.HOUR.toSeconds();

    private static final Tracer TRACER = new Tracer(PeriodicServiceScheduler.class.getSimpleName());

    private final QuinoaContext mQuinoaContext;
    private final AlarmManager mAlarmManager;
    /**
     * Receives the one-off and periodic tasks built here, and takes part in cancelAll for classes
     * that extend b.
     */
    private final a_2 mGcmNetworkManager;

    /**
     * Both managers come from the caller; Sense360.stop obtains them from QuinoaContext.
     */
    public PeriodicServiceScheduler(QuinoaContext quinoaContext,
                                    AlarmManager alarmManager,
                                    a_2 gcmNetworkManager) {
        mQuinoaContext = quinoaContext;
        mAlarmManager = alarmManager;
        mGcmNetworkManager = gcmNetworkManager;
    }

    /**
     * Error uploading is the only job given explicit arguments here; the rest use constants inside
     * their enable methods. The notification checker sets its alarm only when none is already
     * registered, while every other job is rescheduled on each call.
     */
    public void enableAll(QuinoaNotificationManager quinoaNotificationManager) {
        enableConfigDownloading();
        enableEventUploading();
        enablePersonalizedPlacesIdentifier();
        enableNotificationEventsChecker();
        enableNotificationChecker(quinoaNotificationManager);
        enableErrorUploading(DEFAULT_ERROR_UPLOAD_FIRST_FIRE, DEFAULT_ERROR_UPLOAD_INTERVAL);
        enableUserIdGuard();
    }

    public void cancelAll() {
        Class[] componentClasses = {
                NotificationCheckerReceiver.class,
                NotificationEventsCheckerReceiver.class,
                PersonalizedPlacesIdentifierService.class,
                ErrorUploadingService.class,
                EventUploadingService.class,
                ConfigDownloadService.class,
                UserIdGuardReceiver.class
        };

        for (Class componentClass : componentClasses) {
            // Classes extending b take the a_2 route. Other BroadcastReceiver subclasses, and then
            // everything else as a service, are cancelled through AlarmManager.
            if (b.class.isAssignableFrom(componentClass)) {
                mGcmNetworkManager.b(componentClass.getName());
                Intent intent = mGcmNetworkManager.a();
                // A broadcast follows only when the a_2 call returns an intent; with null, nothing
                // more is sent for that class.
                if (intent != null) {
                    intent.putExtra("scheduler_action", "CANCEL_ALL");
                    intent.putExtra("component", new ComponentName(mGcmNetworkManager.a, componentClass));
                    mGcmNetworkManager.a.sendBroadcast(intent);
                }

            } else if (BroadcastReceiver.class.isAssignableFrom(componentClass)) {
                // The PendingIntent is rebuilt as when the alarm was set (same class, request code
                // 0, broadcast type), so AlarmManager.cancel matches it.
                PendingIntent pendingIntent = mQuinoaContext.createBroadcastPendingIntent(componentClass);
                mAlarmManager.cancel(pendingIntent);
            } else {
                // Service-type PendingIntent from getService with request code 0.
                PendingIntent pendingIntent = mQuinoaContext.createPendingIntent(componentClass);
                mAlarmManager.cancel(pendingIntent);
            }
        }
    }

    public void updateErrorAlarm(ConfigFileReader configFileReader, SensorConfigSettings sensorConfigSettings) {
        // Baseline used when the stored config has no ERROR_UPLOADING interval: the default
        // interval that enableAll schedules, in seconds like the config values.
        long errorAlarmInterval = DEFAULT_ERROR_UPLOAD_INTERVAL;
        // Reads the config file saved earlier; a null result or missing sensor settings leaves the
        // baseline unchanged.
        ConfigSettingsStatusResult oldConfigSettingsStatusResult = configFileReader.loadFromJson(ConfigDownloadService.getConfigFilePath(mQuinoaContext));
        if (oldConfigSettingsStatusResult != null && oldConfigSettingsStatusResult.getSensorConfigSettings() != null) {
            GeneralConfigSection oldGeneralConfig = oldConfigSettingsStatusResult.getSensorConfigSettings().getGeneralSections().get(GeneralConfigType.ERROR_UPLOADING.toString());
            if (oldGeneralConfig != null) {
                String intervalString = oldGeneralConfig.getStringValue("interval");
                if (!TextUtils.isEmpty(intervalString)) {
                    // Intervals are parsed as doubles and truncated, so "3600.5" becomes 3600. A
                    // non-numeric string throws NumberFormatException out of this method.
                    errorAlarmInterval = Double.valueOf(intervalString).longValue();
                }
            }
        }

        // The new settings must not be null; only their ERROR_UPLOADING section is read.
        GeneralConfigSection newGeneralConfig = sensorConfigSettings.getGeneralSections().get(GeneralConfigType.ERROR_UPLOADING.toString());
        if (newGeneralConfig != null) {
            String intervalString = newGeneralConfig.getStringValue("interval");
            if (!TextUtils.isEmpty(intervalString)) {
                long newErrorAlarmInterval = Double.valueOf(intervalString).longValue();
                // Reschedules only on a change. For example, a stored 86400 and a new 43200
                // differ, so the job moves to a 43,200-second period. Equal values leave the
                // schedule alone.
                if (newErrorAlarmInterval != errorAlarmInterval) {
                    TRACER.trace("Updating error checking interval from " + errorAlarmInterval + " to " + newErrorAlarmInterval);
                    // Passing the same value as both first fire and interval makes
                    // enableErrorUploading drop the one-off task and schedule only the periodic
                    // one.
                    enableErrorUploading(newErrorAlarmInterval, newErrorAlarmInterval);
                }
            }
        }
    }

    private void enableConfigDownloading() {
        TRACER.trace("Enabling Config Downloading start now at interval " + DEFAULT_CONFIG_UPDATE_INTERVAL);

        // A first fire of 30 seconds gives a one-off window of 24 to 30 seconds, then a run every
        // 43,200 seconds.
        scheduleGcmTaskService(
                ConfigDownloadService.class,
                "ConfigDownloadService",
                30L,
                DEFAULT_CONFIG_UPDATE_INTERVAL,
                false);
    }

    private void enableEventUploading() {
        TRACER.trace("Enabling Event Uploading start in an hour from now at interval " + EVENT_UPLOAD_INTERVAL);

        scheduleGcmTaskService(
                EventUploadingService.class,
                "EventUploadingService",
                EVENT_UPLOAD_FIRST_FIRE,
                EVENT_UPLOAD_INTERVAL,
                false);
    }

    private void enableNotificationEventsChecker() {
        TRACER.trace("Enabling notification checking start in an hour from now at interval " + DEFAULT_NOTIFICATION_EVENTS_CHECKER_INTERVAL);

        PendingIntent pendingIntent = mQuinoaContext.createBroadcastPendingIntent(NotificationEventsCheckerReceiver.class);
        // First fire one hour after now (3,600,000 ms), then daily.
        setAlarm(pendingIntent, TimeConstants.HOUR.numMs(), DEFAULT_NOTIFICATION_EVENTS_CHECKER_INTERVAL);
    }

    private void enablePersonalizedPlacesIdentifier() {
        TRACER.trace("Enabling personal place identifying start in an hour from now at interval " + PERSONALIZED_PLACES_IDENTIFY_INTERVAL);

        scheduleGcmTaskService(
                PersonalizedPlacesIdentifierService.class,
                "PersonalizedPlacesIdentifierService",
                PERSONALIZED_PLACES_IDENTIFY_FIRST_FIRE,
                PERSONALIZED_PLACES_IDENTIFY_INTERVAL,
                false);
    }

    /**
     * Error uploading is the only job scheduled with slideWindow true; the flag passes unchanged
     * to GcmNetworkManagerHelper.
     */
    private void enableErrorUploading(long firstFireSeconds, long intervalSeconds) {
        TRACER.trace("Enabling error uploading start in " + firstFireSeconds + "secs at interval " + intervalSeconds);

        // -1 stops oneoff tasks from being scheduled
        firstFireSeconds = (firstFireSeconds == intervalSeconds) ? -1 : firstFireSeconds;

        // For example, enableAll passes 21,600 and 86,400: a one-off fires within 17,280 to 21,600
        // seconds, plus a daily periodic task. Equal values become -1, and only the periodic task
        // is built.
        scheduleGcmTaskService(
                ErrorUploadingService.class,
                "ErrorUploadingService",
                firstFireSeconds,
                intervalSeconds,
                true);
    }

    private void enableNotificationChecker(QuinoaNotificationManager notificationManager) {
        TRACER.trace("Checking for notification checker alarm");

        Intent intent = mQuinoaContext.createIntent(NotificationCheckerReceiver.class);
        // FLAG_NO_CREATE returns null unless a matching broadcast PendingIntent already exists.
        // The alarm is therefore set once and not pushed back by each enableAll.
        PendingIntent currentPendingIntent = mQuinoaContext.createBroadcastPendingIntent(intent, PendingIntent.FLAG_NO_CREATE);
        if (currentPendingIntent == null) {
            TRACER.trace("Setup notification checker alarm");
            long lastCheckTime = notificationManager.getLastCheckTime();
            // Zero means no check time was stored yet; saving now makes the first alarm fire two
            // days from now.
            if (lastCheckTime == 0) {
                lastCheckTime = System.currentTimeMillis();
                notificationManager.saveLastCheckTime(lastCheckTime);
            }

            PendingIntent pendingIntent = mQuinoaContext.createBroadcastPendingIntent(intent);
            // The first trigger is anchored to the last check, not to now. A check saved one day
            // ago fires in about one day, and a trigger time already in the past makes
            // AlarmManager fire right away.
            mAlarmManager.setInexactRepeating(
                    AlarmManager.RTC,
                    (lastCheckTime + NOTIFICATION_CHECKER_INTERVAL),
                    NOTIFICATION_CHECKER_INTERVAL,
                    pendingIntent);
        }
    }

    private void enableUserIdGuard() {
        TRACER.trace("Enabling UserId Guard start from now at interval " + USER_ID_GUARD_INTERVAL);
        PendingIntent pendingIntent = mQuinoaContext.createBroadcastPendingIntent(UserIdGuardReceiver.class);
        // Zero offset: the first fire is now, then every 12 hours.
        setAlarm(pendingIntent, 0, USER_ID_GUARD_INTERVAL);
    }

    private void setAlarm(PendingIntent pendingIntent, long offsetMs, long intervalMs) {
        // RTC uses wall-clock time and does not wake the device; inexact repeating lets the system
        // batch deliveries.
        mAlarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + offsetMs, intervalMs, pendingIntent);
    }

    private void scheduleGcmTaskService(Class action, String tag, long firstFireSeconds, long intervalSeconds, boolean slideWindow) {
        // A negative first fire skips the one-off task; the periodic task is scheduled in every
        // case.
        if (firstFireSeconds >= 0) {
            scheduleOneoffTask(action, tag, firstFireSeconds, slideWindow);
        }
        schedulePeriodicTask(action, tag, intervalSeconds, slideWindow);
    }

    private void scheduleOneoffTask(Class action, String tag, long firstFireSeconds, boolean slideWindow) {
        // The one-off window spans the last fifth of the delay, by integer division. For example,
        // 3,600 gives 720, so the window is 2,880 to 3,600 seconds; 30 gives 24 to 30.
        long fiveTimesSmaller = firstFireSeconds / 5;
        OneoffTask oneoffTask = GcmNetworkManagerHelper.buildOneoffTask(action, tag, firstFireSeconds - fiveTimesSmaller, firstFireSeconds, slideWindow);
        mGcmNetworkManager.a(oneoffTask);
    }

    private void schedulePeriodicTask(Class action, String tag, long intervalSeconds, boolean slideWindow) {
        PeriodicTask periodicTask = GcmNetworkManagerHelper.buildPeriodicTask(action, tag, intervalSeconds, slideWindow);
        mGcmNetworkManager.a(periodicTask);
    }

}
