/*
 * Turns activity-recognition requests into ActivityCallbackMessage objects and sends them to a
 * SenseGoogleApiClient of its own. It acts on each one only when that client reports a connection.
 * connected switches on the message's connect type and calls a_2.b.a with the connection and a
 * PendingIntent for ActivityIntentService; only START passes an interval. mLastMessage records the
 * last handled message, and both IfNotStarted paths check it, so STOP_IF_NOT_STARTED only acts
 * while nothing has been handled. getInstance creates the single instance under sLock.
 */
package com.talvato.android.quinoa.lib.playservices.activity;

import android.app.PendingIntent;

import com.google.android.gms.common.api.c;
import com.google.android.gms.location.a_2;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.playservices.ISenseGoogleApiClient;
import com.talvato.android.quinoa.lib.playservices.ISenseGoogleApiClientCallback;
import com.talvato.android.quinoa.lib.playservices.SenseGoogleApiFactory;

import java.util.HashMap;
import java.util.Map;

/* Singleton that forwards activity recognition start / stop requests to the Google API client
   and remembers the last request it handled. */
public class ActivityClientHandlerV2 implements ISenseGoogleApiClientCallback<ActivityCallbackMessage>, IActivityClientHandler
{
    //region Members
    private static final Tracer TRACER = new Tracer("ActivityClientHandlerV2");
    /**
     * Created once by getInstance and read without the lock once it exists.
     */
    private static ActivityClientHandlerV2 sInstance;

    private final QuinoaContext mContext;
    private final ISenseGoogleApiClient<ActivityCallbackMessage> mSenseGoogleApiClient;

    /**
     * Guards only the creation of sInstance.
     */
    private static Object sLock = new Object();
    /**
     * Stays null until connected has handled a message, and is then set after every message of any
     * type.
     */
    private ActivityCallbackMessage mLastMessage = null;
    //endregion

    //region Constructor / singleton
    private ActivityClientHandlerV2(final QuinoaContext context)
    {
        mContext = context;
        // The client's handler thread is named after this class and configured with a_2.a alone;
        // registering this object means every connected message comes back here.
        mSenseGoogleApiClient = new SenseGoogleApiFactory().getSenseGoogleApiClient(mContext, "ActivityClientHandlerV2", a_2.a);
        mSenseGoogleApiClient.addCallback(this);
    }

    public static IActivityClientHandler getInstance(final QuinoaContext context)
    {
        // The outer check skips the lock once the instance exists, and the inner check stops two
        // racing first calls from each building one.
        if (sInstance == null)
        {
            synchronized (sLock)
            {
                if (sInstance == null)
                {
                    if (context != null)
                    {
                        sInstance = new ActivityClientHandlerV2(context);
                    }
                    else
                    {
                        // A null context only fails while no instance exists yet.
                        throw new RuntimeException("Context cannot be null");
                    }
                }
            }
        }

        return sInstance;
    }
    //endregion

    //region Implementation of IActivityClientHandler
    public void startMonitoringActivity(final long detectionInterval)
    {
        TRACER.trace("START monitoring requested, detection interval: " + detectionInterval);
        // The interval travels inside the message and is read back in requestActivityUpdates.
        final ActivityCallbackMessage message = new ActivityCallbackMessage(detectionInterval);
        mSenseGoogleApiClient.send(message);
    }

    public void stopMonitoringActivity()
    {
        TRACER.trace("STOP monitoring requested");
        mSenseGoogleApiClient.send(ActivityCallbackMessage.STOP);
    }

    public void stopMonitoringActivityIfNotStarted()
    {
        // Only the handled messages count: if a START was sent but not yet connected, this check
        // still passes and the message is sent, but removeActivityUpdateIfNotStarted then finds
        // that START in mLastMessage and does nothing.
        if (mLastMessage == null)
        {
            mSenseGoogleApiClient.send(ActivityCallbackMessage.STOP_IF_NOT_STARTED);
            TRACER.trace("STOP_IF_NOT_STARTED requested and sent");
        }
    }
    //endregion

    //region Implementation of ISenseGoogleApiClientCallback<ActivityCallbackMessage>
    @Override
    public void connected(final QuinoaContext context, final c googleApiClient, final ActivityCallbackMessage message)
    {
        TRACER.trace(message.getConnectType().toString());
        // Each case receives the connection already established for this message.
        switch (message.getConnectType())
        {
            case START:
                requestActivityUpdates(googleApiClient, message);
                break;

            case STOP:
                removeActivityUpdates(googleApiClient);
                break;

            case STOP_IF_NOT_STARTED:
                removeActivityUpdateIfNotStarted(googleApiClient);
                break;

            default:
                // unknown request type: remove updates to be safe
                TRACER.trace("ClientConnectType is unknown, shutting down just in case. ConnectType: " + message.getConnectType());
                // An unrecognised type makes the same call as the STOP case.
                a_2.b.a(googleApiClient, buildIntentForActivity());
                break;
        }

        // Set for STOP messages too, so after any handled message later STOP_IF_NOT_STARTED
        // requests are never sent.
        mLastMessage = message;
    }
    //endregion

    //region Helpers
    private void requestActivityUpdates(final c googleApiClient, final ActivityCallbackMessage message)
    {
        final Map<String, Object> data = new HashMap<String, Object>();
        message.appendDetails(data);
        // The interval from startMonitoringActivity is passed along with the same PendingIntent
        // used by the remove calls.
        a_2.b.a(googleApiClient, message.getInterval(), buildIntentForActivity());
    }

    private void removeActivityUpdates(final c googleApiClient)
    {
        final Map<String, Object> data = new HashMap<String, Object>();
        data.put("request_type", ClientConnectType.STOP.statusId);
        a_2.b.a(googleApiClient, buildIntentForActivity());
    }

    private void removeActivityUpdateIfNotStarted(c googleApiClient)
    {
        // Checked again here because mLastMessage may have been set after the request was queued.
        if (mLastMessage == null)
        {
            final Map<String, Object> data = new HashMap<String, Object>();
            data.put("request_type", ClientConnectType.STOP_IF_NOT_STARTED.statusId);
            a_2.b.a(googleApiClient, buildIntentForActivity());
        }
    }

    private PendingIntent buildIntentForActivity()
    {
        // Each call asks the context for a new PendingIntent aimed at ActivityIntentService.
        return mContext.createPendingIntent(ActivityIntentService.class);
    }
    //endregion
}
