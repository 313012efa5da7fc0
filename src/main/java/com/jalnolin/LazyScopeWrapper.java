/*
 * Supplies its inner scope on demand from a lazy value built by the storage provider around an
 * Initializer. The Initializer unwraps any ScopeAdapter result, so the value stored is the
 * underlying scope.
 */
package com.jalnolin;

public final class LazyScopeWrapper extends ScopeAdapter {
    public final LazyValue<Scope> lazyValue;

    public LazyScopeWrapper(StorageProvider storageManager, ComputeFunction<? extends Scope> getScope) {
        this.lazyValue = storageManager.createLazyValue(new Initializer(getScope));
    }

    @Override
    public Scope getInnerScope() {
        return this.lazyValue.invoke();
    }

    public LazyScopeWrapper(StorageProvider storageManager, ComputeFunction getScope, int i, NoOpHolder marker) {
        // bit 0 of the mask selects the default storage manager
        this((i & 1) != 0 ? LockingStorage.NO_LOCKS : storageManager, getScope);
    }

    public LazyScopeWrapper(ComputeFunction<? extends Scope> getScope) {
        this((StorageProvider) null, getScope, 1, (NoOpHolder) null);
    }
}
