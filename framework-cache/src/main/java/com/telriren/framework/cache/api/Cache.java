package com.telriren.framework.cache.api;

import com.telriren.framework.cache.api.cachekeys.GroupLoadRequest;
import com.telriren.framework.cache.impl.context.CacheConfigurationMap;
import com.telriren.framework.util.dates.DateTime;

import java.util.List;

/**
 * This interface extends the framework's JSR107-style cache in the ways described below.
 *
 * @param <K>
 * @param <V>
 */
public interface Cache<K, V> extends com.telriren.framework.javax.cache.Cache<K, V> {

    /**
     * Receives the properties configured for this cache.
     */
    public void initialize(CacheConfigurationMap properties);

    public void shutdown();

    public DateTime getLastClearTimestamp();

    /**
     * a method for satisfying group load requests.
     *
     * @param groupLoadRequest
     * @return Object type returned is implementation-dependent;
     */
    public Object getGroup(GroupLoadRequest groupLoadRequest);

    public boolean isLoaded();

    public void setLoaded(boolean loaded);

    /**
     * Raw EvictionStrategy type, so the compiler does not check that its key and value types match
     * this cache's.
     */
    public EvictionStrategy getEvictionStrategy();

    /**
     * The element type is the raw ScheduledCacheTask, so task generics are unchecked.
     */
    public List<ScheduledCacheTask> getScheduledTasks();


}
