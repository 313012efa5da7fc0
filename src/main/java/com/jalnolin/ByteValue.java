/*
 * Constant value holding a byte, whose type is the module's built-in byte type and whose text form
 * appends .toByte().
 */
package com.jalnolin;

public final class ByteValue extends ConstantValue<Byte> {
    public ByteValue(byte value) {
        super(value);
    }

    @Override
    public Status2 getType(ModuleDescriptor2 module) {
        Intrinsics.checkNotNullParameter(module, "module");
        Status2 type = module.getBuiltIns().getByteType();
        Intrinsics.checkNotNullExpressionValue(type, "module.builtIns.byteType");
        return type;
    }

    @Override
    public String toString() {
        // For example, a value of 5 prints as "5.toByte()".
        return getValue() + ".toByte()";
    }
}
