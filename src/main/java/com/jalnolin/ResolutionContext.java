/*
 * Bundles what a resolution step needs: shared components, a type parameter resolver, and lazily
 * computed default type qualifiers. The module and settings are read through from the components
 * on each call rather than stored. Building the context also builds a type parameter scope that
 * receives this context and the same resolver.
 */
package com.jalnolin;

public final class ResolutionContext {
    public final DescriptorContextComponents components;
    public final Lazy<DefaultTypeQualifiers> defaultQualifiersDelegate;
    public final Lazy lazyDefaultQualifiers;
    public final TypeParameterResolver typeParameterResolver;
    public final LazyTypeParameterScope typeParameterScope;

    public ResolutionContext(DescriptorContextComponents components, TypeParameterResolver typeParameterResolver, Lazy<DefaultTypeQualifiers> lazy) {
        // All three arguments are checked before any field is set. The lazy argument's check uses
        // the name its getter exposes.
        Intrinsics.checkNotNullParameter(components, "components");
        Intrinsics.checkNotNullParameter(typeParameterResolver, "typeParameterResolver");
        Intrinsics.checkNotNullParameter(lazy, "delegateForDefaultTypeQualifiers");
        this.components = components;
        this.typeParameterResolver = typeParameterResolver;
        // Both fields hold the same lazy object. One is returned as the delegate; the other is
        // read to obtain the qualifier value.
        this.defaultQualifiersDelegate = lazy;
        this.lazyDefaultQualifiers = lazy;
        // The scope is created last, after every other field is assigned, because it is handed
        // this context.
        this.typeParameterScope = new LazyTypeParameterScope(this, typeParameterResolver);
    }

    public final DescriptorContextComponents getComponents() {
        return this.components;
    }

    public final DefaultTypeQualifiers getDefaultTypeQualifiers() {
        // The value comes from the stored lazy object on each call and is cast to
        // DefaultTypeQualifiers.
        return (DefaultTypeQualifiers) this.lazyDefaultQualifiers.getValue();
    }

    public final Lazy<DefaultTypeQualifiers> getDelegateForDefaultTypeQualifiers() {
        return this.defaultQualifiersDelegate;
    }

    public final ModuleDescriptor2 getModule() {
        return this.components.getModule();
    }

    public final ValueFactory getSettings() {
        return this.components.getSettings();
    }

    public final TypeParameterResolver getTypeParameterResolver() {
        return this.typeParameterResolver;
    }

    public final LazyTypeParameterScope getTypeParameterScope() {
        return this.typeParameterScope;
    }
}
