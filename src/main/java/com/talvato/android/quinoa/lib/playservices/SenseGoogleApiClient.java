/*
 * Runs connection requests one message at a time on a handler thread of its own. send queues a
 * message, and handleMessage counts it and waits for the single semaphore permit. doConnect then
 * builds mGoogleApiClient with the configured APIs, registers this object as its listener and
 * starts it. onConnected hands the client and the current message to every registered callback.
 * onConnected, onConnectionSuspended and onConnectionFailed all end in cleanup, which clears the
 * client and releases the permit for the next message, so mGoogleApiClient and mCurrentMessage
 * only ever describe the one request in progress.
 */
package com.talvato.android.quinoa.lib.playservices;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.a_2;
import com.google.android.gms.common.api.c;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.playservices.activity.ActivityParameterConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class SenseGoogleApiClient<TMessage> extends Handler implements c.b, c.c_2, ISenseGoogleApiClient<TMessage>
{
    //region Members
    private final QuinoaContext mContext;
    /**
     * Called in insertion order on each successful connection; addCallback appends without
     * checking for duplicates, so a callback added twice is called twice per connection.
     */
    private final List<ISenseGoogleApiClientCallback> mCallbacks = new ArrayList<ISenseGoogleApiClientCallback>();
    private final Tracer mTracer;
    /**
     * Only traced: it goes up in handleMessage and down in cleanup, so two queued messages with
     * one finished trace 1, 2, then 1.
     */
    private final AtomicInteger mDoingWorkCounter = new AtomicInteger(0);
    /**
     * A single permit, taken in handleMessage and given back in cleanup, so at most one connection
     * is in progress at a time.
     */
    private final Semaphore mAvailable = new Semaphore(1);
    private final a_2[] mApis;
    /**
     * Set by doConnect and set back to null by cleanup.
     */
    private c mGoogleApiClient;
    /**
     * Not cleared by cleanup, so after a request finishes it still holds the last message.
     */
    private TMessage mCurrentMessage;
    //endregion

    //region Constructor
    private SenseGoogleApiClient(final QuinoaContext context, final HandlerThread handlerThread, final String threadName, a_2... apis)
    {
        // Binding to the new thread's looper makes handleMessage run on that thread rather than on
        // the caller's.
        super(handlerThread.getLooper());
        mContext = context;
        mTracer = new Tracer("SenseGoogleApiClient " + threadName);
        mApis = apis;
    }

    protected static <TMessage> SenseGoogleApiClient<TMessage> create(final QuinoaContext context, final String threadName,  a_2... apis)
    {
        try
        {
            // The thread is started before construction because HandlerThread.getLooper returns
            // null for a thread that has not been started.
            final HandlerThread handlerThread = new HandlerThread(threadName);
            handlerThread.start();
            return new SenseGoogleApiClient<TMessage>(context, handlerThread, threadName, apis);
        }
        catch (final Exception e)
        {
            new Tracer("SenseGoogleApiClient").traceError(e);
            // Any failure is traced and rethrown unchecked, carrying only the exception's string
            // form.
            throw new RuntimeException(e.toString());
        }
    }
    //endregion

    //region Implementation
    public void send(final TMessage message)
    {
        // Creates a fresh Message on each call and returns at once; the work happens later in
        // handleMessage.
        final Message toSend = new Message();
        toSend.obj = message;
        sendMessage(toSend);
    }

    public void addCallback(final ISenseGoogleApiClientCallback callback)
    {
        mCallbacks.add(callback);
    }

    private void doConnect(final TMessage message)
    {
        // Stored before the checks so that the callbacks and cleanup see the message that started
        // this connection.
        mCurrentMessage = message;
        mTracer.trace("Connecting: " + mCurrentMessage.toString());
        if (mContext == null)
        {
            mTracer.trace("Context missing!");
        }
        else if (mApis.length == 0)
        {
            mTracer.trace("Apis are empty");
        }
        else
        {
            // APIs are added in the order they were passed, and this object is registered both as
            // the connection listener and as the failure listener.
            c.a_2 builder = mContext.createGoogleApiClientBuilder();
            for (a_2 api : mApis)
            {
                builder = builder.a(api);
            }

            mGoogleApiClient = builder
                    .a((c.b) this)
                    .a((c.c_2) this)
                    .b();

            // Each of the three connection outcomes ends in cleanup, which gives back the permit
            // taken in handleMessage.
            mGoogleApiClient.b();
        }
    }

    @Override
    public void onConnected(final Bundle bundle)
    {
        try
        {
            // An exception in one callback skips the callbacks after it; the finally block still
            // runs cleanup.
            for (final ISenseGoogleApiClientCallback callback : mCallbacks)
            {
                callback.connected(mContext, mGoogleApiClient, mCurrentMessage);
            }
        }
        catch (final Exception e)
        {
            mTracer.traceError(e);
        }
        finally
        {
            cleanup();
        }
    }

    @Override
    public void onConnectionSuspended(int i)
    {
        mTracer.trace("LocationClient: Connection suspended.  i: " + i);
        cleanup();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {
        mTracer.trace("LocationClient: Connection failed.  ConnectionResult: " + connectionResult.toString());
        cleanup();
    }

    private void cleanup()
    {
        try
        {
            mTracer.trace("slc_counter - cleaning up: " + mDoingWorkCounter.decrementAndGet());
            mTracer.trace("message delivered: " + mCurrentMessage.toString());

            // The null check covers a cleanup for which doConnect built no client.
            if (mGoogleApiClient != null && mGoogleApiClient.d())
            {
                mTracer.trace("Disconnecting google api client");
                mGoogleApiClient.c();
            }
        }
        catch (final Exception e)
        {
            mTracer.traceError(e);
        }
        finally
        {
            // Placed in finally so the permit is released even if disconnecting throws.
            mGoogleApiClient = null;
            mAvailable.release();
        }
    }

    @Override
    public void handleMessage(final Message message)
    {
        final TMessage incomingMessage = (TMessage) message.obj;
        try
        {
            mTracer.trace("slc_counter - connecting: " + mDoingWorkCounter.incrementAndGet());
            // Waits up to START_CONNECT_TIMEOUT milliseconds; while it waits the handler thread is
            // blocked, so later messages stay queued behind this one.
            if (mAvailable.tryAcquire(ActivityParameterConstants.START_CONNECT_TIMEOUT, TimeUnit.MILLISECONDS))
            {
                doConnect(incomingMessage);
            }
            else
            {
                // On timeout the message is only traced and never connected.
                mTracer.trace("Semaphore timed out on acquire - SHUTTING DOWN");
            }
        }
        catch (final InterruptedException e)
        {
            mTracer.traceError(e);
        }
    }
    //endregion
}
