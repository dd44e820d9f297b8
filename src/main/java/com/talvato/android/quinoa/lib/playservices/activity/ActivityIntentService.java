/*
 * Keeps a static list of listeners for activity-recognition results and delivers each result the
 * service receives to all of them. start and stop add or remove a listener and drive the given
 * IActivityClientHandler. A new listener triggers startMonitoringActivity, and removing the last
 * listener triggers stopMonitoringActivity. The first start or stop in the process also sends one
 * stopMonitoringActivity through setup. handleIntent pulls the result from the intent and passes
 * it on, tracing any exception.
 */
package com.talvato.android.quinoa.lib.playservices.activity;

import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.talvato.android.quinoa.lib.BaseIntentService;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.Tracer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityIntentService extends BaseIntentService {
    //region Members
    private static final Tracer TRACER = new Tracer("ActivityIntentService");
    /**
     * Becomes true on the first start or stop and is never reset, so setup's stop request is sent
     * once per process.
     */
    private static boolean sIsSetup = false;
    // Copy on write: start and stop may change it while the worker thread delivers a result.
    private static final List<IActivityIntentServiceCallback> sCallbacks = new CopyOnWriteArrayList<IActivityIntentServiceCallback>();
    //endregion

    //region Constructor
    public ActivityIntentService() {
        super("ActivityIntentService");
    }
    //endregion

    //region Statics for calling the Service
    private static void setup(final QuinoaContext context, final IActivityClientHandler activityClientHandler) {
        if (!sIsSetup) {
            sIsSetup = true;
            activityClientHandler.stopMonitoringActivity();
        }
    }

    public static void start(final QuinoaContext context, final long detectionIntervalMillis, final IActivityIntentServiceCallback callback, final IActivityClientHandler activityClientHandler) {
        setup(context, activityClientHandler);
        // A listener already in the list is ignored with a warning; each new listener sends its
        // own start, so two listeners asking for 10000 and 60000 ms send two start messages.
        if (!sCallbacks.contains(callback)) {
            sCallbacks.add(callback);
            activityClientHandler.startMonitoringActivity(detectionIntervalMillis);
        } else {
            TRACER.traceWarning("callback already added: " + callback.toString());
        }
    }

    public static void stop(final QuinoaContext context, final IActivityIntentServiceCallback callback, final IActivityClientHandler activityClientHandler) {
        setup(context, activityClientHandler);
        if (sCallbacks.contains(callback)) {
            sCallbacks.remove(callback);
            // Monitoring stops only once the list is empty: with two listeners, removing one
            // leaves it running.
            if (sCallbacks.size() == 0) {
                activityClientHandler.stopMonitoringActivity();
            }
        } else {
            TRACER.traceWarning("callback not in list: " + callback.toString());
        }
    }
    //endregion

    //region Activity Intent Service Handler
    @Override
    protected void handleIntent(final Intent intent) {
        try {
            handleActivity(intent);
        } catch (final Exception e) {
            TRACER.traceError(e);
        }
    }

    private void handleActivity(final Intent intent) {
        // Intents for which ActivityRecognitionResult.a returns false are ignored.
        if (ActivityRecognitionResult.a(intent)) {
            final ActivityRecognitionResult result = ActivityRecognitionResult.b(intent);
            for (final IActivityIntentServiceCallback callback : sCallbacks) {
                // Every listener receives the same result object, in the order the listeners were
                // added.
                callback.onActivityUpdated(result);
            }
        }
    }
    //endregion
}
