package com.jalnolin;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ChangeDispatcher {
    public final EventBus2 dispatcher;

    /**
     * Null when the registry holds no EventBus2. Every attach and detach is skipped in that case,
     * but the callback still runs.
     */
    public ChangeDispatcher(ClassRegistry components) {
        dispatcher = components.get(EventBus2.class);
    }

    public boolean hasDispatcher() {
        return dispatcher != null;
    }

    @FunctionalInterface
    public interface Callback {
        void onChanged(Item item);
    }

    // Detaches the items ahead of the target in the old list, applies the change,
    // then attaches the items ahead of the target in the new list
    public void dispatchChange(Item target, List<Item> oldChildren, List<Item> newChildren, Callback callback) {
        // detach the old items that come before the target
        if (hasDispatcher()) {
            // Insertion order keeps the list order, and duplicates collapse so no item is detached
            // twice.
            Set<Item> linkedhashset = new LinkedHashSet<>();
            for (Item curr : oldChildren) {
                // Identity comparison. If the target is absent, the whole list is collected.
                if (curr == target) break;
                linkedhashset.add(curr);
            }
            detachAll(linkedhashset);
        }

        // apply change
        callback.onChanged(target);

        // attach the new items that come before the target
        if (hasDispatcher()) {
            Set<Item> linkedhashset = new LinkedHashSet<>();
            for (Item curr : newChildren) {
                if (curr == target) break;
                linkedhashset.add(curr);
            }
            attachAll(linkedhashset);
        }
    }

    public final void attachAll(Set<Item> events) {
        for (Item curr : events) {
            // Each item is passed to its own handler, not to a shared one.
            curr.getHandler().attach(curr);
        }
    }

    public final void detachAll(Set<Item> events) {
        for (Item curr : events) {
            curr.getHandler().detach(curr);
        }
    }
}
