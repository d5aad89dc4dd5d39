/*
 * Exercises ConcurrentHashMapCache as built from test-cache.xml: loading on a miss, statistics
 * that keep misses only, expiry and size-based eviction, group loads, clearing and scheduled
 * tasks, with and without a running CacheModule. Each test calls build first, which replaces
 * _properties, so loader() and listener() return the loader and first listener of the latest
 * build. The load counts only add up because these are the same instances the cache uses. The
 * recording loader, listener and task count or log what the cache does to them, and their latches
 * let a test wait for work done on other threads.
 */
package com.telriren.framework.cache.impl.caches;

import com.telriren.framework.cache.api.Cache;
import com.telriren.framework.cache.api.CacheListener;
import com.telriren.framework.cache.api.CacheLoader;
import com.telriren.framework.cache.api.ScheduledCacheTask;
import com.telriren.framework.cache.api.cachekeys.GroupLoadRequest;
import com.telriren.framework.cache.impl.configuration.generated.CacheConfiguration;
import com.telriren.framework.cache.impl.context.CacheConfigurationMap;
import com.telriren.framework.cache.impl.loaders.GroupValuesIterator;
import com.telriren.framework.cache.impl.loaders.GroupValuesIteratorImpl;
import com.telriren.framework.cachemodule.impl.CacheModule;
import com.telriren.framework.module.configuration.ConfigurationLoader;
import com.telriren.framework.util.dates.DateTime;
import com.telriren.framework.util.dates.IntegerDateConversion;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import static org.junit.Assert.*;

public class CacheTest {

    /**
     * Loads each key as its upper case, so get("a") yields "A". Atomic counters keep the number of
     * single and group loads, whichever thread makes them.
     */
    public static class UpperCaseLoader implements CacheLoader<String, String> {
        final AtomicInteger _loads = new AtomicInteger();
        final AtomicInteger _groupLoads = new AtomicInteger();

        public void initialize(CacheConfigurationMap properties) {
        }

        public String load(String key) {
            _loads.incrementAndGet();
            return key.toUpperCase();
        }

        /**
         * Answers every group request with the values "x" and "y", whatever it asks for; the cache
         * makes their keys through the request.
         */
        public GroupValuesIterator loadGroup(GroupLoadRequest request) {
            _groupLoads.incrementAndGet();
            return new GroupValuesIteratorImpl(request, Arrays.asList("x", "y"));
        }
    }

    public static class RecordingListener implements CacheListener {
        /**
         * A copy-on-write list, so events added on listener threads can be read by the test while
         * more arrive. Each entry names the event and its key.
         */
        final List<String> _events = new CopyOnWriteArrayList<String>();
        /**
         * Released by the first eviction, so a test can wait for an eviction reported on another
         * thread.
         */
        final CountDownLatch _evicted = new CountDownLatch(1);

        public void initialize(CacheConfigurationMap properties) {
        }

        public void onLoad(Object key) {
            _events.add("load " + key);
        }

        public void onPut(Object key) {
            _events.add("put " + key);
        }

        public void onEvict(Object key) {
            // The thread name is logged so a test can tell whether the eviction was reported on
            // the caller's thread or on a listener thread.
            _events.add("evict " + key + " on " + Thread.currentThread().getName());
            _evicted.countDown();
        }

        public void onRemove(Object key) {
            _events.add("remove " + key);
        }

        public void onClear() {
            _events.add("clear");
        }
    }

    public static class RecordingTask implements ScheduledCacheTask<String, String> {
        final CountDownLatch _ran = new CountDownLatch(1);
        Cache<String, String> _cache;
        String _description;
        /**
         * Starts at the creation time, so the task is due as soon as it is scheduled.
         */
        DateTime _next = IntegerDateConversion.toDateTime(new Date());

        public void initialize(Cache<String, String> cache, CacheConfigurationMap properties) {
            _cache = cache;
            // Reads its description from the scheduled task properties that the configuration
            // holds for this task.
            _description = (String) properties.getScheduledTaskProperties(this).get("description");
        }

