package com.telriren.framework.cache.api;

import com.telriren.framework.cache.impl.context.CacheConfigurationMap;

/**
 * Its initialize, unlike the loader's and listener's, declares no checked exception.
 */
public interface CacheStatistics extends com.telriren.framework.javax.cache.CacheStatistics {
    /**
     * receives the properties configured in cache configuration manager.
     *
     * @param properties
     */
    public void initialize(CacheConfigurationMap properties);
}
