package com.telriren.framework.javax.cache;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of the caches of this class loader, by name.
 */
public class CacheManager {

    private static final CacheManager _instance = new CacheManager();

    private final Map<String, Cache> _caches = new ConcurrentHashMap<String, Cache>();

    private final Map<Cache, String> _names = new IdentityHashMap<Cache, String>();

    protected CacheManager() {
    }

    public static CacheManager getInstance() {
        return _instance;
    }

    /**
     * Registers the cache under the name, replacing any cache registered under it before.
     */
    public synchronized void registerCache(String cacheName, Cache cache) {
        Cache previous = _caches.put(cacheName, cache);
        if (previous != null) {
            _names.remove(previous);
        }
        _names.put(cache, cacheName);
    }

    /**
     * @return the name the cache was registered under, or null.
     */
    public synchronized String getCacheName(Cache cache) {
        return _names.get(cache);
    }

    public synchronized void unregisterCache(String cacheName) {
        Cache cache = _caches.remove(cacheName);
        if (cache != null) {
            _names.remove(cache);
        }
    }

    public synchronized List<Cache> getCaches() {
        return new ArrayList<Cache>(_caches.values());
    }
}
