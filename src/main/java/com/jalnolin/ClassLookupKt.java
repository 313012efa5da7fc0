/*
 * Extension-style helpers that ask a ClassFinder for a class, either by class id or by Java class,
 * and unwrap the finder's result into its value, giving null when nothing is found.
 */
package com.jalnolin;

public final class ClassLookupKt {
    public static final OfferCallbacks lookupByClassId(ClassFinder $this$lookupByClassId, ClassId classId) {
        // The receiver arrives as the first parameter and is checked along with the key before any
        // lookup runs.
        ParamChecks.requireParameter($this$lookupByClassId, "<this>");
        ParamChecks.requireParameter(classId, "classId");
        ClassFinder.Result result = $this$lookupByClassId.findByClassId(classId);
        // A missing result maps to null instead of throwing, so callers must handle null.
        if (result == null) {
            return null;
        }
        return result.value();
    }

    public static final OfferCallbacks lookupByJavaClass(ClassFinder $this$lookupByJavaClass, JavaClass javaClass) {
        ParamChecks.requireParameter($this$lookupByJavaClass, "<this>");
        ParamChecks.requireParameter(javaClass, "javaClass");
        ClassFinder.Result result = $this$lookupByJavaClass.findByJavaClass(javaClass);
        // Same null mapping as lookupByClassId.
        if (result == null) {
            return null;
        }
        return result.value();
    }

}
