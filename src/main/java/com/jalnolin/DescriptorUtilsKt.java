/*
 * A single static predicate that is true when a class descriptor is final and is not an enum
 * class.
 */
package com.jalnolin;

/**
 * 扩展方法
 */
public final class DescriptorUtilsKt {
  public static final boolean isFinalNonEnum(ClassDescriptor classDescriptor) {
    Intrinsics.checkNotNullParameter(classDescriptor, "<this>");
    return classDescriptor.getModality() == Modality.FINAL && classDescriptor.getKind() != ClassKind.ENUM_CLASS;
  }
}
