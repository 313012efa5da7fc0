/*
 * Builds an AnnotationsImpl for the given owner in the given resolution context, after rejecting
 * null arguments.
 */
package com.jalnolin;

public final class SourceAnnotationsKt {
   public static final Annotations createAnnotations(ResolutionContext context, Annotated annotationsOwner) {
      Intrinsics.checkNotNullParameter(context, "<this>");
      Intrinsics.checkNotNullParameter(annotationsOwner, "annotationsOwner");
      return new AnnotationsImpl(context, annotationsOwner, false, 4, null);
   }
}
