/*
 * Holds, as static fields, a set of top-level ClassIds built from JvmAnnotationNames entries and
 * the ClassId of the REPEATABLE_ANNOTATION name. containsRepeatableAnnotation passes an
 * AnnotationPresenceVisitor to the given class's sendData and returns the flag that the visitor
 * may set.
 */
package com.jalnolin;

import java.util.LinkedHashSet;
import java.util.Set;

public final class AnnotationClassIds {
    public static final AnnotationClassIds INSTANCE = new AnnotationClassIds();
    public static final ClassId repeatableAnnotationClassId;
    public static final Set<ClassId> repeatableAnnotations;

    static {
        Iterable annotationNames = o20.k(new FqName[]{JvmAnnotationNames.a, JvmAnnotationNames.k, JvmAnnotationNames.l, JvmAnnotationNames.d, JvmAnnotationNames.f, JvmAnnotationNames.i});
        // LinkedHashSet keeps the order in which the names are added and drops any repeated
        // ClassId.
        LinkedHashSet<ClassId> classIds = new LinkedHashSet<>();
        for (FqName name : (Iterable<FqName>) annotationNames) {
            classIds.add(ClassId.topLevel(name));
        }
        repeatableAnnotations = classIds;
        ClassId classId = ClassId.topLevel(JvmAnnotationNames.REPEATABLE_ANNOTATION);
        Intrinsics.checkNotNullExpressionValue(classId, "topLevel(JvmAnnotationNames.REPEATABLE_ANNOTATION)");
        repeatableAnnotationClassId = classId;
    }

    public final ClassId getRepeatableAnnotationClassId() {
        return repeatableAnnotationClassId;
    }

    public final Set<ClassId> getRepeatableAnnotations() {
        return repeatableAnnotations;
    }

    public final boolean containsRepeatableAnnotation(OfferCallbacks klass) {
        // The flag starts false and is read as soon as sendData returns, so only visits made
        // during that call count toward the result.
        Intrinsics.checkNotNullParameter(klass, "klass");
        FlagHolder containsRepeatableAnnotation = new FlagHolder();
        klass.sendData(new AnnotationPresenceVisitor(containsRepeatableAnnotation), null);
        return containsRepeatableAnnotation.enabled;
    }
}
