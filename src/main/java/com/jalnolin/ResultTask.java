package com.jalnolin;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * Runs a callable once and hands its value or error to listeners on the main thread. A listener
 * added after completion is also called at once, on the thread that adds it.
 */
public class ResultTask<T> {
    /**
     * Shared by every task that is not run immediately. A cached pool creates threads as needed.
     */
    public static Executor executor = Executors.newCachedThreadPool();

    public final Set<ResultListener2<T>> successListeners = new LinkedHashSet<>(1);
    public final Set<ResultListener2<Throwable>> failureListeners = new LinkedHashSet<>(1);
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Volatile because it is written on the executor thread and read on the main thread.
     */
    public volatile TaskResult<T> result = null;

    public ResultTask(Callable<TaskResult<T>> callable) {
        this(callable, false);
    }

    /**
     * When runNow is true the callable runs on the calling thread, otherwise on the executor.
     */
    public ResultTask(Callable<TaskResult<T>> callable, boolean runNow) {
        if (runNow) {
            try {
                setResult(callable.call());
            } catch (Throwable e) {
                // Throwable is caught, so even an Error from the callable becomes a failure result
                // instead of escaping the constructor.
                setResult(new TaskResult<>(e));
            }
        } else {
            executor.execute(new ResultFutureTask(callable));
        }
    }

    /**
     * Add a listener that is called with the value once the task succeeds.
     * If the task has already succeeded, the listener is called immediately.
     */
    public synchronized ResultTask<T> addSuccessListener(ResultListener2<T> listener) {
        // A result whose value is null does not count as success here.
        if (result != null && result.getValue() != null) {
            listener.onResult(result.getValue());
        }
        successListeners.add(listener);
        return this;
    }

    /**
     * Remove a success listener.
     */
    public synchronized ResultTask<T> removeSuccessListener(ResultListener2<T> listener) {
        successListeners.remove(listener);
        return this;
    }

    /**
     * Add a listener that is called with the error once the task fails.
     * If the task has already failed, the listener is called immediately.
     */
    public synchronized ResultTask<T> addFailureListener(ResultListener2<Throwable> listener) {
        if (result != null && result.getException() != null) {
            listener.onResult(result.getException());
        }
        failureListeners.add(listener);
        return this;
    }

    /**
     * Remove a failure listener.
     */
    public synchronized ResultTask<T> removeFailureListener(ResultListener2<Throwable> listener) {
        failureListeners.remove(listener);
        return this;
    }

    public final void setResult(TaskResult<T> result) {
        // A second set throws. Only one of the constructor path or done() ever sets it.
        if (this.result != null) {
            throw new IllegalStateException("A task may only be set once.");
        }
        this.result = result;
        notifyResultSet();
    }

    public final void notifyResultSet() {
        // Listeners are called on the main thread, so the result (success or failure)
        // is delivered there.
        handler.post(new Runnable() {
            @Override public void run() {
                if (result == null) {
                    return;
                }
                TaskResult<T> current = result;
                // A null value sends the result to the failure listeners with getException().
                if (current.getValue() != null) {
                    notifySuccessListeners(current.getValue());
                } else {
                    notifyFailureListeners(current.getException());
                }
            }
        });
    }

    public final synchronized void notifySuccessListeners(T value) {
        // Allows listener to remove itself during the call
        // to avoid ConcurrentModificationExceptions.
        List<ResultListener2<T>> listeners = new ArrayList<>(successListeners);
        for (ResultListener2<T> l : listeners) {
            l.onResult(value);
        }
    }

    public final synchronized void notifyFailureListeners(Throwable e) {
        List<ResultListener2<Throwable>> listeners = new ArrayList<>(failureListeners);
        // Allows listener to remove itself during the call
        // to avoid ConcurrentModificationExceptions.
        if (listeners.isEmpty()) {
            // With no failure listener the error is only logged, not rethrown.
            Logger.d("Lottie encountered an error but no failure listener was added:", e);
            return;
        }
        for (ResultListener2<Throwable> l : listeners) {
            l.onResult(e);
        }
    }

    public class ResultFutureTask extends FutureTask<TaskResult<T>> {
        public ResultFutureTask(Callable<TaskResult<T>> callable) {
            super(callable);
        }

        @Override public void done() {
            if (isCancelled()) {
                // We don't need to notify the listener of failure or success if it was cancelled.
                return;
            }

            try {
                setResult(get());
            } catch (InterruptedException | ExecutionException e) {
                // An ExecutionException wraps whatever the callable threw and is delivered as a
                // failure result.
                setResult(new TaskResult<>(e));
            }
        }
    }
}
