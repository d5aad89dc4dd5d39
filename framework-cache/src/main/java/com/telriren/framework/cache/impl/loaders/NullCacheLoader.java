package com.telriren.framework.cache.impl.loaders;

import com.telriren.framework.cache.api.CacheLoader;
import com.telriren.framework.cache.api.cachekeys.GroupLoadRequest;
import com.telriren.framework.cache.impl.context.CacheConfigurationMap;

/**
 * The loader of a cache that is only filled by puts: it loads nothing.
 */
public class NullCacheLoader<K, V> implements CacheLoader<K, V> {

    public void initialize(CacheConfigurationMap properties) {
    }

    /**
     * @return null, always.
     */
    public V load(K key) {
        return null;
    }

    /**
     * @throws UnsupportedOperationException always, as there is no group to load.
     */
    public GroupValuesIterator loadGroup(final GroupLoadRequest groupLoadRequest) {
        throw new UnsupportedOperationException("NullCacheLoader does not load groups");
    }
}
