/*
 * Describes one enum constant: b resolves the class that declares the constant and passes it to
 * bq3.a, and d builds an ms2 from the constant's name(), which ignores any toString override.
 */
package com.jalnolin;

public final class EnumEntryDescriptor extends dq3 implements lt1 {
    public final Enum<?> enumValue;

    public EnumEntryDescriptor(ms2 name, Enum<?> value) {
        super(name, null);
        rr1.f(value, "value");
        this.enumValue = value;
    }

    @Override
    public l10 b() {
        Class<?> cls = this.enumValue.getClass();
        // constants with their own body are subclasses of the enum type
        if (!cls.isEnum()) {
            cls = cls.getEnclosingClass();
        }
        rr1.e(cls, "enumClass");
        return bq3.a(cls);
    }

    @Override
    public ms2 d() {
        return ms2.h(this.enumValue.name());
    }
}
