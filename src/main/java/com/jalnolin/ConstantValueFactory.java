/*
 * Creates a constant value for a field given its descriptor; the nested NoConstantFactory
 * singleton passes both arguments to Intrinsics.f and then returns null for every field.
 */
package com.jalnolin;

public interface ConstantValueFactory {
    ConstantValue<?> createConstantValue(FieldReference field, MemberDescriptor descriptor);

    final class NoConstantFactory implements ConstantValueFactory {
        public static final NoConstantFactory INSTANCE = new NoConstantFactory();

        @Override
        public ConstantValue<?> createConstantValue(FieldReference field, MemberDescriptor descriptor) {
            Intrinsics.f(field, "field");
            Intrinsics.f(descriptor, "descriptor");
            return null;
        }
    }
}
