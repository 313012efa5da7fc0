/*
 * Holds a lifecycle state, tied to an owner through a weak reference, and tells registered
 * callbacks when the state changes. setState notifies each callback first and only then stores the
 * new value.
 */
package com.jalnolin;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultListenableState extends ListenableState {

    /**
     * A copy-on-write list, so a callback can add or remove listeners while setState is looping
     * over them without breaking the loop.
     */
    public final List<ResultCallback> listeners = new CopyOnWriteArrayList<>();

    public final WeakReference<StateOwner> owner;

    public LifecycleState state;

    public DefaultListenableState(StateOwner owner) {
        this.owner = new WeakReference<>(owner);
        this.state = LifecycleState.INITIALIZED;
    }

    @Override
    public void addListener(@NonNull ResultCallback block) {

        // Once the owner has been collected, new listeners are silently dropped.
        if (owner.get() == null) return;

        listeners.add(block);
    }

    @NonNull
    @Override
    public LifecycleState getState() {
        return state;
    }

    @Override
    public void removeListener(@NonNull ResultCallback block) {

        listeners.remove(block);
    }

    public void setState(@NonNull LifecycleState state) {

        // Setting the same state again notifies no one.
        if (this.state == state) return;

        // Notify all the listeners
        for (ResultCallback callback : listeners) {
            // The field still holds the old state here, so a callback that calls getState sees the
            // previous value, not the one it is passed.
            callback.onResult(state);
        }

        this.state = state;
    }

}
