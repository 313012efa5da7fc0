/*
 * A visitor that sets a shared FlagHolder to true when it sees an annotation whose ClassId equals
 * JvmAnnotationClasses' repeatable annotation id; it never clears the flag.
 */
package com.jalnolin;

public final class AnnotationPresenceVisitor implements OfferCallbacks.Sender {
    public final FlagHolder flagHolder;

    public AnnotationPresenceVisitor(FlagHolder containsRepeatableAnnotation) {
        this.flagHolder = containsRepeatableAnnotation;
    }

    @Override
    public OfferCallbacks.Visitor visitAnnotation(ClassId classId, SourceElement source) {
        Intrinsics.checkNotNullParameter(classId, "classId");
        Intrinsics.checkNotNullParameter(source, "source");
        // The flag is only ever set, so one match anywhere keeps the result true.
        if (Intrinsics.areEqual(classId, JvmAnnotationClasses.INSTANCE.getRepeatableAnnotationClassId())) {
            flagHolder.enabled = true;
        }
        return null;
    }

    @Override
    public void visitEnd() {
    }
}
