/*
 * Produces integer values for keyframe animation. For a keyframe and a fraction, it returns a
 * value supplied by an optional callback, or else one computed from the keyframe's start and end
 * values. The methods o and i both route through p.
 */
package com.jalnolin;

import java.util.List;

public class x20 extends a02<Integer> {
    public x20(List<zz1<Integer>> list) {
        super(list);
    }

    public int o() {
        return p(b(), d());
    }

    public int p(zz1<Integer> keyframe, float f) {
        Object endValue;
        Integer startValue = keyframe.b;
        // Both the start value and the end value must be present; if either is null, this throws
        // instead of returning a default.
        if (startValue == null || (endValue = keyframe.c) == null) {
            throw new IllegalStateException("Missing values for keyframe.");
        }
        int start = startValue.intValue();
        int end = ((Integer) endValue).intValue();
        nd2<Integer> valueCallback = this.e;
        // A non-null callback result takes precedence; a null result falls through to the
        // computation from start, end and the fraction.
        if (valueCallback != null) {
            Integer callbackValue = valueCallback.b(keyframe.e, keyframe.f, Integer.valueOf(start), Integer.valueOf(end), f, e(), f());
            if (callbackValue != null) {
                return callbackValue.intValue();
            }
        }
        return wf1.c(kn2.c(f, 0.0f, 1.0f), start, end);
    }

    @Override
    public Integer i(zz1<Integer> keyframe, float f) {
        // Returns p's int result boxed as an Integer, so both entry points give the same value.
        return p(keyframe, f);
    }
}
