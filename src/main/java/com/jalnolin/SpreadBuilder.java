/*
 * Collects single values and the flattened contents of arrays, collections, iterables and
 * iterators into one list in call order, then copies them out through toArray.
 */
package com.jalnolin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

public class SpreadBuilder {
    public final ArrayList<Object> values;

    public SpreadBuilder(int size) {
        values = new ArrayList<>(size);
    }

    public void add(Object value) {
        values.add(value);
    }

    /**
     * Null adds nothing; primitive arrays are not Object[] and fall through to the exception.
     */
    public void addSpread(Object spreadArgument) {
        if (spreadArgument == null) return;

        if (spreadArgument instanceof Object[]) {
            Object[] spreadArray = (Object[]) spreadArgument;
            if (spreadArray.length > 0) {
                values.ensureCapacity(values.size() + spreadArray.length);
                Collections.addAll(values, spreadArray);
            }

        } else if (spreadArgument instanceof Collection) {
            // Tested before Iterable because every Collection is Iterable, and addAll copies it in
            // one call.
            Collection spreadArgumentCollection =(Collection) spreadArgument;
            values.addAll(spreadArgumentCollection);

        } else if (spreadArgument instanceof Iterable) {
            for (Object item : (Iterable) spreadArgument) {
                values.add(item);
            }
        } else if (spreadArgument instanceof Iterator) {
            // The iterator is consumed, so later use of it sees no elements.
            for (Iterator it = (Iterator) spreadArgument; it.hasNext(); ) {
                values.add(it.next());
            }
        } else {
            throw new UnsupportedOperationException(
                    "Don't know how to spread " + spreadArgument.getClass());
        }
    }

    public int size() {
        return values.size();
    }

    /**
     * Follows ArrayList.toArray: an array that is too small is replaced by a new one of the same
     * runtime type.
     */
    public Object[] toArray(Object[] array) {
        return values.toArray(array);
    }
}