        public void shutdown() {
        }

        public DateTime nextScheduledExecution() {
            return _next;
        }

        public String getTaskDescription() {
            return _description;
        }

        public void executeTask() {
            _ran.countDown();
        }

        public void executeThenScheduleNextExecution() {
            executeTask();
            // After its first run, nextScheduledExecution returns null.
            _next = null;
        }
    }

    /**
     * Set by each build; loader() and listener() read from it, so they must follow a build.
     */
    private CacheConfigurationMap _properties;

    private ConcurrentHashMapCache<String, String> build(String file) throws Exception {
        // Loads the configuration through a loader given the package of the generated
        // configuration classes.
        CacheConfiguration configuration = (CacheConfiguration) new ConfigurationLoader(CacheConfiguration.class.getPackage().getName()).loadModuleConfiguration(file);
        _properties = new CacheConfigurationMap();
        _properties.initialize("test", configuration);
        // The configured cache class is created reflectively; the cast throws ClassCastException
        // if the configuration names a class that is not a ConcurrentHashMapCache.
        ConcurrentHashMapCache<String, String> cache = (ConcurrentHashMapCache<String, String>) _properties.getCacheClass().newInstance();
        cache.initialize(_properties);
        return cache;
    }

    private UpperCaseLoader loader() {
        return (UpperCaseLoader) _properties.getLoader();
    }

    private RecordingListener listener() {
        return (RecordingListener) _properties.getListeners().get(0);
    }

    @Test
    public void missLoadsHitDoesNotAndStatisticianCountsMisses() throws Exception {
        Cache<String, String> cache = build("test-cache.xml");
        // The first get misses and loads "A"; the second finds it, so one load and one miss are
        // counted.
        assertEquals("A", cache.get("a"));
        assertEquals("A", cache.get("a"));
        assertEquals(1, loader()._loads.get());
        assertEquals(1, cache.getCacheStatistics().getCacheMisses());
        // This configuration's statistics keep misses but not hits, so asking for hits throws.
        try {
            cache.getCacheStatistics().getCacheHits();
            fail("hits are not kept");
        } catch (UnsupportedOperationException expected) {
        }
        // peek neither loads nor counts: misses stay at 1, and the listener saw only the one load,
        // with no event for the hit.
        assertNull(cache.peek("b"));
        assertEquals(1, cache.getCacheStatistics().getCacheMisses());
        assertEquals(Arrays.asList("load a"), listener()._events);
    }

    @Test
    public void sizeAndStorePropertiesAreKeptApart() throws Exception {
        build("test-cache.xml");
        // Size and store properties both have a "unit" key, and each lookup must return its own
        // section's value.
        assertEquals("entries", _properties.getCacheSizeProperty("unit"));
        assertEquals("bytes", _properties.getCacheStoreProperty("unit"));
    }

    @Test
    public void entryPastTimeToLiveIsLoadedAgain() throws Exception {
        Cache<String, String> cache = build("test-cache.xml");
        cache.get("a");
        // After 1100 ms the entry is expected to be past its time to live, so the configured time
        // to live must be shorter than that.
        Thread.sleep(1100);
        // peek returns null for the expired entry; the get that follows loads it again, making the
        // second load.
        assertNull(cache.peek("a"));
        assertEquals("A", cache.get("a"));
        assertEquals(2, loader()._loads.get());
        // No CacheModule is started here, and the expiry eviction is reported on the test's own
        // thread.
        assertTrue(listener()._events.contains("evict a on " + Thread.currentThread().getName()));
    }

