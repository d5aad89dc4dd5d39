package com.telriren.framework.cache.api;

import com.telriren.framework.cache.impl.context.CacheConfigurationMap;
import com.telriren.framework.javax.cache.CacheException;

/**
 * Adds an initialize step that, unlike CacheStatistics, may throw CacheException.
 */
public interface CacheListener extends com.telriren.framework.javax.cache.CacheListener {

    /**
     * receives the properties configured in cache configuration manager.
     *
     * @param properties
     */
    public void initialize(CacheConfigurationMap properties) throws CacheException;
}
