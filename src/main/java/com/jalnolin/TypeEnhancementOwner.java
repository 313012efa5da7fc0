/*
 * Declares accessors for an element's optional flag, reference, annotations and type qualifier.
 * NullableChecks.hasTypeQualifier returns true only when getTypeQualifier returns a non-null
 * value.
 */
package com.jalnolin;

import java.util.List;

public interface TypeEnhancementOwner extends LimitHost, TypeAnnotationOwner {
   boolean isOptional();

   PackageFragmentLookup getReference();

   List<AnnotationEntry> getAnnotations();

   TypeQualifier getTypeQualifier();

   public static final class NullableChecks {

      public static boolean hasTypeQualifier(TypeEnhancementOwner owner) {
         return owner.getTypeQualifier() != null;
      }
   }
}
