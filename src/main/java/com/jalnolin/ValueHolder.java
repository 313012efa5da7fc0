/*
 * A named argument that carries a fixed object value, passing null as the second superclass
 * argument.
 */
package com.jalnolin;

public final class ValueHolder extends NamedArgument implements ValueSource {
    public final Object value;

    public ValueHolder(ClassName name, Object value) {
        super(name, null);
        Intrinsics.f(value, "value");
        this.value = value;
    }

    @Override
    public Object getValue() {
        return this.value;
    }
}
