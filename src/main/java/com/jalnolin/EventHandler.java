package com.jalnolin;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * Queues subscriber events and delivers them on the handler's looper in batches, with at most one
 * pending message at a time.
 */
public class EventHandler extends Handler implements ResultCallback3 {

    public final EventBus dispatcher;
    public final int maxBatchMillis;
    public final NodeQueue queue;
    public boolean scheduled;

    public EventHandler(EventBus eventBus, Looper looper, int messageBatchDurationMillis) {
        super(looper);
        this.dispatcher = eventBus;
        this.maxBatchMillis = messageBatchDurationMillis;
        this.queue = new NodeQueue();
    }

    @Override
    public void accept(EventSubscriber sb, Object event) {
        QueueNode pendingFlush = QueueNode.obtain(sb, event);
        synchronized (this) {
            queue.enqueue(pendingFlush);
            // Only the first event after the queue is drained posts a message; later events rely
            // on the running batch to pick them up.
            if (!this.scheduled) {
                this.scheduled = true;
                boolean sent = sendMessage(obtainMessage());
                // sendMessage fails when the looper is exiting, and the event would never be
                // delivered, so this is treated as fatal.
                if (!sent) {
                    throw new AppRuntimeException2("Could not send handler message");
                }
            }
        }
    }

    // Dispatches queued events until the queue is empty or the batch time is used up, then reschedules itself
    @Override
    public void handleMessage(Message msg) {
        boolean rescheduled = false;
        boolean drained = false;
        try {
            long timeBegin = SystemClock.uptimeMillis();
            QueueNode next;
            while (true) {
                next = queue.dequeue();
                if (next == null) {
                    synchronized (this) {
                        // Checked again under the lock so that an event queued by accept between
                        // the two checks is not lost.
                        next = queue.dequeue();
                        if (next == null) {
                            scheduled = false;
                            drained = true;
                            return;
                        }
                    }
                }
                dispatcher.invokeSubscriber(next);
                long timeElapsed = SystemClock.uptimeMillis() - timeBegin;
                // When the time budget is used, the batch yields to other looper messages and
                // continues in a new message. For example, with 10 ms, dispatch stops after the
                // event that reaches 10 ms.
                if (timeElapsed >= this.maxBatchMillis) {
                    boolean sent = sendMessage(obtainMessage());
                    if (!sent) {
                        throw new AppRuntimeException2("Could not send handler message");
                    }
                    rescheduled = true;
                    return;
                }
            }
        } finally {
            // scheduled stays true only when a follow-up message was posted. On return or on an
            // exception it becomes false, so the next accept posts again. A drained queue clears it
            // under the lock above, so it is not touched again here.
            if (!drained) {
                scheduled = rescheduled;
            }
        }
    }
}
