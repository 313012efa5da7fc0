/*
 * A constant wrapping an AnnotationOwner; its type comes from the wrapped value, whatever the
 * module.
 */
package com.jalnolin;

public final class TypedValueBinding extends ConstantValue<AnnotationOwner> {
   public TypedValueBinding(AnnotationOwner value) { super(value); }

   @Override
   public ClassDescriptor2 getType(ModuleDescriptor2 module) {
      return getValue().getType();
   }
}
