package com.telriren.framework.cache.impl.statistics;

import com.telriren.framework.cache.api.CacheStatistics;
import com.telriren.framework.cache.impl.context.CacheConfigurationMap;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Keeps the count of cache misses only; hits and object count are not kept.
 */
public class CacheMissCountStatistician implements CacheStatistics {

    private final AtomicInteger _misses = new AtomicInteger();

    public void initialize(CacheConfigurationMap properties) {
    }

    public int getCacheMisses() {
        return _misses.get();
    }

    /**
     * @throws UnsupportedOperationException hits are not kept.
     */
    public int getCacheHits() {
        throw new UnsupportedOperationException("Cache hits are not kept by " + getClass().getSimpleName());
    }

    /**
     * @throws UnsupportedOperationException the object count is not kept.
     */
    public int getObjectCount() {
        throw new UnsupportedOperationException("Object count is not kept by " + getClass().getSimpleName());
    }

    public void registerHit(Object key) {
    }

    public void registerMiss(Object key) {
        _misses.incrementAndGet();
    }

    public String toString() {
        return getClass().getSimpleName() + ": " + _misses.get() + " misses";
    }
}
