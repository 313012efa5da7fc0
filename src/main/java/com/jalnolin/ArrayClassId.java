/*
 * Holds a class id together with an array dimension count and compares by both values. The
 * toString form wraps the class id in one "kotlin/Array<" ... ">" pair per dimension.
 */
package com.jalnolin;

public final class ArrayClassId {
   public final ClassId classId;
   public final int arrayDimensions;

   /**
    * The dimension count is stored unchecked. Zero or a negative value makes toString print the
    * bare class id.
    */
   public ArrayClassId(ClassId classId, int dimensions) {
      Intrinsics.checkNotNullParameter(classId, "classId");
      this.classId = classId;
      this.arrayDimensions = dimensions;
   }

   public final ClassId getClassId() {
      return this.classId;
   }

   public final int getArrayDimensions() {
      return this.arrayDimensions;
   }

   public final int getDimensions() {
      return this.arrayDimensions;
   }

   public final ClassId getElementClassId() {
      return this.classId;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof ArrayClassId)) {
         return false;
      } else {
         ArrayClassId otherId = (ArrayClassId)other;
         if (!Intrinsics.areEqual(this.classId, ((ArrayClassId)other).classId)) {
            return false;
         } else {
            return this.arrayDimensions == otherId.arrayDimensions;
         }
      }
   }

   @Override
   public int hashCode() {
      // Example: a class id hashing to 10 with 2 dimensions gives 10 * 31 + 2 = 312.
      return this.classId.hashCode() * 31 + this.arrayDimensions;
   }

   @Override
   public String toString() {
      StringBuilder result = new StringBuilder();
      int count = this.arrayDimensions;

      int i;
      // Example: 2 dimensions around class id X builds "kotlin/Array<kotlin/Array<X>>". The
      // closing brackets come from the second loop.
      for(i = 0; i < count; ++i) {
         result.append("kotlin/Array<");
      }

      result.append(this.classId);
      count = this.arrayDimensions;

      for(i = 0; i < count; ++i) {
         result.append(">");
      }

      String text = result.toString();
      Intrinsics.checkNotNullExpressionValue(text, "StringBuilder().apply(builderAction).toString()");
      return text;
   }
}
