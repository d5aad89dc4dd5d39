/*
 * Starts the eviction threads and the optional listener pool from a module configuration, and
 * stops them in shutdown. Caches queue themselves through requestEviction; each eviction thread
 * takes them off the shared queue and also sweeps every registered ConcurrentHashMapCache whose
 * next sweep time has passed. The volatile running flag is the shared state that ends the loops.
 * initialize must run before requestEviction can return true.
 */
package com.telriren.framework.cachemodule.impl;

import com.telriren.framework.cache.impl.caches.ConcurrentHashMapCache;
import com.telriren.framework.cache.impl.configuration.generated.ModuleConfiguration;
import com.telriren.framework.javax.cache.Cache;
import com.telriren.framework.javax.cache.CacheManager;
import com.telriren.framework.module.ModuleLifecycle;
import com.telriren.framework.module.configuration.ConfigurationLoader;
import com.telriren.framework.module.exceptions.InvalidConfigurationException;
import com.telriren.framework.module.exceptions.ModuleException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The cache module: runs the caches' eviction requests on the EvictionRequestManager's threads,
 * and, when a CacheListenerWorkManager is configured, the listener calls on its threads. Each
 * eviction thread waits for requests at most the shortest polling period of the caches, and
 * evicts the caches whose eviction interval has passed.
 */
public class CacheModule implements ModuleLifecycle {

    private static final Log _log = LogFactory.getLog(CacheModule.class);

    private static final long DEFAULT_POLLING = 2000L;

    /**
     * Volatile so that any thread calling getRunningModule sees the latest assignment without
     * locking.
     */
    private static volatile CacheModule _runningModule;

    private final LinkedBlockingQueue<ConcurrentHashMapCache> _evictionRequests = new LinkedBlockingQueue<ConcurrentHashMapCache>();

    private final List<Thread> _evictionThreads = new ArrayList<Thread>();

    private ExecutorService _listenerExecutor;

    /**
     * Read by every eviction thread on each pass, so shutdown's false is seen without locking.
     */
    private volatile boolean _running;

    /**
     * @return the module started last and not shut down, or null.
     */
    public static CacheModule getRunningModule() {
        return _runningModule;
    }

    public void initialize(String configurationStringOrFilename) throws ModuleException, InvalidConfigurationException {
        ConfigurationLoader loader = new ConfigurationLoader(ModuleConfiguration.class.getPackage().getName());
        ModuleConfiguration configuration = (ModuleConfiguration) loader.loadModuleConfiguration(configurationStringOrFilename);
        // Set before the threads start; otherwise runEvictions would find it false and end at
        // once.
        _running = true;
        int evictionThreads = configuration.getEvictionRequestManager().getNumberOfThreads();
        for (int i = 0; i < evictionThreads; i++) {
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    runEvictions();
                }
            }, "cache-eviction-" + i);
            // Daemon threads do not keep the JVM alive if shutdown is never called.
            thread.setDaemon(true);
            _evictionThreads.add(thread);
            thread.start();
        }

        if (configuration.getCacheListenerWorkManager() != null && configuration.getCacheListenerWorkManager().getNumberOfThreads() > 0) {
            // Numbers the listener threads cache-listener-0, cache-listener-1 and so on, across
            // all threads of the pool.
            final AtomicInteger count = new AtomicInteger();
            _listenerExecutor = Executors.newFixedThreadPool(configuration.getCacheListenerWorkManager().getNumberOfThreads(), new ThreadFactory() {
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "cache-listener-" + count.getAndIncrement());
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        // Published last, so a caller of getRunningModule finds the threads started and the
        // listener executor set.
        _runningModule = this;
        _log.info("Cache module started: " + evictionThreads + " eviction threads, "
                  + (_listenerExecutor != null ? configuration.getCacheListenerWorkManager().getNumberOfThreads() : 0) + " listener threads");
    }

    public void shutdown() throws ModuleException {
        _running = false;
        // Cleared only when this module is still the one published, so a module started later
        // stays published.
        if (_runningModule == this) {
            _runningModule = null;
        }
        // The interrupt wakes a thread blocked in poll, and the resulting InterruptedException
        // breaks its loop.
        for (Thread thread : _evictionThreads) {
            thread.interrupt();
        }
        for (Thread thread : _evictionThreads) {
            try {
                // Waits at most 5 s per thread; a thread busy in evict may still be running after
                // the join returns.
                thread.join(5000L);
            } catch (InterruptedException e) {
                // Restores the caller's interrupt flag, which catching the exception cleared.
                Thread.currentThread().interrupt();
            }
        }
        _evictionThreads.clear();
        if (_listenerExecutor != null) {
            // ExecutorService.shutdown accepts no new listener tasks but still runs those already
            // submitted.
            _listenerExecutor.shutdown();
            _listenerExecutor = null;
        }
        _log.info("Cache module stopped");
    }

    /**
     * Queues the cache's eviction for the eviction threads.
     *
     * @return false when no eviction thread runs, so the caller evicts itself.
     */
    public boolean requestEviction(ConcurrentHashMapCache cache) {
        // The queue is unbounded, so offer succeeds; false comes only before initialize, after
        // shutdown, or when zero threads are configured. A cache queued twice is evicted twice.
        return _running && !_evictionThreads.isEmpty() && _evictionRequests.offer(cache);
    }

    /**
     * @return the listener threads, or null when none are configured.
     */
    public ExecutorService getListenerExecutor() {
        return _listenerExecutor;
    }

    private void runEvictions() {
        while (_running) {
            try {
                // Null on timeout. The period is worked out again on every pass, so a newly
                // registered cache with a shorter period shortens the next wait.
                ConcurrentHashMapCache cache = _evictionRequests.poll(pollingPeriod(), TimeUnit.MILLISECONDS);
                if (cache != null) {
                    cache.evict();
                }
                long now = System.currentTimeMillis();
                for (Cache registered : CacheManager.getInstance().getCaches()) {
                    if (registered instanceof ConcurrentHashMapCache) {
                        long sweep = ((ConcurrentHashMapCache) registered).getNextEvictionSweep();
                        // A sweep of 0 or less means none is scheduled; for example, sweep 1000
                        // with now 1500 evicts.
                        if (sweep > 0 && sweep <= now) {
                            registered.evict();
                        }
                    }
                }
            } catch (InterruptedException e) {
                // Only the interrupt from shutdown is expected here; it ends this thread.
                break;
            } catch (RuntimeException e) {
                // A failing cache is logged and the loop goes on, so the thread keeps serving the
                // other caches.
                _log.error("Eviction failed: " + e.getMessage(), e);
            }
        }
    }

    /**
     * The shortest polling period of the caches, or 2000 ms when none names one.
     */
    private long pollingPeriod() {
        long polling = 0L;
        for (Cache cache : CacheManager.getInstance().getCaches()) {
            if (cache instanceof ConcurrentHashMapCache) {
                long cachePolling = ((ConcurrentHashMapCache) cache).getEvictionPolling();
                // Keeps the smallest positive period; for example, caches with 0, 500 and 300 give
                // 300, and if all are 0 the result is DEFAULT_POLLING.
                if (cachePolling > 0 && (polling == 0L || cachePolling < polling)) {
                    polling = cachePolling;
                }
            }
        }
        return (polling > 0L) ? polling : DEFAULT_POLLING;
    }
}
