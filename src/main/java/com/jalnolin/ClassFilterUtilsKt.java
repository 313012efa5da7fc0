/*
 * Returns true only when the descriptor passes DescriptorPredicates.isEligible and the g() value
 * of its resolved id is in the filter's annotation set. An unresolved id passes null to the
 * membership check instead.
 */
package com.jalnolin;

import java.util.Set;

public final class ClassFilterUtilsKt {
    public static final boolean matchesAnnotationSet(AnnotationFilter annotationFilter, g10 classDescriptor) {
        rr1.f(annotationFilter, "<this>");
        rr1.f(classDescriptor, "classDescriptor");
        if (DescriptorPredicates.isEligible(classDescriptor)) {
            Set filterSet = annotationFilter.getAnnotationSet();
            l10 id = ClassIdResolver.resolve(classDescriptor);
            if (CollectionUtils2.contains(filterSet, id != null ? id.g() : null)) {
                return true;
            }
        }
        return false;
    }
}
