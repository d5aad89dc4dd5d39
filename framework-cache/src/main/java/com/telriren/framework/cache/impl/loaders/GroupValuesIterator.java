package com.telriren.framework.cache.impl.loaders;

public interface GroupValuesIterator {
    boolean hasNext();
    Object nextKey();
    /**
     * Takes no key argument, so its result depends on iterator state.
     */
    Object value();
    // Result of loading the group as a whole.
    Object getGroupLoadResult();
}
