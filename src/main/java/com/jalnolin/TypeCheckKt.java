/*
 * Two static checks on a class descriptor: whether its default type is a SimpleType, directly or
 * as a WrappedType's delegate, and whether InlineClassesUtils reports it as inline.
 */
package com.jalnolin;

public final class TypeCheckKt {

   public static final boolean isNullableOrWrapped(ClassDescriptor2 descriptor) {
      Checks.checkNotNullParameter(descriptor, "<this>");
      ValueType type = descriptor.getDefaultType();
      return type instanceof SimpleType || type instanceof WrappedType && ((WrappedType) type).getDelegate() instanceof SimpleType;
   }

   public static final boolean isInlineClassType(ClassDescriptor2 descriptor) {
      Checks.checkNotNullParameter(descriptor, "<this>");
      return InlineClassesUtils.isInlineClass(descriptor);
   }
}
