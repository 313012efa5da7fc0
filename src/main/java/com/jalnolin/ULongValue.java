/*
 * Wraps a long and resolves its type against a zp2 module. It looks up a descriptor with r31.a and
 * takes its t() type, falling back to dw0.j with a fixed message when the descriptor or its type
 * is null.
 */
package com.jalnolin;

public final class ULongValue extends fl4<Long> {
    public ULongValue(long value) {
        super(Long.valueOf(value));
    }

    @Override
    public t02 a(zp2 module) {
        rr1.f(module, "module");
        t44 type = null;
        g10 classDescriptor = r31.a(module, w74.a.B0);
        if (classDescriptor != null) {
            type = classDescriptor.t();
        }
        if (type == null) {
            type = dw0.j("Unsigned type ULong not found");
            rr1.e(type, "createErrorType(\"Unsigned type ULong not found\")");
        }
        return type;
    }

    @Override
    public String toString() {
        // For a value of 5, this prints 5.toULong().
        return b().longValue() + ".toULong()";
    }
}
