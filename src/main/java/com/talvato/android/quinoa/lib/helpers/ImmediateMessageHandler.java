package com.talvato.android.quinoa.lib.helpers;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * Abstract immediate message handler to be implemented and used to send messages directly.
 */
public abstract class ImmediateMessageHandler<T> {

    /**
     * Each instance owns a thread that the constructor starts. receiveMessage always runs on that
     * thread, never on the caller's thread.
     */
    private HandlerThread mHandlerThread;
    private ImmediateMessageHandlerImpl mImmediateMessageHandler;

    /**
     * Handler for T type of messages.
     *
     * @param name the name of the thread.
     */
    public ImmediateMessageHandler(String name) {
        mHandlerThread = new HandlerThread(name);
        // The thread must be started before its looper is requested, or getLooper has no looper to
        // return.
        mHandlerThread.start();
        mImmediateMessageHandler = new ImmediateMessageHandlerImpl(mHandlerThread);
    }

    /**
     * Sends a message.
     *
     * @param message message to be sent.
     */
    public void sendMessage(T message) {
        Message msg = new Message();
        msg.obj = message;
        // Returns without waiting. Messages are handled one at a time, in the order they were
        // sent.
        mImmediateMessageHandler.sendMessage(msg);
    }

    /**
     * Callback executed when a new message is received.
     *
     * @param message message received.
     */
    public abstract void receiveMessage(T message);

    /**
     * Implementation of {@link android.os.Handler}.
     */
    private class ImmediateMessageHandlerImpl extends Handler {
        public ImmediateMessageHandlerImpl(HandlerThread handlerThread) {
            super(handlerThread.getLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            T message = (T)msg.obj;
            receiveMessage(message);
        }
    }
}
