package com.telriren.framework.javax.cache;

import java.util.Map;

/**
 * A map whose get loads missing values through the cache's loader.
 */
public interface Cache<K, V> extends Map<K, V> {

    /**
     * The value held for the key, without loading it, counting it or touching its usage.
     */
    public V peek(Object key);

    /**
     * Removes the entries the eviction strategy gives up and those past their time to live.
     */
    public void evict();

    public CacheStatistics getCacheStatistics();
}
