/*
 * Holds the RuntimeContext and ModuleResolver built for one class loader, both created together by
 * Factory.create. getRuntime reads the module descriptor from the held context instead of storing
 * it separately.
 */
package com.jalnolin;

public final class RuntimeModule {

    /**
     * One shared factory built through the marker constructor, which just calls the no-argument
     * one.
     */
    public static final Factory FACTORY = new Factory(null);


    public final RuntimeContext getContext() {
        return context;
    }


    public final ModuleInfo getRuntime() {
        return context.getModuleDescriptor();
    }


    public final ModuleResolver getResolver() {
        return resolver;
    }

    public final RuntimeContext context;

    public final ModuleResolver resolver;

    public static final class Factory {

        public Factory() {
        }

        public Factory(NoOpHolder marker) {
            this();
        }

        /**
         * Each call builds a new module and caches nothing. The same wrapped loader is passed to
         * both the builder and the resolver, and the built-ins loader comes from the class loader
         * of wk4.
         */
        public final RuntimeModule create(ClassLoader classLoader) {
            rr1.f(classLoader, "classLoader");
            ClassLoaderWrapper moduleLoader = new ClassLoaderWrapper(classLoader);
            ClassLoader builtInsLoader = wk4.class.getClassLoader();
            rr1.e(builtInsLoader, "Unit::class.java.classLoader");
            ModuleBuilder.Builder.Result result = ModuleBuilder.builder.create(moduleLoader, new ClassLoaderWrapper(builtInsLoader), new ClassLoaderSource(classLoader), "runtime module for " + classLoader, ErrorReportingHandler.INSTANCE, SourceElementProvider.INSTANCE);
            RuntimeContext context = result.getComponents().getContext();
            ModuleContainer container = result.getContainer();
            ModuleResolver resolver = new ModuleResolver(container, moduleLoader);
            // The null marker selects the constructor that delegates to the two-argument one.
            return new RuntimeModule(context, resolver, null);
        }
    }

    public RuntimeModule(RuntimeContext context, ModuleResolver resolver) {
        this.context = context;
        this.resolver = resolver;
    }

    /**
     * The marker argument is ignored; it only gives this constructor a distinct signature.
     */
    public /* synthetic */ RuntimeModule(RuntimeContext context, ModuleResolver resolver, NoOpHolder constructor_marker) {
        this(context, resolver);
    }
}
