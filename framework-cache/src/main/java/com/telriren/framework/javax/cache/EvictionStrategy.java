package com.telriren.framework.javax.cache;

/**
 * Decides which entries leave a cache that has grown past its maximum size.
 */
public interface EvictionStrategy<K, V> {

    public void entryAdded(K key);

    public void entryAccessed(K key);

    public void entryRemoved(K key);

    public void clear();

    /**
     * Removes entries from the cache until it holds at most maximumSize of them.
     *
     * @return the keys removed.
     */
    public java.util.List<K> evict(Cache<K, V> cache, long maximumSize);
}
