package com.jalnolin;

import java.util.List;

/**
 * Filters a list of items.
 */
public interface ItemFilter {

    /**
     * Default wrapper instance returned by {@link #getWrapper()}.
     */
    static final ObjectWrapper wrapper = ObjectWrapper.wrap(new Object());

    /**
     * Every implementation returns the same static instance, built once when the interface loads,
     * unless it overrides this method.
     */
    default ObjectWrapper getWrapper() {
        return wrapper;
    }

    /**
     * Filters a list of items based on implementation-specific criteria.
     *
     * @param items list of items to be filtered
     * @return filtered list
     */
    List<FilterItem> filterItems(List<FilterItem> items);

}