    @Test
    public void pastMaximumSizeTheLeastRecentlyUsedEntryGoes() throws Exception {
        Cache<String, String> cache = build("test-cache.xml");
        // Trace with a maximum of three entries: use goes a, b, c, then a again, leaving the order
        // b, c, a. Adding d makes four, so b, the least recently used, is evicted.
        cache.get("a");
        cache.put("b", "B");
        cache.get("c");
        cache.get("a");
        cache.get("d");
        assertEquals(3, cache.size());
        assertFalse(cache.containsKey("b"));
        assertTrue(cache.containsKey("a") && cache.containsKey("c") && cache.containsKey("d"));
        // put tells the listener with a put event, not a load event.
        assertTrue(listener()._events.contains("put b"));
    }

    @Test
    public void groupLoadFillsTheCache() throws Exception {
        ConcurrentHashMapCache<String, String> cache = build("test-cache.xml");
        GroupLoadRequest<String> request = new GroupLoadRequest<String>() {
            public void initialize(String initValue) {
            }

            public String makeKey(Object o) {
                return "key-" + o;
            }

            public String makeSkeletonKey() {
                return "all";
            }

            public boolean isLoadAllRequest() {
                return true;
            }
        };
        // A load-all request fills the cache from one loadGroup call, keying "x" and "y" as
        // "key-x" and "key-y" through makeKey, and marks the cache loaded.
        assertEquals(Arrays.asList("x", "y"), cache.getGroup(request));
        assertEquals("x", cache.peek("key-x"));
        assertEquals("y", cache.peek("key-y"));
        assertTrue(cache.isLoaded());
        // The second request is answered from the cache: there is still one group load and no
        // single load.
        assertEquals(Arrays.asList("x", "y"), cache.getGroup(request));
        assertEquals(1, loader()._groupLoads.get());
        assertEquals(0, loader()._loads.get());
    }

    @Test
    public void clearEmptiesTheCacheAndSetsTheLastClearTime() throws Exception {
        Cache<String, String> cache = build("test-cache.xml");
        // Null until the first clear.
        assertNull(cache.getLastClearTimestamp());
        cache.get("a");
        DateTime before = IntegerDateConversion.toDateTime(new Date());
        cache.clear();
        assertEquals(0, cache.size());
        // The clear time is not earlier than a time taken just before the clear.
        assertFalse(before.after(cache.getLastClearTimestamp()));
        assertEquals("clear", listener()._events.get(listener()._events.size() - 1));
        // Clearing dropped the cached value, so this get loads again.
        cache.get("a");
        assertEquals(2, loader()._loads.get());
    }

    @Test
    public void scheduledTaskIsInitializedAndRun() throws Exception {
        Cache<String, String> cache = build("test-cache.xml");
        // The configuration's scheduled task is created and initialized with this cache.
        RecordingTask task = (RecordingTask) cache.getScheduledTasks().get(0);
        assertSame(cache, task._cache);
        assertEquals("records its run", task.getTaskDescription());
        // The task is due at once, so it is expected to run within the five-second wait.
        assertTrue(task._ran.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void cacheModuleRunsEvictionsAndListenersOnItsThreads() throws Exception {
        CacheModule module = new CacheModule();
        // Starting the module makes it the running module, and caches built while it runs report
        // listener calls on its threads.
        module.initialize("test-cache-module.xml");
        try {
            assertSame(module, CacheModule.getRunningModule());
            Cache<String, String> cache = build("test-cache.xml");
            for (String key : Arrays.asList("a", "b", "c", "d")) {
                cache.get(key);
            }
            // Four gets exceed the maximum of three. The listener hears of the eviction of a, the
            // least recently used entry, on a module thread, so the test waits on the latch before
            // checking.
            assertTrue(listener()._evicted.await(5, TimeUnit.SECONDS));
            assertEquals(3, cache.size());
            assertFalse(cache.containsKey("a"));
            assertTrue(listener()._events.contains("evict a on cache-listener-0"));
        } finally {
            // Shut down in finally so the running module does not outlast a failing test; once
            // shut down, no module is running.
            module.shutdown();
        }
        assertNull(CacheModule.getRunningModule());
    }
}
