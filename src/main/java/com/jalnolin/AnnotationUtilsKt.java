/*
 * Wraps java.lang.annotation.Annotation arrays in WrappedAnnotation objects. toWrappedList wraps
 * each element in array order into a list presized to the array length. findAnnotation scans in
 * order and wraps only the first annotation whose class id's fully qualified name matches fqName
 * under rr1.a.
 */
package com.jalnolin;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;

public final class AnnotationUtilsKt {
    public static final List<WrappedAnnotation> toWrappedList(Annotation[] annotations) {
        rr1.f(annotations, "<this>");
        ArrayList<WrappedAnnotation> list = new ArrayList<>(annotations.length);
        for (Annotation annotation : annotations) {
            list.add(new WrappedAnnotation(annotation));
        }
        return list;
    }

    public static final WrappedAnnotation findAnnotation(Annotation[] annotations, r81 fqName) {
        rr1.f(annotations, "<this>");
        rr1.f(fqName, "fqName");
        int length = annotations.length;
        int i = 0;
        Annotation match;
        while (true) {
            if (i < length) {
                Annotation annotation = annotations[i];
                if (rr1.a(ClassIds.idOf(ClassMapping.toClass(ClassMapping.classOf(annotation))).toFqName(), fqName)) {
                    match = annotation;
                    break;
                }
                i++;
            } else {
                match = null;
                break;
            }
        }
        // match stays null when no element matched, including for an empty array, and then the
        // method returns null.
        if (match != null) {
            return new WrappedAnnotation(match);
        }
        return null;
    }
}
