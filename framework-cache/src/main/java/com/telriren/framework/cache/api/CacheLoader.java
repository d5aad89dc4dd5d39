/*
 * Extends the framework cache loader with a configuration step that may throw CacheException, and
 * a group load that returns a GroupValuesIterator for a GroupLoadRequest.
 */
package com.telriren.framework.cache.api;

import com.telriren.framework.cache.api.cachekeys.GroupLoadRequest;
import com.telriren.framework.cache.impl.context.CacheConfigurationMap;
import com.telriren.framework.cache.impl.loaders.GroupValuesIterator;
import com.telriren.framework.javax.cache.CacheException;

public interface CacheLoader<K, V> extends com.telriren.framework.javax.cache.CacheLoader<K, V> {

    /**
     * receives the properties configured in cache configuration manager.
     *
     * @param properties
     */
    public void initialize(CacheConfigurationMap properties) throws CacheException;

    /**
     * The request carries a skeleton key and an isLoadAllRequest flag that marks a whole-table
     * load; results come back only through the returned iterator.
     */
    public GroupValuesIterator loadGroup(final GroupLoadRequest groupLoadRequest);
}
