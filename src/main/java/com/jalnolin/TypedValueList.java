/*
 * A list constant that keeps its ClassDescriptor2 and gives the parent a function returning that
 * type for any module.
 */
package com.jalnolin;

import java.util.List;

public final class TypedValueList extends ListConstantValue {

    public final ClassDescriptor2 type;

    public TypedValueList(List<? extends ConstValue<?>> value, ClassDescriptor2 type) {
        super(value, new ConstantTypeFunction(type));
        this.type = type;
    }

    public final ClassDescriptor2 getType() {
        return type;
    }
}
