package com.telriren.framework.javax.cache;

/**
 * Counts of a cache's use. A count that is not kept throws UnsupportedOperationException.
 */
public interface CacheStatistics {

    public int getCacheHits();

    public int getCacheMisses();

    public int getObjectCount();

    /**
     * Called by the cache when a get finds its value.
     */
    public void registerHit(Object key);

    /**
     * Called by the cache when a get does not find its value.
     */
    public void registerMiss(Object key);
}
