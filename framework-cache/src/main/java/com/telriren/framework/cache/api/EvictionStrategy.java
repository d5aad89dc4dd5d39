package com.telriren.framework.cache.api;

import com.telriren.framework.cache.impl.context.CacheConfigurationMap;

public interface EvictionStrategy<K, V> extends com.telriren.framework.javax.cache.EvictionStrategy<K, V>  {

    /**
     * receives the properties configured in cache configuration manager.
     *
     * @param properties
     */
    public void initialize(CacheConfigurationMap properties);

    public void shutdown();

    /**
     * True when this strategy is configured never to evict entries.
     */
    public boolean isNoEviction();
}
