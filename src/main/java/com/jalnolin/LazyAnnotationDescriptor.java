/*
 * Describes an annotation whose argument map is built on demand from the annotation instance. The
 * constructor null-checks its parameters before the base constructor runs, then wraps
 * ArgumentsFunction in a lazy value created by the resolution context's settings.
 * getAllValueArguments2 reads that value through LazyValues.getValue, passing the single entry of
 * properties.
 */
package com.jalnolin;

import java.util.Map;

/**
 * A lazy annotation descriptor based on the annotation instance content.
 */
public final class LazyAnnotationDescriptor extends BaseAnnotationDescriptor {

    /**
     * Single property reference that getAllValueArguments2 passes to LazyValues.getValue together
     * with argumentsLazy.
     */
    public static final PropertyInfo<Object>[] properties = new PropertyInfo[]{
            ReflectionSupport.property(new PropertyReferenceImpl(ReflectionSupport.classOf(LazyAnnotationDescriptor.class), "allValueArguments",
                    "getAllValueArguments()Ljava/util/Map;"))
    };

    public final LazyValue argumentsLazy;

    /**
     * Creates a lazy annotation descriptor based on the annotation instance.
     * @param annotation Annotation instance
     * @param c Resolution context
     */
    public LazyAnnotationDescriptor(final AnnotationInstance annotation, final ResolutionContext c) {

        super(checkArguments(annotation, c), annotation, BuiltInNames.Annotations.annotationName);

        final class ArgumentsFunction extends LambdaBase<Map<Name, ? extends ConstantValue<?>>> implements ComputeFunction<Map<Name, ? extends ConstantValue<?>>> {

            public ArgumentsFunction() {
                super(0);
            }

            @Override
            public final Map<Name, ConstantValue<?>> invoke() {

                // The annotation's argument becomes at most one map entry under the value name;
                // for example, a mapped argument yields {value name -> that constant}, and a null
                // mapping yields an empty map.
                final ConstantValue<?> arrayArgument = AnnotationArgumentMapper.INSTANCE.mapArgument(LazyAnnotationDescriptor.this.getArgument());
                Map<Name, ConstantValue<?>> mapped = null;

                if (arrayArgument != null) {
                    final Name name = AnnotationArgumentNames.INSTANCE.getValueName();
                    mapped = SingletonMaps.mapOf(Pairs.of(name, arrayArgument));
                }

                final Map<Name, ConstantValue<?>> map = mapped;
                return map != null ? map : MapDefaults.emptyMap();

            }

        }

        argumentsLazy = c.getSettings().createLazyValue(new ArgumentsFunction());

    }

    // Null-checks both parameters, annotation first, before the super constructor runs.
    private static ResolutionContext checkArguments(final AnnotationInstance annotation, final ResolutionContext c) {
        Intrinsics.checkNotNullParameter(annotation, "annotation");
        Intrinsics.checkNotNullParameter(c, "c");
        return c;
    }

    /**
     * Returns argument map.
     */
    @Override
    public Map<Name, ConstantValue<?>> getAllValueArguments2() {
        // Unchecked cast of the lazy value's result to the argument map type.
        return (Map) LazyValues.getValue(argumentsLazy, this, properties[0]);
    }

}
