/*
 * Decides whether two types given through a TypeContext are structurally equivalent. isEquivalent
 * checks its arguments for null and hands off to isEquivalentType, which treats identical
 * references as equal, compares two simple types node by node with isEquivalentNode, and compares
 * two flexible types by both bounds. isEquivalentNode calls back into isEquivalentType for each
 * non-star argument, so nested arguments are checked recursively.
 */
package com.jalnolin;

public final class EquivalenceChecker {
   /**
    * Shared instance; the checker holds no fields of its own, so one object serves every call.
    */
   public static final EquivalenceChecker INSTANCE = new EquivalenceChecker();

   /**
    * Returns false early unless argument count, nullable mark, whether asDefinitelyNotNull gives
    * null, and the constructors all match; only then are the arguments compared.
    */
   public final boolean isEquivalentNode(TypeContext context, BaseCallback a, BaseCallback b) {
      if (context.argumentCount(a) == context.argumentCount(b) && context.isMarkedNullable(a) == context.isMarkedNullable(b)) {
         boolean isFinal;
         boolean otherIsFinal;
         if (context.asDefinitelyNotNull(a) == null) {
            isFinal = true;
         } else {
            isFinal = false;
         }

         if (context.asDefinitelyNotNull(b) == null) {
            otherIsFinal = true;
         } else {
            otherIsFinal = false;
         }

         if (isFinal == otherIsFinal && context.areEqualConstructors(context.typeConstructor(a), context.typeConstructor(b))) {
            // A true result from identicalArguments skips the per-argument loop.
            if (context.identicalArguments(a, b)) {
               return true;
            }

            int i = context.argumentCount(a);

            for(int index = 0; index < i; ++index) {
               TypeArgument aParam = context.getArgument(a, index);
               TypeArgument bParam = context.getArgument(b, index);
               // A star and a non-star argument never match; two stars match without any variance
               // or type check.
               if (context.isStarProjection(aParam) != context.isStarProjection(bParam)) {
                  return false;
               }

               if (!context.isStarProjection(aParam)) {
                  if (context.getVariance(aParam) != context.getVariance(bParam)) {
                     return false;
                  }

                  // Non-star arguments need equal variance and recursively equivalent types.
                  if (!this.isEquivalentType(context, context.getType(aParam), context.getType(bParam))) {
                     return false;
                  }
               }
            }

            return true;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   public final boolean isEquivalent(TypeContext context, TypeMarker a, TypeMarker b) {
      NullChecks.checkParameter(context,"context");
      NullChecks.checkParameter(a, "a");
      NullChecks.checkParameter(b, "b");
      return this.isEquivalentType(context, a, b);
   }

   public final boolean isEquivalentType(TypeContext context, TypeMarker a, TypeMarker b) {
      boolean equal;
      // Identical references are equal without consulting the context.
      if (a == b) {
         equal = true;
      } else {
         BaseCallback classifierA = context.asSimpleType(a);
         BaseCallback classifierB = context.asSimpleType(b);
         // Two simple types are compared as nodes; if either side is not simple, the flexible test
         // below decides.
         if (classifierA != null && classifierB != null) {
            return this.isEquivalentNode(context, classifierA, classifierB);
         }

         ViewCallbacks typeParameterA = context.asFlexibleType(a);
         ViewCallbacks typeParameterB = context.asFlexibleType(b);
         // Both sides must be flexible; lower bounds are compared first and upper bounds only if
         // the lower ones match.
         return typeParameterA == null || typeParameterB == null ? false : (!this.isEquivalentNode(context, context.lowerBound(typeParameterA), context.lowerBound(typeParameterB)) ? false : this.isEquivalentNode(context, context.upperBound(typeParameterA), context.upperBound(typeParameterB)));
      }

      return equal;
   }
}
