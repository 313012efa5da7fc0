/*
 * Holds a retry count, a weak reference to a listener, and a handler bound to the looper of the
 * constructing thread. When the handler receives message code 1420, it calls back into its owner's
 * notifyListener. That passes the listener whether retryCount is still below the limit of 3.
 * Callers set retryCount through the public field. reset cancels pending 1420 messages and zeroes
 * the count. release drops the listener and the handler after cancelling pending messages, so no
 * callback follows.
 */
package com.jalnolin;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class ExponentialBackoff {
    private static final int RETRY_LIMIT = 3;
    public int retryCount = 0;
    public WeakReference<BackoffListener> listenerRef;
    public BackoffHandler handler;

    public interface BackoffListener {
        void onStateChanged(boolean shouldRetry);
    }

    public ExponentialBackoff(BackoffListener notifier) {
        if (null == notifier) {
            throw new NullPointerException("BackoffNotifier shouldn't be null");
        }

        // Always creates the handler here, since the field is still null. The handler captures
        // Looper.myLooper(), so construction must happen on a thread that has a Looper.
        handler = getHandler();

        listenerRef = new WeakReference<>(notifier);
    }



    /**
     * Static, and holding its owner only weakly, so queued messages do not keep the
     * ExponentialBackoff alive.
     */
    public static class BackoffHandler extends Handler {
        public WeakReference<ExponentialBackoff> owner;

        public BackoffHandler(ExponentialBackoff parent) {
            super(Looper.myLooper());
            owner = new WeakReference<>(parent);
        }

        @Override
        public void handleMessage(Message message) {
            try {
                if (message.what == 1420) {
                    // If the owner has been garbage collected, the message is dropped without
                    // notifying anyone.
                    if (null != owner && null != owner.get()) {
                        dispatchNotify(owner.get());
                    }
                }

                super.handleMessage(message);
            } catch (Exception ex) {
                Logger4.log("ExponentialBackoff", "release mode, EBO skipping.");
            }
        }
    }

    public static void dispatchNotify(ExponentialBackoff backoffManager) {
        backoffManager.notifyListener();
    }

    public final BackoffHandler getHandler() {
        if (handler == null) {
            handler = new BackoffHandler(this);
        }

        return handler;
    }

    public final boolean shouldRetry() {
        // Example: retryCount 2 reports true, while 3 or more reports false.
        return (retryCount < RETRY_LIMIT);
    }


    public final void notifyListener() {
        // Reports nothing once the listener has been collected or release has nulled the
        // reference.
        if (null != listenerRef && null != listenerRef.get()) {
            listenerRef.get().onStateChanged(shouldRetry());
        }
    }

    public void release() {
        // The listener is cleared first, and cancelPending runs while the handler field is still
        // set. Nulling the handler before this call would leave queued 1420 messages in place.
        listenerRef = null;
        cancelPending();

        handler = null;
    }

    public final void cancelPending() {
        try {
            if (null != handler && handler.hasMessages(1420)) {
                handler.removeMessages(1420);
            }
        } catch (NullPointerException ex) {
            Logger4.log("ExponentialBackoff", "Handler is null");
        }
    }

    public void reset() {
        cancelPending();
        retryCount = 0;
    }
}
