/*
 * Combines a list of type objects into one result. An empty list throws IllegalStateException and
 * a single-element list goes to w20.h0. Longer lists are scanned: a t44 is added as it is, a u41
 * is either returned at once when ps0.a holds or contributes b1() and marks the list as mixed, and
 * any other kind throws eu2. If w02.a flagged any element, an error type naming the list is
 * returned. Otherwise ui4.a_4.c combines the collected types, and for a mixed list it is run once
 * more over every element passed through z41.d, with both results joined by v02.d.
 */
package com.jalnolin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class TypeIntersectionKt {
    public static final gl4 intersectTypes(List<? extends gl4> list) {
        rr1.f(list, "types");
        int size = list.size();
        if (size != 0) {
            if (size != 1) {
                ArrayList simpleTypes = new ArrayList(p20.s(list, 10));
                Iterator<? extends gl4> typeIterator = list.iterator();
                boolean hasErrorType = false;
                boolean sawWrappedType = false;
                while (typeIterator.hasNext()) {
                    gl4 type = typeIterator.next();
                    // Flagged elements are still added below; the flag is only acted on after the
                    // loop, and an early return at ps0.a can bypass it.
                    hasErrorType = hasErrorType || w02.a(type);
                    if (type instanceof t44) {
                        simpleTypes.add(type);
                    } else if (type instanceof u41) {
                        if (ps0.a(type)) {
                            return type;
                        }
                        simpleTypes.add(((u41) type).b1());
                        sawWrappedType = true;
                    } else {
                        throw new eu2();
                    }
                }
                if (hasErrorType) {
                    t44 errorType = dw0.j("Intersection of error types: " + list);
                    rr1.e(errorType, "createErrorType(\"Interse\u2026 of error types: $types\")");
                    return errorType;
                } else if (!sawWrappedType) {
                    return ui4.a_4.c(simpleTypes);
                } else {
                    // The second pass converts every element, including plain t44 ones, so
                    // convertedTypes keeps the same length and order as the input list.
                    ArrayList convertedTypes = new ArrayList(p20.s(list, 10));
                    Iterator<? extends gl4> secondPassIterator = list.iterator();
                    while (secondPassIterator.hasNext()) {
                        convertedTypes.add(z41.d(secondPassIterator.next()));
                    }
                    ui4 intersector = ui4.a_4;
                    return v02.d(intersector.c(simpleTypes), intersector.c(convertedTypes));
                }
            } else {
                return w20.h0(list);
            }
        } else {
            throw new IllegalStateException("Expected some types".toString());
        }
    }
}
