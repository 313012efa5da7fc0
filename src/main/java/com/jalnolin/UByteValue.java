/*
 * Wraps a byte constant as an unsigned byte. getType resolves the module's built-in UByte class,
 * falling back to an error type if it is not found. toString prints the signed value, so byte -1
 * prints as "-1.toUByte()".
 */
package com.jalnolin;

public final class UByteValue extends ConstantValue<Byte> {
    public UByteValue(byte value) {
        super(value);
    }

    @Override
    public KotlinType getType(ModuleDescriptor module) {
        ClassDescriptor byteDescriptor = ClassLookup.findClass(module, BuiltInNames.FqNames.uByte);
        SimpleType returnType = null;
        if (byteDescriptor != null) {
            returnType = byteDescriptor.getDefaultType();
        }
        if (returnType == null) {
            returnType = ErrorTypes.createErrorType("Unsigned type UByte not found");
        }
        return returnType;
    }

    @Override
    public String toString() {
        return getValue().intValue() + ".toUByte()";
    }

}
