/*
 * Compares declaration descriptors by the classifier each one names. equals requires the same
 * hash, the same number of type parameters, a non-null classifier on the other side, and that both
 * classifiers are stable, meaning neither local nor an error class; only then does the subclass's
 * matchesType decide. hashCode hashes the classifier's fully qualified name for stable classifiers
 * and the object identity otherwise, then caches the result. sameTypeChain compares two
 * classifiers by name and then by the names of their containing declarations.
 */
package com.jalnolin;

public abstract class AbstractTypeKey implements DeclarationDescriptor {

   /**
    * Zero means not yet computed, so a real hash of 0 is recomputed on every call.
    */
   public int cachedHash;

   @Override
   public abstract ClassifierDescriptor getClassifier();

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof DeclarationDescriptor)) {
         return false;
      } else {
         boolean result;
         check: {
            // The hash check comes first: differing names, and unstable classifiers hashed by
            // identity, usually fail here before any descriptor is inspected.
            if (other.hashCode() == this.hashCode()) {
               DeclarationDescriptor otherKey = (DeclarationDescriptor) other;

               if (otherKey.getTypeParameters().size() == this.getTypeParameters().size()) {


                  ClassifierDescriptor classifier1 = getClassifier();
                  ClassifierDescriptor classifier2 = otherKey.getClassifier();

                  if (classifier2 == null) {    // Null check
                     result = false;
                     break check;
                  }
                  // Local or error classifiers never equal another key here, so such keys are
                  // equal only to themselves through the identity check.
                  if (!this.isStableType(classifier1) || !this.isStableType(classifier2)) {
                     result = false;
                     break check;
                  } else {
                     result = this.matchesType(classifier2);
                     break check;
                  }
               }
            }

            result = false;
         }

         return result;
      }
   }

   public final boolean sameTypeChain(ClassifierDescriptor first, ClassifierDescriptor second) {
      Checks.checkNotNullParameter(first, "first");
      Checks.checkNotNullParameter(second, "second");
      boolean sameName = Checks.areEqual(first.getName(), second.getName());
      if (!sameName) {
         return false;
      } else {
         Annotated firstParent = first.getContainingDeclaration();
         Annotated secondParent = second.getContainingDeclaration();

         // Walks both parent chains in step. For B nested in A in package p against B nested in A
         // in package q, the names B and A match, then the package names differ and it returns
         // false. If either chain ends first, the loop exits and returns true.
         while(firstParent != null && secondParent != null) {
            if (firstParent instanceof ModuleDescriptor2) {
               return secondParent instanceof ModuleDescriptor2;
            }

            if (secondParent instanceof ModuleDescriptor2) {
               return false;
            } else if (firstParent instanceof PackageFragment) {
               boolean samePackage;
               if (secondParent instanceof PackageFragment && Checks.areEqual(((PackageFragment)firstParent).getFqName(), ((PackageFragment)secondParent).getFqName())) {
                  samePackage = true;
               } else {
                  samePackage = false;
               }

               return samePackage;
            } else if (secondParent instanceof PackageFragment) {
               return false;
            } else if (!Checks.areEqual(firstParent.getName(), secondParent.getName())) {
               return false;
            } else {
               firstParent = firstParent.getContainingDeclaration();
               secondParent = secondParent.getContainingDeclaration();
            }
         }

         return true;
      }
   }

    public final boolean isStableType(ClassifierDescriptor classifier) {
        return !DescriptorUtils.isLocal(classifier) && !DescriptorPredicates.isErrorClass(classifier);
    }

   public abstract boolean matchesType(ClassifierDescriptor classifier);

   @Override
   public int hashCode() {
      if (this.cachedHash != 0) {
         return this.cachedHash;
      } else {
         ClassifierDescriptor classifier = getClassifier();
         int hash;
         if (this.isStableType(classifier)) {
            hash = DescriptorPredicates.getFqNameSafe(classifier).hashCode();
         } else {
            hash = System.identityHashCode(this);
         }

         this.cachedHash = hash;
         return this.cachedHash;
      }
   }
}
