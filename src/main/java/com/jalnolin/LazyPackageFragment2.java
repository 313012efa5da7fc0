/*
 * A DeferredPackageFragment that always reports itself non-empty; its constructor passes both
 * arguments to the superclass, then each to rr1.f.
 */
package com.jalnolin;

import java.util.List;

public final class LazyPackageFragment2 extends DeferredPackageFragment {

    @Override
    public boolean isEmpty() {
        return false;
    }

    public LazyPackageFragment2(ValueFactory valueFactory, ComputeFunction<? extends List<? extends ComputedItem>> computeFunction) {
        super(valueFactory, computeFunction);
        rr1.f(valueFactory, "storageManager");
        rr1.f(computeFunction, "compute");
    }


}
