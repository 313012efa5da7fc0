/*
 * Declares a factory that builds a fragment provider from a storage manager, a module, class
 * factories, a declaration filter and a class-parts provider, and gives access to one shared
 * implementation of it. The nested companion keeps that implementation behind a lazy wrapper
 * created with the PUBLICATION mode. The wrapper's initializer asks the platform ServiceLoader for
 * implementations registered against this interface, using this interface's class loader. Callers
 * reach the result through getInstance.
 */
package com.jalnolin;

import java.util.ServiceLoader;

public interface BuiltInsLoader {
    Companion COMPANION = Companion.INSTANCE;

    FragmentProvider createProvider(StorageManager storageManager, BuiltInsModule module,
                                    Iterable<? extends ClassFactory> classFactories,
                                    DeclarationFilter declarationFilter,
                                    ClassPartsProvider classPartsProvider, boolean isFallback);

    public static final class Companion {
        public static final Lazy<BuiltInsLoader> lazyLoader;
        public static final Companion INSTANCE = new Companion();

        public Companion() {
        }

        public final BuiltInsLoader getInstance() {
            return lazyLoader.getValue();
        }

        // Looks up the first implementation registered under META-INF/services.
        public static final class LoaderInitializer extends Lambda<BuiltInsLoader> implements ComputeFunction<BuiltInsLoader> {
            public static final LoaderInitializer INSTANCE = new LoaderInitializer();

            public LoaderInitializer() {
                super(0);
            }

            @Override
            public final BuiltInsLoader invoke() {
                ServiceLoader load = ServiceLoader.load(BuiltInsLoader.class, BuiltInsLoader.class.getClassLoader());
                Intrinsics.checkNotNullExpressionValue(load, "implementations");
                // firstOrNull takes the first implementation the ServiceLoader yields, so any
                // others that are registered are ignored. An empty result falls through to the
                // exception below.
                BuiltInsLoader builtInsLoader = (BuiltInsLoader) CollectionsKt.firstOrNull(load);
                if (builtInsLoader != null) {
                    return builtInsLoader;
                }
                throw new IllegalStateException("No BuiltInsLoader implementation was found. Please ensure that the META-INF/services/ is not stripped from your application and that the Java virtual machine is not running under a security manager");
            }
        }

        static {
            Lazy<BuiltInsLoader> lazy = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, LoaderInitializer.INSTANCE);
            // lazyLoader is assigned here when Companion is initialized, and getInstance reads it
            // on every call.
            lazyLoader = lazy;
        }
    }
}
