package com.jalnolin;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import javax.annotation.Nullable;

/**
 * Converts a value of one type to another.
 *
 * @param <F> Source type on which this converter operates.
 * @param <T> Target type to which this converter converts.
 */
public abstract interface Converter<F, T> {
    /**
     * Convert a value from one type to another.
     *
     * @param value value to convert
     * @throws IOException if unable to convert
     */
    @Nullable
    public abstract T convert(F value) throws IOException;


    /**
     * Base class for factories that create {@link Converter} instances.
     */
    public static abstract class Factory {
        /**
         * Static, so factory subclasses can use it without an instance. Delegates to TypeUtils.
         */
        public static Class<?> getRawType(Type type) {
            return TypeUtils.getRawType(type);
        }

        /**
         * index selects which type argument of type is read. Delegates to TypeUtils.
         */
        public static Type getParameterUpperBound(int index, ParameterizedType type) {
            return TypeUtils.getParameterUpperBound(index, type);
        }

        /**
         * Returns a {@link Converter} to a request body; {@code null} by default.
         */
        @Nullable
        public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                Annotation[] methodAnnotations, Retrofit retrofit) {
            // Returning null declines the type. Subclasses override only the conversions they
            // support and inherit null for the rest.
            return null;
        }

        /**
         * Returns a {@link Converter} from a response body; {@code null} by default.
         */
        @Nullable
        public Converter<ResponseBody, ?> responseBodyConverter(Type bound, Annotation[] annotations,
                Retrofit retrofit) {
            // Null here means this factory does not convert the response body for this type.
            return null;
        }

        /**
         * Returns a {@link Converter} to a {@code String}; {@code null} by default.
         */
        @Nullable
        public Converter<?, String> stringConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            // Null means no string form is provided for this type.
            return null;
        }
    }
}
