/*
 * A future whose value comes from two steps: wait for an input future, pass its value to a
 * function that returns a second future, then take that future's outcome. run does the work and
 * must be invoked once the input is complete; it stores the second future in resultFuture and
 * completes this future from a listener on it. Both get methods wait on the input, on doneLatch
 * and on resultFuture before reading the stored result, so exceptions from either stage surface
 * promptly. cancel hands its interrupt flag to run through signalQueue and cancels whichever stage
 * futures still exist.
 */
package com.jalnolin;

import com.google.common.util.concurrent.ListenableFuture;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ChainingFuture<I, O> extends ResultFuture<O> implements Runnable {
    /**
     * Counted down once at the end of run, so get cannot reach resultFuture before run has set it.
     */
    public final CountDownLatch doneLatch;
    public FutureFunction<? super I, ? extends O> function;
    public ListenableFuture<? extends I> inputFuture;
    /**
     * Volatile because run writes it and get or cancel read it on other threads; it is nulled once
     * the second future completes.
     */
    public volatile ListenableFuture<? extends O> resultFuture;
    /**
     * Capacity one; cancel puts its mayInterrupt flag here and run takes it if it finds the future
     * cancelled after applying the function.
     */
    public final BlockingQueue<Boolean> signalQueue;

    @Override
    public O get() throws InterruptedException, ExecutionException {
        // Waits in the same order run works: input, then run's completion, then the second future,
        // whose own get rethrows its failure.
        if (!isDone()) {
            Future<? extends I> input = this.inputFuture;
            if (input != null) {
                input.get();
            }
            this.doneLatch.await();
            Future<? extends O> result = this.resultFuture;
            if (result != null) {
                result.get();
            }
        }
        return super.get();
    }

    @Override
    public O get(long timeout, TimeUnit timeUnit) throws InterruptedException, ExecutionException, TimeoutException {
        if (!isDone()) {
            // All waiting is done in nanoseconds so the remaining budget can be reduced by elapsed
            // time; for example, 2 seconds becomes 2,000,000,000 ns, and if the input takes 0.5 s
            // about 1,500,000,000 ns remain for the latch.
            TimeUnit nanos = TimeUnit.NANOSECONDS;
            if (timeUnit != nanos) {
                timeout = nanos.convert(timeout, timeUnit);
                timeUnit = nanos;
            }
            Future<? extends I> input = this.inputFuture;
            if (input != null) {
                long nanoTime = System.nanoTime();
                input.get(timeout, timeUnit);
                // Math.max guards against a negative elapsed time, which would otherwise lengthen
                // the budget.
                timeout -= Math.max(0L, System.nanoTime() - nanoTime);
            }
            long nanoTime2 = System.nanoTime();
            if (!this.doneLatch.await(timeout, timeUnit)) {
                throw new TimeoutException();
            }
            timeout -= Math.max(0L, System.nanoTime() - nanoTime2);
            Future<? extends O> result = this.resultFuture;
            if (result != null) {
                result.get(timeout, timeUnit);
            }
        }
        return super.get(timeout, timeUnit);
    }

    public ChainingFuture(FutureFunction<? super I, ? extends O> function, ListenableFuture<? extends I> listenableFuture) {
        this.signalQueue = new LinkedBlockingQueue<>(1);
        this.doneLatch = new CountDownLatch(1);
        this.function = ArgChecks.checkNotNull(function);
        this.inputFuture = ArgChecks.checkNotNull(listenableFuture);
    }

    @Override // java.util.concurrent.Future
    public boolean cancel(boolean z) {
        // Only the call that actually cancels continues, so the flag is put on the single-slot
        // queue at most once.
        if (!super.cancel(z)) {
            return false;
        }
        putUninterruptibly(this.signalQueue, Boolean.valueOf(z));
        cancelQuietly(this.inputFuture, z);
        cancelQuietly(this.resultFuture, z);
        return true;
    }

    public final void cancelQuietly(Future<?> future, boolean z) {
        if (future != null) {
            future.cancel(z);
        }
    }

    /**
     * Retries the put until it succeeds, then restores the thread's interrupt status if an
     * interrupt was swallowed.
     */
    public final <E> void putUninterruptibly(BlockingQueue<E> blockingQueue, E e) {
        boolean interrupted = false;
        try {
            while (true) {
                try {
                    blockingQueue.put(e);
                    return;
                } catch (InterruptedException unused) {
                    interrupted = true;
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Same retry-and-restore pattern for take; in run it blocks until cancel has put its flag.
     */
    public final <E> E takeUninterruptibly(BlockingQueue<E> blockingQueue) {
        boolean interrupted = false;
        try {
            while (true) {
                try {
                    return blockingQueue.take();
                } catch (InterruptedException unused) {
                    interrupted = true;
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override // java.lang.Runnable
    public void run() {
        try {
            Object input;
            try {
                input = Futures.getValue(this.inputFuture);
            } catch (CancellationException e) {
                // A cancelled input cancels this future without interrupting.
                cancel(false);
                return;
            } catch (ExecutionException e) {
                // The input's failure cause becomes this future's failure, unwrapped from
                // ExecutionException.
                setException(e.getCause());
                return;
            }
            final ListenableFuture<? extends O> apply = this.function.apply((I) input);
            this.resultFuture = apply;
            // If this future was cancelled while the function ran, the new future is cancelled
            // with the flag cancel supplied instead of being awaited.
            if (!isCancelled()) {
                apply.addListener(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        try {
                            ChainingFuture.this.set(Futures.getValue(apply));
                        } catch (CancellationException unused) {
                            ChainingFuture.this.cancel(false);
                        } catch (ExecutionException e) {
                            ChainingFuture.this.setException(e.getCause());
                        } finally {
                            // Cleared whatever the outcome so the finished future is no longer
                            // held or cancelled later.
                            ChainingFuture.this.resultFuture = null;
                        }
                    }
                }, Executors2.getExecutor());
                return;
            }
            apply.cancel(takeUninterruptibly(this.signalQueue).booleanValue());
            this.resultFuture = null;
        } catch (UndeclaredThrowableException e) {
            setException(e.getCause());
        } catch (Exception e2) {
            setException(e2);
        } catch (Error e3) {
            setException(e3);
        } finally {
            // References are dropped and the latch released in every path, so waiting get calls
            // always proceed.
            this.function = null;
            this.inputFuture = null;
            this.doneLatch.countDown();
        }
    }
}
