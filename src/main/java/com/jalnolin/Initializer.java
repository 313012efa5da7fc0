package com.jalnolin;

/**
 * Lazy initializer that calls getScope and stores the scope an adapter wraps, not the adapter
 * itself.
 */
public final class Initializer extends BaseLambda<Scope> implements ComputeFunction<Scope> {
    public final ComputeFunction<Scope> getScope;

    public Initializer(ComputeFunction<? extends Scope> getScope) {
        super(0);
        this.getScope = (ComputeFunction<Scope>) getScope;
    }

    @Override
    public final Scope invoke() {
        Scope scope = this.getScope.invoke();
        // adapters are unwrapped so the stored value is the scope they wrap
        return scope instanceof ScopeAdapter ? ((ScopeAdapter) scope).unwrap() : scope;
    }
}
