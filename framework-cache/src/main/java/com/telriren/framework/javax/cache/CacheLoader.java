package com.telriren.framework.javax.cache;

/**
 * Supplies the value for a key the cache does not hold.
 */
public interface CacheLoader<K, V> {

    public V load(K key) throws CacheException;
}
