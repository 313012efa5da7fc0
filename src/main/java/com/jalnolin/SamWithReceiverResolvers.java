/*
 * Holds a collection of receiver resolvers together with a cache map that it asks the given
 * storage manager to create as a new linked map keyed by ClassDescriptor. Both constructor
 * arguments are checked as non-null first.
 */
package com.jalnolin;

public final class SamWithReceiverResolvers implements SamResolver {
    public final Iterable<Object> samWithReceiverResolvers;
    public final StorageMap<ClassDescriptor, Status2> resolverCache;

    public SamWithReceiverResolvers(ValueFactory storageManager, Iterable<? extends Object> samWithReceiverResolvers) {
        Intrinsics.checkNotNullParameter(storageManager, "storageManager");
        Intrinsics.checkNotNullParameter(samWithReceiverResolvers, "samWithReceiverResolvers");
        // The unchecked cast only widens the element type, so the iterable is stored as given.
        this.samWithReceiverResolvers = (Iterable<Object>) samWithReceiverResolvers;
        this.resolverCache = storageManager.newLinkedMap();
    }
}
