/*
 * Factory contract for lazy values, cached values and several map or cache kinds. Each is built
 * from a compute function or a key-to-value function, while evaluate returns a computed result
 * directly.
 */
package com.jalnolin;

public interface ValueFactory {
    <T> LazyValue<T> newLazy(ComputeFunction<? extends T> function);

    <K, V> Predicate2<K, V> newLoadingCache(Predicate<? super K, ? extends V> predicate);

    <T> CachedValue<T> newConditional(ComputeFunction<? extends T> function, Predicate<? super Boolean, ? extends T> predicate, Predicate<? super T, UnitResult> predicate2);

    <K, V> LinkedCache<K, V> newLinkedMap();

    <T> CachedValue<T> newCachedValue(ComputeFunction<? extends T> function);

    <K, V> LoadingMap<K, V> newLoadingMap(Predicate<? super K, ? extends V> predicate);

    <T> CachedValue<T> newDefault(ComputeFunction<? extends T> function, T t);

    <T> T evaluate(ComputeFunction<? extends T> function);

    <K, V> SynchronizedCache<K, V> newSynchronizedMap();
}
