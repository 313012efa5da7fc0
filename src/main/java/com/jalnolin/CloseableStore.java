package com.jalnolin;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Holds values and extra closeables that clear closes together. Values that are not Closeable are
 * ignored.
 */
public abstract class CloseableStore {

    public final Map<String, Object> values = new HashMap<>();
    public final Set<Closeable> closeables = new LinkedHashSet<>();
    public volatile boolean closed = false;

    /**
     * An IOException is rethrown as RuntimeException, so one failing close ends clear before the
     * rest are closed and before onCleared runs.
     */
    public static void closeQuietly(Object obj) {
        if (obj instanceof Closeable) {
            try {
                ((Closeable) obj).close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public final void clear() {
        // closed is set first, so a putIfAbsent racing with clear still closes its value.
        this.closed = true;
        if (this.values != null) {
            synchronized (this.values) {
                for (Object value : this.values.values()) {
                    closeQuietly(value);
                }
            }
        }

        if (this.closeables != null) {
            synchronized (this.closeables) {
                for (Closeable closeable : this.closeables) {
                    closeQuietly(closeable);
                }
            }
        }

        this.onCleared();
    }

    public void onCleared() { }

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        if (values == null) {
            return null;
        }
        synchronized (values) {
            return (T) values.get(key);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T putIfAbsent(String key, T value) {
        T oldValue;
        synchronized (values) {
            oldValue = (T) values.get(key);
            if (oldValue == null) {
                values.put(key, value);
            }
        }
        T mayBeValue = oldValue != null ? oldValue : value;
        if (closed) {
            closeQuietly(mayBeValue);
        }
        return mayBeValue;
    }
}
