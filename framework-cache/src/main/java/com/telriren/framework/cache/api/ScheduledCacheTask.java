package com.telriren.framework.cache.api;

import com.telriren.framework.cache.impl.context.CacheConfigurationMap;
import com.telriren.framework.util.dates.DateTime;

/**
 * implementations of this API may be registered as wakeup tasks for use in maintaining the cache.
 * @param <K>
 * @param <V>
 */
public interface ScheduledCacheTask<K, V>  {

    /**
     * receives the cache and the properties configured in cache configuration manager.
     *
     * @param cache
     * @param properties
     */
    public void initialize(Cache<K, V> cache, CacheConfigurationMap properties);

    /**
     * Counterpart to initialize, which is where the task receives the cache it works on.
     */
    public void shutdown();

    /**
     * the next date-time this task intends to be executed.
     *
     * @return the scheduled time.
     */
    public DateTime nextScheduledExecution();

    /**
     * Free-text description; the interface sets no format or uniqueness rule for it.
     */
    public String getTaskDescription();

    /**
     * worker method executed at the scheduled time.
     */
    public void executeTask();

    /**
     * executes the task, then calculates the next scheduled execution and updates the schedule.
     */
    public void executeThenScheduleNextExecution();


}
