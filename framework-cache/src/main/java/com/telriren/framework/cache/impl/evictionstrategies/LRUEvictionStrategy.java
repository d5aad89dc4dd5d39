package com.telriren.framework.cache.impl.evictionstrategies;

import com.telriren.framework.cache.api.EvictionStrategy;
import com.telriren.framework.cache.impl.configuration.generated.CacheEntryType;
import com.telriren.framework.cache.impl.context.CacheConfigurationMap;
import com.telriren.framework.javax.cache.Cache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Evicts the least recently used entries. The cache entry type says what counts as use:
 * no_update (the default) counts only the put, so the oldest entry goes first; key_value,
 * usage_only and full_statistics count every get too; expire_only never evicts, entries leave
 * only when their time to live is over.
 *
 * @param <K>
 * @param <V>
 */
public class LRUEvictionStrategy<K, V> implements EvictionStrategy<K, V> {

    /** Keys from least to most recently used. */
    private final LinkedHashMap<K, Boolean> _usage = new LinkedHashMap<K, Boolean>(16, 0.75f, true);

    private CacheEntryType _entryType = CacheEntryType.NO_UPDATE;

    public void initialize(CacheConfigurationMap properties) {
        if (properties.getCacheEntryType() != null) {
            _entryType = CacheEntryType.fromValue(properties.getCacheEntryType());
        }
    }

    public void shutdown() {
        clear();
    }

    public boolean isNoEviction() {
        return _entryType == CacheEntryType.EXPIRE_ONLY;
    }

    public synchronized void entryAdded(K key) {
        _usage.put(key, Boolean.TRUE);
    }

    public synchronized void entryAccessed(K key) {
        if (_entryType != CacheEntryType.NO_UPDATE && _entryType != CacheEntryType.EXPIRE_ONLY) {
            // access order: the get moves the key to the most recently used end
            _usage.get(key);
        }
    }

    public synchronized void entryRemoved(K key) {
        _usage.remove(key);
    }

    public synchronized void clear() {
        _usage.clear();
    }

    /**
     * @return the least recently used keys the cache must drop to hold maximumSize entries.
     */
    public synchronized List<K> evict(Cache<K, V> cache, long maximumSize) {
        List<K> evicted = new ArrayList<K>();
        long excess = cache.size() - maximumSize;
        Iterator<K> keys = _usage.keySet().iterator();
        while (excess > 0 && keys.hasNext()) {
            evicted.add(keys.next());
            keys.remove();
            excess--;
        }
        return evicted;
    }

    public synchronized String toString() {
        return "LRUEvictionStrategy (" + _entryType.value() + "), " + _usage.size() + " entries tracked";
    }
}
