/*
 * Chooses converters by type. d returns one for qv3 (passthrough or read-and-close, depending on a
 * v94 annotation), one for Void and one for wk4, and null for anything else. c returns a
 * passthrough for any type whose kp4.h result is vt3 or a subtype of it. Each converter is a
 * stateless shared instance. The only mutable state is unitClassAvailable, which d clears once
 * touching wk4 fails with NoClassDefFoundError; after that, wk4 is never matched by this instance.
 */
package com.jalnolin;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.annotation.Nullable;

public final class ConverterFactory extends pb0.a {
    /**
     * Starts true and, once cleared by d, is never set back, so the wk4 check is skipped for the
     * rest of this factory's life.
     */
    public boolean unitClassAvailable = true;

    public static final class PassthroughConverter implements pb0<qv3, qv3> {
        public static final PassthroughConverter INSTANCE = new PassthroughConverter();

        @Override
        public qv3 a(qv3 value) {
            return value;
        }
    }

    public static final class ReadAndCloseConverter implements pb0<qv3, qv3> {
        public static final ReadAndCloseConverter INSTANCE = new ReadAndCloseConverter();

        @Override
        public qv3 a(qv3 value) {
            // The finally closes the input even when kp4.a throws, so whatever kp4.a returns must
            // stay usable after value is closed.
            try {
                return kp4.a(value);
            } finally {
                value.close();
            }
        }
    }

    public static final class ToStringConverter implements pb0<Object, String> {
        public static final ToStringConverter INSTANCE = new ToStringConverter();

        @Override
        public String a(Object value) {
            return value.toString();
        }
    }

    public static final class RequestPassthroughConverter implements pb0<vt3, vt3> {
        public static final RequestPassthroughConverter INSTANCE = new RequestPassthroughConverter();

        @Override
        public vt3 a(vt3 value) {
            return value;
        }
    }

    public static final class UnitConverter implements pb0<qv3, wk4> {
        public static final UnitConverter INSTANCE = new UnitConverter();

        @Override
        public wk4 a(qv3 value) {
            // Closes the body without reading it and returns the shared wk4.a value.
            value.close();
            return wk4.a;
        }
    }

    public static final class VoidConverter implements pb0<qv3, Void> {
        public static final VoidConverter INSTANCE = new VoidConverter();

        @Override
        public Void a(qv3 value) {
            value.close();
            // Closes the body, and null is the only possible Void result.
            return null;
        }
    }

    @Override
    @Nullable
    public pb0<qv3, ?> d(Type type, Annotation[] annotations, wv3 retrofit) {
        if (type == qv3.class) {
            // Bodies of methods annotated with v94 are passed on without buffering
            return kp4.l(annotations, v94.class) ? PassthroughConverter.INSTANCE : ReadAndCloseConverter.INSTANCE;
        }
        if (type == Void.class) {
            return VoidConverter.INSTANCE;
        }
        if (this.unitClassAvailable) {
            try {
                // Comparing against wk4.class is the point where the class gets loaded, which is
                // why the catch sits around this test.
                if (type == wk4.class) {
                    return UnitConverter.INSTANCE;
                }
            } catch (NoClassDefFoundError e) {
                // The unit class is missing at runtime; stop checking for it
                this.unitClassAvailable = false;
            }
        }
        // Null means this factory has no converter for the type. Matching uses ==, so a
        // parameterized or wildcard Type never equals these Class objects.
        return null;
    }

    @Override
    @Nullable
    public pb0<?, vt3> c(Type type, Annotation[] annotations, Annotation[] methodAnnotations, wv3 retrofit) {
        // Uses the same kp4.h helper as getRawType, then accepts vt3 and any subclass of it.
        if (vt3.class.isAssignableFrom(kp4.h(type))) {
            return RequestPassthroughConverter.INSTANCE;
        }
        return null;
    }
}
