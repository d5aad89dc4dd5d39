/*
 * Each value is wrapped in an Entry stamped with its creation time, so validEntry can age it out
 * when it is read. get, peek and containsKey read through validEntry, and single-entry writes go
 * through putEntry or removeEntry, which keep the evicter, the listeners and the group-key sets in
 * step with the map. Concurrent loads of one key share a CountDownLatch in _loading: one caller
 * runs the loader while the others wait and then reread the map. Loads hold the read side of
 * _clearLock and clear holds the write side. initialize must run first, because it creates the
 * map.
 */
package com.telriren.framework.cache.impl.caches;

import com.telriren.framework.cache.api.Cache;
import com.telriren.framework.cache.api.CacheLoader;
import com.telriren.framework.cache.api.EvictionStrategy;
import com.telriren.framework.cache.api.ScheduledCacheTask;
import com.telriren.framework.cache.api.cachekeys.AnnotatedCacheKey;
import com.telriren.framework.cache.api.cachekeys.GroupLoadRequest;
import com.telriren.framework.cache.impl.context.CacheConfigurationMap;
import com.telriren.framework.cache.impl.loaders.GroupValuesIterator;
import com.telriren.framework.cachemodule.impl.CacheModule;
import com.telriren.framework.javax.cache.CacheException;
import com.telriren.framework.javax.cache.CacheListener;
import com.telriren.framework.javax.cache.CacheManager;
import com.telriren.framework.javax.cache.CacheStatistics;
import com.telriren.framework.util.dates.DateTime;
import com.telriren.framework.util.dates.IntegerDateConversion;
import com.telriren.framework.util.timer.TaskScheduler;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A cache held in a ConcurrentHashMap. A get that misses loads the value through the loader (or,
 * with useLoadGroupOnGet, loads the key's group first); entries older than the time to live are
 * loaded again; past the maximum size the eviction strategy picks the entries to drop. Listeners
 * hear of loads, puts, evictions, removals and clears; the scheduled tasks run at the times they
 * name. While a CacheModule runs, evictions and listener calls run on its threads, otherwise on
 * the caller's.
 *
 * @param <K>
 * @param <V>
 */
public class ConcurrentHashMapCache<K, V> extends AbstractMap<K, V> implements Cache<K, V> {

    private static final Log _log = LogFactory.getLog(ConcurrentHashMapCache.class);

    /**
     * Event codes for notifyListeners; any code other than LOAD, PUT, EVICT and REMOVE is
     * delivered as onClear.
     */
    private static final int LOAD = 0;
    private static final int PUT = 1;
    private static final int EVICT = 2;
    private static final int REMOVE = 3;
    private static final int CLEAR = 4;

    /**
     * Used for both the load wait and the clear wait when the configuration leaves them out: 60000
     * ms, one minute.
     */
    private static final long DEFAULT_WAIT = 60000L;

    private String _name;

    /**
     * Holds cache keys and group skeleton keys alike, each mapped to a timestamped Entry, so
     * size() counts skeleton entries too.
     */
    private ConcurrentHashMap<K, Entry<V>> _map;

    /**
     * With no loader, a get miss returns null and a group load throws
     * UnsupportedOperationException.
     */
    private CacheLoader _loader;

    private EvictionStrategy _evicter;

    private CacheStatistics _statistician;

    private List<CacheListener> _listeners = Collections.emptyList();

    private List<ScheduledCacheTask> _scheduledTasks = Collections.emptyList();

    /**
     * Milliseconds an entry stays valid after it is put; 0 or less turns expiry off.
     */
    private long _timeToLive;

    /**
     * 0 or less means unbounded; above 0, a put that takes the size past it requests an eviction.
     */
    private long _maximumSize;

    private long _maximumLoadWait = DEFAULT_WAIT;

    private long _maximumClearWait = DEFAULT_WAIT;

    private boolean _useLoadGroupOnGet;

    private boolean _trackGroupLoadKeys;

    /**
     * Only used to compute _nextSweep.
     */
    private long _evictionInterval;

    private long _evictionPolling;

    /**
     * Moved forward by each evict.
     */
    private volatile long _nextSweep;

    private volatile DateTime _lastClearTimestamp;

    /**
     * Set by a full-load group load or setLoaded, and reset by clear.
     */
    private volatile boolean _loaded;

    /**
     * Checked before scheduling a task and before running it.
     */
    private volatile boolean _shutdown;

    /**
     * Merges bursts of puts past the maximum size into one pending eviction: only the put that
     * flips it from false to true requests one, and evict resets it.
     */
    private final AtomicBoolean _evictionRequested = new AtomicBoolean();

    /** Loads running now, by key (a group load by its skeleton key). */
    private final ConcurrentHashMap<Object, CountDownLatch> _loading = new ConcurrentHashMap<Object, CountDownLatch>();

    /** With trackGroupLoadKeys: the keys each group load put, by the group's skeleton key. */
    private final ConcurrentHashMap<Object, Set<Object>> _groupKeys = new ConcurrentHashMap<Object, Set<Object>>();

    /** Loads hold the read lock, a clear the write lock. */
    private final ReentrantReadWriteLock _clearLock = new ReentrantReadWriteLock();

    /**
     * Because a put always stores a new Entry, overwriting a key restarts its time to live.
     */
    private static final class Entry<V> {
        private final V _value;
        private final long _created;

        private Entry(V value) {
            _value = value;
            _created = System.currentTimeMillis();
        }
    }

    public void initialize(CacheConfigurationMap properties) {
        _name = properties.getName();
        int initialCapacity = (int) properties.getInitialCapacity();
        float loadFactor = properties.getGrowthFactor();
        // A capacity or load factor of 0 or less falls back to ConcurrentHashMap's usual 16 and
        // 0.75.
        _map = new ConcurrentHashMap<K, Entry<V>>(initialCapacity > 0 ? initialCapacity : 16, loadFactor > 0f ? loadFactor : 0.75f);
        _loader = properties.getLoader();
        _evicter = properties.getEvicter();
        _statistician = properties.getStatistician();
        _timeToLive = properties.getTimeToLive();
        _maximumSize = properties.getMaximumSize();
        // The two waits are overridden only when their keys are present, so an absent key keeps
        // DEFAULT_WAIT.
        if (properties.get(CacheConfigurationMap.CACHE_MAXIMUM_LOAD_WAIT_KEY) != null) {
            _maximumLoadWait = properties.getMaximumLoadWait();
        }
        if (properties.get(CacheConfigurationMap.CACHE_MAXIMUM_CLEAR_WAIT_KEY) != null) {
            _maximumClearWait = properties.getMaximumClearWait();
        }
        _useLoadGroupOnGet = properties.isUseGroupLoadOnGet();
        _trackGroupLoadKeys = properties.isTrackGroupLoadKeys();
        // Both values are cast straight to Long, so they must be stored as Long; a missing value
        // means 0.
        Long interval = (Long) properties.get(CacheConfigurationMap.CACHE_EVICTER_INTERVAL);
        Long polling = (Long) properties.get(CacheConfigurationMap.CACHE_EVICTER_POLLING);
        _evictionInterval = (interval != null) ? interval.longValue() : 0L;
        _evictionPolling = (polling != null) ? polling.longValue() : 0L;
        // With interval 0 this equals now, but getNextEvictionSweep then reports 0.
        _nextSweep = System.currentTimeMillis() + _evictionInterval;

        if (properties.getListeners() != null) {
            List<CacheListener> listeners = new ArrayList<CacheListener>();
            for (CacheListener listener : properties.getListeners()) {
                if (listener != null) {
                    listeners.add(listener);
                }
            }
            _listeners = listeners;
        }

        if (properties.getScheduledTasks() != null) {
            List<ScheduledCacheTask> tasks = new ArrayList<ScheduledCacheTask>();
            for (ScheduledCacheTask task : properties.getScheduledTasks()) {
                if (task != null) {
                    // Each task is given this cache and the configuration before it is scheduled.
                    task.initialize(this, properties);
                    tasks.add(task);
                }
            }
            _scheduledTasks = Collections.unmodifiableList(tasks);
            for (ScheduledCacheTask task : tasks) {
                // A null previous time lets the first run go ahead at whatever time the task
                // names.
                schedule(task, null);
            }
        }
        // Registration comes last, after the fields and the scheduled tasks are set up.
        CacheManager.getInstance().registerCache(_name, this);
        _log.info("Cache " + _name + " initialized: time to live " + _timeToLive + "ms, maximum size " + _maximumSize);
    }

    public void shutdown() {
        // Set first, so a TimerTask that fires now returns without running or rescheduling; the
        // map itself is not cleared.
        _shutdown = true;
        CacheManager.getInstance().unregisterCache(_name);
        for (ScheduledCacheTask task : _scheduledTasks) {
            task.shutdown();
        }
        if (_evicter != null) {
            _evicter.shutdown();
        }
    }

    // ---------------------------------------------------------------- reads

    public V get(Object key) {
        // On a hit, the evicter counts the key as accessed, which may move it in LRU order.
        Entry<V> entry = validEntry(key);
        if (entry != null) {
            if (_statistician != null) {
                _statistician.registerHit(key);
            }
            if (_evicter != null) {
                _evicter.entryAccessed(key);
            }
            return entry._value;
        }
        // The miss is counted once, even when a group load then supplies the value.
        if (_statistician != null) {
            _statistician.registerMiss(key);
        }

        if (_useLoadGroupOnGet && _loader != null && key instanceof AnnotatedCacheKey) {
            GroupLoadRequest request = ((AnnotatedCacheKey) key).makeGroupLoadRequest();
            // With tracked group keys, a group still held is not loaded again for a key it lacks.
            if (request != null && !(_trackGroupLoadKeys && validEntry(request.makeSkeletonKey()) != null)) {
                // If the group load put this key, that value is returned; if not, the key falls
                // through to a single load.
                try {
                    loadGroup(request);
                    // The map is read again rather than using the group result, because the
                    // group's values are held under their own keys.
                    entry = validEntry(key);
                    if (entry != null) {
                        return entry._value;
                    }
                } catch (UnsupportedOperationException e) {
                    // the loader loads no groups: the key is loaded alone
                    _log.debug(_name + ": " + e.getMessage());
                }
            }
        }
        // Reached when no group applies, the loader rejects groups, or the group did not contain
        // this key.
        return load((K) key);
    }

    public V peek(Object key) {
        // Like get without loading, statistics or evicter access, though an expired entry is still
        // evicted here.
        Entry<V> entry = validEntry(key);
        return (entry != null) ? entry._value : null;
    }

    public boolean containsKey(Object key) {
        return validEntry(key) != null;
    }

    /**
     * Counts raw map entries, including skeleton entries and expired ones that no read has removed
     * yet.
     */
    public int size() {
        return _map.size();
    }

    /**
     * A live read-only view; expired entries are not filtered out.
     */
    public Set<K> keySet() {
        return Collections.unmodifiableSet(_map.keySet());
    }

    public Set<Map.Entry<K, V>> entrySet() {
        return new AbstractSet<Map.Entry<K, V>>() {
            public Iterator<Map.Entry<K, V>> iterator() {
                final Iterator<Map.Entry<K, Entry<V>>> iterator = _map.entrySet().iterator();
                return new Iterator<Map.Entry<K, V>>() {
                    public boolean hasNext() {
                        return iterator.hasNext();
                    }

                    public Map.Entry<K, V> next() {
                        Map.Entry<K, Entry<V>> next = iterator.next();
                        // SimpleImmutableEntry rejects setValue, so the returned pairs cannot
                        // write back into the cache.
                        return new SimpleImmutableEntry<K, V>(next.getKey(), next.getValue()._value);
                    }

                    public void remove() {
                        // Removal must go through remove(key) so that the evicter, the listeners
                        // and the group keys are updated.
                        throw new UnsupportedOperationException("remove through the cache");
                    }
                };
            }

            public int size() {
                return _map.size();
            }
        };
    }

    /**
     * The entry for the key, or null when there is none or it has outlived the time to live (it
     * is then evicted).
     */
    private Entry<V> validEntry(Object key) {
        // ConcurrentHashMap rejects null keys, so a null key is treated as absent before the
        // lookup.
        if (key == null) {
            return null;
        }
        Entry<V> entry = _map.get(key);
        // Example: with a time to live of 1000 and an entry made at t=5000, a read at t=6001 sees
        // 1001 > 1000 and evicts it; at t=6000 the entry is still valid.
        if (entry != null && _timeToLive > 0 && System.currentTimeMillis() - entry._created > _timeToLive) {
            // removeEntry removes only this exact Entry, so a fresh put that races with this read
            // is kept.
            removeEntry(key, entry, EVICT);
            return null;
        }
        return entry;
    }

    // ---------------------------------------------------------------- loads

    /**
     * Loads the key through the loader. A load of the same key already running is waited for,
     * up to the maximum load wait.
     */
    private V load(K key) {
        if (_loader == null) {
            return null;
        }
        // Each caller offers its own latch, and putIfAbsent decides atomically which caller owns
        // the load.
        CountDownLatch latch = new CountDownLatch(1);
        CountDownLatch running = _loading.putIfAbsent(key, latch);
        if (running != null) {
            // A waiter rereads the map once the owner finishes; if the owner loaded null or threw,
            // the waiter calls the loader itself.
            if (await(running, _maximumLoadWait)) {
                Entry<V> entry = validEntry(key);
                if (entry != null) {
                    return entry._value;
                }
            } else {
                _log.warn(_name + ": waited " + _maximumLoadWait + "ms for the load of " + key + ", loading it again");
            }
            // Waiters load without registering a latch, so after a timeout several of them may
            // call the loader at once.
            return loadNow(key);
        }
        try {
            return loadNow(key);
        } finally {
            // Removes only the latch this call registered and then releases the waiters, even when
            // the loader threw.
            _loading.remove(key, latch);
            latch.countDown();
        }
    }

    private V loadNow(K key) {
        // The read lock keeps a clear from running between the loader call and the put; a null
        // lock means the wait ran out and the load goes ahead without the lock.
        Lock lock = lockForLoad();
        try {
            V value = (V) _loader.load(key);
            // A null result is returned but not cached, so the next get calls the loader again.
            if (value != null) {
                putEntry(key, value, LOAD);
            }
            return value;
        } catch (CacheException e) {
            _log.error(_name + ": " + e.getMessage(), e);
            // CacheException is logged and rethrown unchecked; other runtime exceptions pass
            // through without being logged.
            throw new RuntimeException(e.getMessage(), e);
        } finally {
            if (lock != null) {
                lock.unlock();
            }
        }
    }

    /**
     * Satisfies a group load request: the group's result held under its skeleton key, or else
     * loaded through the loader, which puts every value of the group.
     *
     * @throws UnsupportedOperationException when the loader does not load groups.
     */
    public Object getGroup(GroupLoadRequest groupLoadRequest) {
        Object skeletonKey = groupLoadRequest.makeSkeletonKey();
        Entry<V> entry = validEntry(skeletonKey);
        if (entry != null) {
            if (_statistician != null) {
                _statistician.registerHit(skeletonKey);
            }
            return entry._value;
        }
        if (_statistician != null) {
            _statistician.registerMiss(skeletonKey);
        }
        // Unlike get, there is no single-key fallback here, so an UnsupportedOperationException
        // reaches the caller.
        return loadGroup(groupLoadRequest);
    }

    /**
     * @return the group's result.
     */
    private Object loadGroup(GroupLoadRequest request) {
        if (_loader == null) {
            throw new UnsupportedOperationException(_name + " has no loader");
        }
        Object skeletonKey = request.makeSkeletonKey();
        // Loads are matched by skeleton key, or by the request object itself when it makes none.
        Object loadKey = (skeletonKey != null) ? skeletonKey : request;
        CountDownLatch latch = new CountDownLatch(1);
        CountDownLatch running = _loading.putIfAbsent(loadKey, latch);
        if (running != null) {
            if (await(running, _maximumLoadWait)) {
                // With a null skeleton key validEntry returns null, so a waiter always loads the
                // group again.
                Entry<V> entry = validEntry(skeletonKey);
                if (entry != null) {
                    return entry._value;
                }
            } else {
                _log.warn(_name + ": waited " + _maximumLoadWait + "ms for " + request + ", loading it again");
            }
            return loadGroupNow(request, skeletonKey);
        }
        try {
            return loadGroupNow(request, skeletonKey);
        } finally {
            _loading.remove(loadKey, latch);
            latch.countDown();
        }
    }

    private Object loadGroupNow(GroupLoadRequest request, Object skeletonKey) {
        Lock lock = lockForLoad();
        try {
            GroupValuesIterator values = _loader.loadGroup(request);
            // A null iterator means the loader does not handle this group; get catches the
            // exception and loads the key alone.
            if (values == null) {
                throw new UnsupportedOperationException(_name + ": the loader does not load " + request);
            }
            Set<Object> keys = _trackGroupLoadKeys ? new HashSet<Object>() : null;
            while (values.hasNext()) {
                Object key = values.nextKey();
                Object value = values.value();
                // Pairs with a null key or value are neither stored nor tracked.
                if (key != null && value != null) {
                    putEntry((K) key, (V) value, LOAD);
                    if (keys != null) {
                        keys.add(key);
                    }
                }
            }
            Object result = values.getGroupLoadResult();
            // The whole result is stored under the skeleton key only if that key is not already in
            // the map, whether or not the entry there has expired.
            if (skeletonKey != null && result != null && !_map.containsKey(skeletonKey)) {
                putEntry((K) skeletonKey, (V) result, LOAD);
            }
            if (keys != null && skeletonKey != null) {
                // The skeleton key is taken out of its own set, so removing the skeleton entry
                // does not try to remove it a second time.
                keys.remove(skeletonKey);
                // Replaces any set left by an earlier load of the same group.
                _groupKeys.put(skeletonKey, keys);
            }
            if (request.isLoadAllRequest()) {
                _loaded = true;
            }
            return result;
        } finally {
            if (lock != null) {
                lock.unlock();
            }
        }
    }

    /**
     * @return the held read lock, or null when a clear kept it past the maximum load wait.
     */
    private Lock lockForLoad() {
        // Many loads may share the read lock at once, but none can hold it while a clear holds the
        // write lock.
        Lock lock = _clearLock.readLock();
        try {
            if (lock.tryLock(_maximumLoadWait, TimeUnit.MILLISECONDS)) {
                return lock;
            }
            _log.warn(_name + ": waited " + _maximumLoadWait + "ms for a clear, loading anyway");
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the load then goes ahead without the lock.
            Thread.currentThread().interrupt();
        }
        return null;
    }

    /**
     * Returns false both on timeout and on interrupt, so callers handle either case by loading the
     * value themselves.
     */
    private static boolean await(CountDownLatch latch, long millis) {
        try {
            return latch.await(millis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    // ---------------------------------------------------------------- writes

    public V put(K key, V value) {
        return putEntry(key, value, PUT);
    }

    private V putEntry(K key, V value, int event) {
        Entry<V> previous = _map.put(key, new Entry<V>(value));
        if (_evicter != null) {
            // The evicter hears of a first insertion as an add and of an overwrite as an access.
            if (previous == null) {
                _evicter.entryAdded(key);
            } else {
                _evicter.entryAccessed(key);
            }
        }
        notifyListeners(event, key);
        // Example: with a maximum size of 100, a put that brings the map to 101 requests an
        // eviction; at exactly 100 nothing happens.
        if (_maximumSize > 0 && _map.size() > _maximumSize) {
            requestEviction();
        }
        return (previous != null) ? previous._value : null;
    }

    public V remove(Object key) {
        // Skips the expiry check, so an expired value that is still held is returned; if a
        // concurrent put has replaced the Entry, nothing is removed.
        Entry<V> entry = _map.get(key);
        return (entry != null && removeEntry(key, entry, REMOVE)) ? entry._value : null;
    }

    private boolean removeEntry(Object key, Entry<V> entry, int event) {
        // The two-argument remove succeeds only for this exact Entry, so the evicter and the
        // listeners hear of each removal once.
        if (!_map.remove(key, entry)) {
            return false;
        }
        if (_evicter != null) {
            _evicter.entryRemoved(key);
        }
        notifyListeners(event, key);
        // When a tracked skeleton key is removed, every key its group load put is removed too.
        Set<Object> groupKeys = _groupKeys.remove(key);
        if (groupKeys != null) {
            // The group leaves whole, so that it is loaded again whole.
            for (Object groupKey : groupKeys) {
                Entry<V> groupEntry = _map.get(groupKey);
                if (groupEntry != null) {
                    // This call is recursive: a group member that is itself a tracked skeleton key
                    // also takes its own group with it.
                    removeEntry(groupKey, groupEntry, EVICT);
                }
            }
        }
        return true;
    }

    /**
     * Empties the cache and records the time. Waits up to the maximum clear wait for running
     * loads to finish, then clears anyway.
     */
    public void clear() {
        Lock lock = _clearLock.writeLock();
        boolean locked = false;
        try {
            // Waits for loads holding the read lock; on timeout or interrupt the clear goes ahead
            // without the lock.
            locked = lock.tryLock(_maximumClearWait, TimeUnit.MILLISECONDS);
            if (!locked) {
                _log.warn(_name + ": waited " + _maximumClearWait + "ms for running loads, clearing anyway");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        try {
            _map.clear();
            _groupKeys.clear();
            if (_evicter != null) {
                _evicter.clear();
            }
            _loaded = false;
            _lastClearTimestamp = IntegerDateConversion.toDateTime(new Date());
        } finally {
            if (locked) {
                lock.unlock();
            }
        }
        // Listeners hear of the clear only after the lock is released, so their work does not hold
        // up loads.
        notifyListeners(CLEAR, null);
    }

    // ---------------------------------------------------------------- eviction

    private void requestEviction() {
        if (!_evictionRequested.compareAndSet(false, true)) {
            return;
        }
        CacheModule module = CacheModule.getRunningModule();
        // A running CacheModule may take the eviction onto its own threads; if none is running or
        // it declines, this thread evicts now.
        if (module == null || !module.requestEviction(this)) {
            evict();
        }
    }

    /**
     * Drops the entries past their time to live, then, past the maximum size, the entries the
     * eviction strategy picks.
     */
    public void evict() {
        // The flag is cleared first, so puts made during this sweep can request another eviction.
        _evictionRequested.set(false);
        _nextSweep = System.currentTimeMillis() + _evictionInterval;
        if (_timeToLive > 0) {
            // validEntry drops each expired entry it meets; ConcurrentHashMap allows removal while
            // its keys are being iterated.
            for (K key : _map.keySet()) {
                validEntry(key);
            }
        }
        // The size is checked again after expiry, so if expiry alone brought the map under the
        // maximum, the strategy is not asked.
        if (_evicter != null && !_evicter.isNoEviction() && _maximumSize > 0 && _map.size() > _maximumSize) {
            List evicted = _evicter.evict(this, _maximumSize);
            // Keys that are already gone are skipped.
            for (Object key : evicted) {
                Entry<V> entry = _map.get(key);
                if (entry != null) {
                    removeEntry(key, entry, EVICT);
                }
            }
        }
    }

    /**
     * @return the time of the next periodic eviction (the evicter's interval), or 0 for none.
     */
    public long getNextEvictionSweep() {
        return (_evictionInterval > 0) ? _nextSweep : 0L;
    }

    /**
     * @return the evicter's polling period in milliseconds, 0 when not configured.
     */
    public long getEvictionPolling() {
        return _evictionPolling;
    }

    // ---------------------------------------------------------------- listeners and tasks

    private void notifyListeners(final int event, final Object key) {
        if (_listeners.isEmpty()) {
            return;
        }
        // Captures the event and the key so they can be delivered later on another thread.
        Runnable notification = new Runnable() {
            public void run() {
                for (CacheListener listener : _listeners) {
                    try {
                        switch (event) {
                            case LOAD: listener.onLoad(key); break;
                            case PUT: listener.onPut(key); break;
                            case EVICT: listener.onEvict(key); break;
                            case REMOVE: listener.onRemove(key); break;
                            default: listener.onClear(); break;
                        }
                    } catch (RuntimeException e) {
                        // A failing listener is logged, and the remaining listeners still hear of
                        // the event.
                        _log.error(_name + ": listener " + listener + " failed: " + e.getMessage(), e);
                    }
                }
            }
        };
        // With an executor from a running module, a put returns before the listeners run; without
        // one, they run on the caller's thread first.
        CacheModule module = CacheModule.getRunningModule();
        Executor executor = (module != null) ? module.getListenerExecutor() : null;
        if (executor != null) {
            executor.execute(notification);
        } else {
            notification.run();
        }
    }

    /**
     * Schedules the task at its next execution; a time not after the one just run ends its
     * schedule.
     */
    private void schedule(final ScheduledCacheTask task, DateTime previous) {
        final DateTime next = task.nextScheduledExecution();
        // If the task's next time is not after the time just run, its schedule ends, so a task
        // whose time never advances cannot reschedule itself in a loop.
        if (_shutdown || next == null || (previous != null && !next.after(previous))) {
            return;
        }
        TaskScheduler.getInstance().schedule(new TimerTask() {
            public void run() {
                if (_shutdown) {
                    return;
                }
                try {
                    task.executeThenScheduleNextExecution();
                } catch (RuntimeException e) {
                    _log.error(_name + ": scheduled task " + task.getTaskDescription() + " failed: " + e.getMessage(), e);
                }
                // Rescheduled even when the task threw, so a single failure does not end the
                // schedule.
                schedule(task, next);
            }

            public String toString() {
                return _name + ": " + task.getTaskDescription();
            }
        }, new Date(next.toMillis()));
    }

    // ---------------------------------------------------------------- state

    public DateTime getLastClearTimestamp() {
        // Null until the first clear.
        return _lastClearTimestamp;
    }

    public boolean isLoaded() {
        return _loaded;
    }

    public void setLoaded(boolean loaded) {
        _loaded = loaded;
    }

    public EvictionStrategy getEvictionStrategy() {
        return _evicter;
    }

    public List<ScheduledCacheTask> getScheduledTasks() {
        return _scheduledTasks;
    }

    public CacheStatistics getCacheStatistics() {
        return _statistician;
    }

    /**
     * Identity equality replaces AbstractMap's comparison by contents, so two caches with the same
     * entries are not equal and a cache's hash code does not change as its entries change.
     */
    public boolean equals(Object o) {
        return this == o;
    }

    public int hashCode() {
        return System.identityHashCode(this);
    }

    public String toString() {
        // size() here also counts skeleton and expired entries.
        return "ConcurrentHashMapCache[" + _name + ", " + size() + " entries]";
    }
}
