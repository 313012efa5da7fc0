/*
 * Type whose underlying descriptor is computed on first request and then cached. The constructor
 * wraps the computation in a cached value from the storage manager, and getDelegate and isComputed
 * both go through that value. refine returns a new lazy type on the same storage manager. Its
 * computation runs this type's original computation and passes the result through the refiner, so
 * refinement is also put off until the new type is first used.
 */
package com.jalnolin;

import org.jetbrains.annotations.NotNull;

public final class LazyKotlinType extends DelegatingType {
    @NotNull
    public final ValueFactory storageManager;
    @NotNull
    public final ComputeFunction<ClassDescriptor2> computation;
    @NotNull
    public final LazyValue<ClassDescriptor2> lazyValue;

    public LazyKotlinType(@NotNull ValueFactory storageManager, @NotNull final ComputeFunction<? extends ClassDescriptor2> computation) {
        super();
        Intrinsics.checkNotNullParameter(storageManager, "storageManager");
        Intrinsics.checkNotNullParameter(computation, "computation");
        this.storageManager = storageManager;
        // The unchecked cast widens "? extends ClassDescriptor2" to ClassDescriptor2. The
        // computation is only ever read through compute, so every value it yields is still a
        // ClassDescriptor2.
        this.computation = (ComputeFunction<ClassDescriptor2>) computation;
        this.lazyValue = this.storageManager.newCachedValue(computation);
    }

    public static final ComputeFunction<ClassDescriptor2> computationOf(LazyKotlinType $this) {
        return $this.computation;
    }

    @Override
    @NotNull
    public ClassDescriptor2 getDelegate() {
        return lazyValue.compute();
    }

    @Override
    public boolean isComputed() {
        return lazyValue.isComputed();
    }

    @NotNull
    @Override
    public LazyKotlinType refine(@NotNull TypeRefiner kotlinTypeRefiner) {
        Intrinsics.checkNotNullParameter(kotlinTypeRefiner, "kotlinTypeRefiner");
        return new LazyKotlinType(storageManager, new RefinedComputation(kotlinTypeRefiner, this));
    }

    /**
     * Computes the given type lazily and passes it through the refiner.
     */
    public static final class RefinedComputation extends LambdaBase<ClassDescriptor2> implements ComputeFunction<ClassDescriptor2> {
        public final TypeRefiner kotlinTypeRefiner;
        public final LazyKotlinType type;

        public RefinedComputation(TypeRefiner kotlinTypeRefiner, LazyKotlinType type) {
            super(0);
            this.kotlinTypeRefiner = kotlinTypeRefiner;
            this.type = type;
        }

        @Override
        public final ClassDescriptor2 compute() {
            // Calls the source type's raw computation rather than its cached value, so refining
            // neither fills nor reuses the source type's cache.
            return kotlinTypeRefiner.refineType(computationOf(type).compute());
        }
    }

}
