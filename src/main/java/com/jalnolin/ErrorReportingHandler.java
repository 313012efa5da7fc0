/*
 * Shared error reporter that treats every report as fatal. Both callbacks throw
 * IllegalStateException with a message naming the descriptor, so no report ever returns normally
 * to its caller.
 */
package com.jalnolin;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class ErrorReportingHandler implements ErrorReporter {
    @NotNull
    public static final ErrorReportingHandler INSTANCE;

    @Override
    public void reportCannotInferVisibility(@NotNull CallableMemberDescriptor descriptor) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        throw new IllegalStateException("Cannot infer visibility for " + descriptor);
    }

    @Override
    public void reportIncompleteHierarchy(@NotNull ClassDescriptor descriptor, @NotNull List<String> unresolvedSuperClasses) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        Intrinsics.checkNotNullParameter(unresolvedSuperClasses, "unresolvedSuperClasses");
        // The message holds the class name and the unresolved supertypes in List.toString form,
        // for example "[a, b]".
        throw new IllegalStateException("Incomplete hierarchy for class " + descriptor.getName() + ", unresolved classes " + unresolvedSuperClasses);
    }

    static {
        ErrorReportingHandler errorReportingHandler = new ErrorReportingHandler();
        INSTANCE = errorReportingHandler;
    }
}
