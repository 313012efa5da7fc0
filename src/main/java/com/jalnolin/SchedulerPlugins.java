/*
 * Optional global hooks for schedulers: initScheduler builds a scheduler from a Callable and
 * onScheduler passes an existing one through. Each method uses its handler when one is set and
 * otherwise falls back to the default behavior. Every path rejects null input, and any failure
 * raised while running a handler or callable is routed through ErrorPropagation.propagate.
 */
package com.jalnolin;

import java.util.concurrent.Callable;

public final class SchedulerPlugins {
    public static volatile HandlerFunction<Callable<WorkScheduler>, WorkScheduler> initHandler;
    public static volatile HandlerFunction<WorkScheduler, WorkScheduler> schedulerHandler;

    public static <T, R> R applyHandler(HandlerFunction<T, R> handler, T input) {
        try {
            return handler.apply(input);
        } catch (Throwable error) {
            // Any Throwable from the handler, checked or not, is passed to
            // ErrorPropagation.propagate, and whatever that returns is thrown.
            throw ErrorPropagation.propagate(error);
        }
    }

    public static WorkScheduler applyInitHandler(HandlerFunction<Callable<WorkScheduler>, WorkScheduler> handler, Callable<WorkScheduler> callable) {
        WorkScheduler scheduler = applyHandler(handler, callable);
        if (scheduler == null) {
            throw new NullPointerException("Scheduler Callable returned null");
        }
        return scheduler;
    }

    public static WorkScheduler callRequireNonNull(Callable<WorkScheduler> callable) {
        try {
            WorkScheduler call = callable.call();
            if (call != null) {
                return call;
            }
            // This NullPointerException is thrown inside the try, so it also goes through
            // ErrorPropagation.propagate.
            throw new NullPointerException("Scheduler Callable returned null");
        } catch (Throwable error) {
            throw ErrorPropagation.propagate(error);
        }
    }

    public static WorkScheduler initScheduler(Callable<WorkScheduler> callable) {
        if (callable == null) {
            throw new NullPointerException("scheduler == null");
        }
        // The volatile field is read once into a local, so a handler replaced by another thread
        // cannot change between the null check and the call.
        HandlerFunction<Callable<WorkScheduler>, WorkScheduler> handler = initHandler;
        if (handler == null) {
            return callRequireNonNull(callable);
        } else {
            return applyInitHandler(handler, callable);
        }
    }

    public static WorkScheduler onScheduler(WorkScheduler scheduler) {
        if (scheduler == null) {
            throw new NullPointerException("scheduler == null");
        }
        HandlerFunction<WorkScheduler, WorkScheduler> handler = schedulerHandler;
        if (handler == null) {
            // With no handler set, the scheduler is returned unchanged.
            return scheduler;
        } else {
            return (WorkScheduler) applyHandler(handler, scheduler);
        }
    }
}
