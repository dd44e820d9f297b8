package com.talvato.android.quinoa.lib.components;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.TimeConstants;
import com.talvato.android.quinoa.lib.Tracer;

/**
 * Calls trigger on a component at a fixed interval from its own HandlerThread. The component
 * produces its own events, so callbacks are registered with the component, not kept here. The
 * first trigger runs one second after start.
 */
public class FixedIntervalComponentTrigger implements ISensorEventProducer{
    private static final Tracer TRACER = new Tracer("FixedIntervalComponentTrigger");

    private static long INITIAL_DELAY = TimeConstants.SECOND.numMs(1L);
    protected static final int TRIGGER_COMPONENT_MSG = 1;

    private final ISensorComponentTrigger mSensorComponent;

    private final long mPollingInterval;
    private final AppContext mAppContext;
    private final QuinoaContext mQuinoaContext;
    private final PrivateHandler mPrivateHandler;

    private volatile boolean mIsStarted = false;

    public FixedIntervalComponentTrigger(AppContext appContext,
                                         QuinoaContext quinoaContext,
                                         ISensorComponentTrigger triggerComponent,
                                         long pollingInterval)
    {
        mAppContext = appContext;
        mSensorComponent = triggerComponent;
        mPollingInterval = pollingInterval;
        mQuinoaContext = quinoaContext;
        HandlerThread componentThread = new HandlerThread("FixedIntervalComponentTrigger-" + mSensorComponent.getName());
        componentThread.start();
        mPrivateHandler = new PrivateHandler(componentThread);
    }

    protected void triggerInnerComponent(QuinoaContext quinoaContext)
    {
        try
        {
            // Drops a message that was dequeued after stop cleared the flag.
            if (mIsStarted) {
                mSensorComponent.trigger(quinoaContext);
                // The next trigger is posted only after this one returns, so the period is the
                // interval plus the trigger time. After an exception the catch below posts it, so
                // one failure does not stop the triggers.
                sendTriggerMessageDelayed(mPollingInterval);
            }
        }
        catch (Exception e)
        {
            TRACER.traceError(e);
            sendTriggerMessageDelayed(mPollingInterval);
        }
    }

    /**
     * Posts only while started, and replaces a queued trigger, so a trigger that ran across a stop
     * and a new start leaves one chain of triggers. The lock makes the check and the post one step.
     */
    protected synchronized void sendTriggerMessageDelayed(long delay)
    {
        if (mIsStarted) {
            mPrivateHandler.removeMessages(TRIGGER_COMPONENT_MSG);
            mPrivateHandler.sendEmptyMessageDelayed(TRIGGER_COMPONENT_MSG, delay);
        }
    }

    @Override
    public void addCallback(ISensorEventCallback callback)
    {
        // Callbacks go straight to the component, so the events it emits reach them directly.
        mSensorComponent.addCallback(callback);
    }

    @Override
    public void removeCallback(ISensorEventCallback callback)
    {
        mSensorComponent.removeCallback(callback);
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
        // Set before the first message is posted so that sendTriggerMessageDelayed posts it and
        // triggerInnerComponent does not drop it.
        mIsStarted = true;
        sendTriggerMessageDelayed(INITIAL_DELAY);
    }

    @Override
    public void stop(QuinoaContext context)
    {
        // Cleared before the component is stopped, so a trigger in progress does not reschedule.
        // removeMessages then drops any queued trigger; one posted just before the flag cleared
        // finds it cleared when it runs.
        mIsStarted = false;
        mSensorComponent.stop(context);
        mPrivateHandler.removeMessages(TRIGGER_COMPONENT_MSG);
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
    public String toString() {
        final StringBuilder sb = new StringBuilder("FixedIntervalComponentTrigger{");
        sb.append(", mSensorComponent=").append(mSensorComponent);
        sb.append(", mPollingInterval=").append(mPollingInterval);
        sb.append(", mIsStarted=").append(mIsStarted);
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
            triggerInnerComponent(mQuinoaContext);
        }
    }
}
