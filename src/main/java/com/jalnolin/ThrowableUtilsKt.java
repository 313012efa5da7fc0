/*
 * Static throwable helpers. One finds a process-cancellation exception by class name anywhere
 * along the superclass chain. The other rethrows any throwable without declaring it.
 */
package com.jalnolin;

import java.util.Objects;

public final class ThrowableUtilsKt {

    public static final boolean isProcessCanceledException(Throwable throwable) {
        Class<?> cls = throwable.getClass();
        do {
            if (Objects.equals(cls.getCanonicalName(), "com.intellij.openapi.progress.ProcessCanceledException")) {
                return true;
            }
            cls = cls.getSuperclass();
        } while (cls != null);
        return false;
    }

    /**
     * It never returns normally. The RuntimeException return type lets callers write "throw
     * rethrowUnchecked(t)".
     */
    public static final RuntimeException rethrowUnchecked(Throwable throwable) {
        throw sneakyThrow(throwable);
    }

    // Throws any throwable without declaring it as checked
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
