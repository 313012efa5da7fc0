/*
 * Gives Annotated owners a lookup of one annotation by FqName, scanning the owner's annotation
 * list in order.
 */
package com.jalnolin;

import java.util.Iterator;

public interface Annotated extends Annotated3{
    final class AnnotatedDefaults{
        /**
         * Returns the first annotation whose classId.b() matches fqName under Intrinsics.a, or
         * null when none matches or the list is empty.
         */
        public static AnnotationInstance findAnnotation(Annotated owner, FqName fqName) {
            Intrinsics.f(fqName, "fqName");
            Iterator<AnnotationInstance> iterator = owner.getAnnotations().iterator();

            Object found;
            while(true) {
                if (iterator.hasNext()) {
                    Object element = iterator.next();
                    AnnotationInstance annotation = (AnnotationInstance)element;
                    ClassId classId = annotation.getClassId();
                    // An annotation without a ClassId yields a null name, which is still passed to
                    // Intrinsics.a rather than skipped.
                    FqName name = classId != null ? classId.b() : null;
                    if (!Intrinsics.a(name, fqName)) {
                        continue;
                    }

                    found = element;
                    break;
                }

                found = null;
                break;
            }

            return (AnnotationInstance)found;
        }
    }
}
