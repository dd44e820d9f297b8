package com.talvato.android.quinoa.lib.components;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.TimeConstants;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.events.IEventItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Polls a queryable component on a HandlerThread that the constructor starts, and hands each
 * result to every callback. The first query runs one second after start. After that, each next
 * query is scheduled mPollingInterval ms after the previous query and its callbacks finish, so the
 * real period is the interval plus the work time.
 */
public class FixedIntervalComponentQuerier implements ISensorEventProducer{
    private static final Tracer TRACER = new Tracer("FixedIntervalEventProducer");

    private static long INITIAL_DELAY = TimeConstants.SECOND.numMs(1L);
    private static final int MESSAGE_WHAT = 1;

    private final ISensorComponentQueryable mSensorComponent;
    private final List<ISensorEventCallback> mCallbacks;

    private final long mPollingInterval;
    private final AppContext mAppContext;
    private final QuinoaContext mQuinoaContext;
    private final PrivateHandler mPrivateHandler;

    private volatile boolean mIsStarted = false;

    public FixedIntervalComponentQuerier(AppContext appContext,
                                         QuinoaContext quinoaContext,
                                         ISensorComponentQueryable component,
                                         long pollingInterval)
    {
        mAppContext = appContext;
        mSensorComponent = component;
        mPollingInterval = pollingInterval;
        mCallbacks = new ArrayList<ISensorEventCallback>();
        mQuinoaContext = quinoaContext;
        HandlerThread componentThread = new HandlerThread("FixedIntervalComponentQuerier-" + mSensorComponent.getName());
        componentThread.start();
        mPrivateHandler = new PrivateHandler(componentThread);
    }

    protected void queryInnerComponent(QuinoaContext quinoaContext)
    {
        try
        {
            // A message already taken off the queue when stop ran can still arrive here. This
            // check drops it and does not reschedule.
            if (mIsStarted) {
                IEventItem item = mSensorComponent.query(quinoaContext);
                // Callbacks run on the handler thread, in the order they were added.
                for ( ISensorEventCallback callback : mCallbacks ) {
                    callback.onEventOccured(mSensorComponent, item);
                }
                // Rescheduling happens only after every callback has returned. If the query or any
                // callback throws, the catch below logs the exception and still posts the next
                // message, so one failure does not halt polling.
                sendEventMessageDelayed();
            }
        }
        catch (Exception e)
        {
            TRACER.traceError(e);
            sendEventMessageDelayed();
        }
    }

    /**
     * Replaces a queued message, so a query that ran across a stop and a new start leaves one
     * chain of queries. The lock makes the check and the post one step against start.
     */
    protected synchronized void sendEventMessageDelayed()
    {
        if (mIsStarted) {
            mPrivateHandler.removeMessages(MESSAGE_WHAT);
            mPrivateHandler.sendEmptyMessageDelayed(MESSAGE_WHAT, mPollingInterval);
        }
    }
    
    @Override
    public void addCallback(ISensorEventCallback callback)
    {
        // Duplicates are kept, so a callback added twice is called twice. Each remove drops only
        // the first occurrence.
        mCallbacks.add(callback);
    }

    @Override
    public void removeCallback(ISensorEventCallback callback)
    {
        mCallbacks.remove(callback);
    }

    @Override
    public AppContext getAppContext () {
        return mAppContext;
    }
    
    @Override
    public String getName()
    {
        return mSensorComponent.getName();
    }

    @Override
    public void start(QuinoaContext context)
    {
        mSensorComponent.start(context);
        // The flag must be set before the first message is posted, or the handler would discard
        // that message. Like sendEventMessageDelayed, it replaces a queued message under the lock.
        synchronized (this) {
            mIsStarted = true;
            mPrivateHandler.removeMessages(MESSAGE_WHAT);
            mPrivateHandler.sendEmptyMessageDelayed(MESSAGE_WHAT, INITIAL_DELAY);
        }
    }

    @Override
    public void stop(QuinoaContext context)
    {
        // The flag is cleared first, so a query running on the handler thread sees it and does not
        // post another message. removeMessages then clears anything already queued; a message that
        // a query posted just before the flag cleared finds it cleared when it runs.
        mIsStarted = false;
        mSensorComponent.stop(context);
        mPrivateHandler.removeMessages(MESSAGE_WHAT);
    }

    @Override
    public SensorComponentStatus getStatus()
    {
        return mSensorComponent.getStatus();
    }

    @Override
    public SensorComponentType getType()
    {
        return mSensorComponent.getType();
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder("FixedIntervalComponentQuerier{");
        sb.append("mPollingInterval=").append(mPollingInterval);
        sb.append(", mIsStarted=").append(mIsStarted);
        sb.append(", mSensorComponent=").append(mSensorComponent);
        sb.append('}');
        return sb.toString();
    }
    
    private class PrivateHandler extends Handler
    {
        public PrivateHandler(HandlerThread componentThread) {
            super(componentThread.getLooper());
        }

        @Override
        public void handleMessage(Message message)
        {
            queryInnerComponent(mQuinoaContext);
        }
    }
}
