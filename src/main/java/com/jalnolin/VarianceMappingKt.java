/*
 * Maps INVARIANT to INV, IN_VARIANCE to IN and OUT_VARIANCE to OUT. A null argument is rejected by
 * the parameter check before the switch, and any other constant throws
 * NoWhenBranchMatchedException.
 */
package com.jalnolin;

public final class VarianceMappingKt {

    public static final ProjectionKind toProjectionKind(Variance variance) {
        Intrinsics.checkNotNullParameter(variance, "<this>");
        switch (variance) {
            case INVARIANT:
                return ProjectionKind.INV;
            case IN_VARIANCE:
                return ProjectionKind.IN;
            case OUT_VARIANCE:
                return ProjectionKind.OUT;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }
}
