/*
 * Defines an adapter that turns an lm<R> into a value of type T and reports the response type it
 * expects. Factory.get chooses an adapter for a return type or returns null, and its two static
 * helpers only forward to kp4.h and kp4.g.
 */
package com.jalnolin;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import javax.annotation.Nullable;

public interface CallAdapter<R, T> {

    public static abstract class Factory {
        @Nullable
        public abstract CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, wv3 retrofit);

        public static Class<?> getRawType(Type type) {
            return kp4.h(type);
        }

        public static Type getParameterUpperBound(int index, ParameterizedType type) {
            return kp4.g(index, type);
        }
    }

    T adapt(lm<R> call);

    Type responseType();
}
