/*
 * Wraps one ClassDescriptor2 as a single-argument function that returns it for any
 * ModuleDescriptor2, ignoring the argument.
 */
package com.jalnolin;

public final class ConstantTypeFunction extends LambdaBase<ClassDescriptor2> implements SingleArgFunction<ModuleDescriptor2, ClassDescriptor2> {
    public final ClassDescriptor2 type;

    public ConstantTypeFunction(ClassDescriptor2 type) {
        super(1);
        this.type = type;
    }

    @Override
    public final ClassDescriptor2 invoke(ModuleDescriptor2 module) {
        return this.type;
    }
}
