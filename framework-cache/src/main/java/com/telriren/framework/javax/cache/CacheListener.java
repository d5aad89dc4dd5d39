package com.telriren.framework.javax.cache;

/**
 * Told of the changes made to a cache.
 */
public interface CacheListener {

    public void onLoad(Object key);

    public void onPut(Object key);

    public void onEvict(Object key);

    public void onRemove(Object key);

    public void onClear();
}
