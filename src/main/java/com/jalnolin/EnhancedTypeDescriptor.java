/*
 * Provides one shared marker whose qualified name comes from the interface's default
 * implementation. Asking for its type, source or arguments throws IllegalStateException, so
 * callers may only test for its presence.
 */
package com.jalnolin;

import java.util.Map;

/** Descriptor that marks an enhanced type; only its presence matters. */
public final class EnhancedTypeDescriptor implements AnnotationOwner {
  public static final EnhancedTypeDescriptor INSTANCE = new EnhancedTypeDescriptor();

  public final Void throwUnsupported() {
    throw new IllegalStateException(
        "No methods should be called on this descriptor. Only its presence matters".toString());
  }

  @Override
  public QualifiedName getQualifiedName() {
    return AnnotationOwner.DefaultImpls.getQualifiedName(this);
  }

  @Override
  public TypeDescriptor getType() {
    throwUnsupported();
    // This line is never reached because throwUnsupported always throws; the statement only gives
    // the method an ending the compiler accepts.
    throw null;
  }

  @Override
  public SourceElement getSource() {
    throwUnsupported();
    throw null;
  }

  @Override
  public Map<Name, ConstantValue<?>> getAllValueArguments() {
    throwUnsupported();
    throw null;
  }

  @Override
  public String toString() {
    return "[EnhancedType]";
  }
}
