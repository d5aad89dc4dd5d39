/*
 * Loads zones into a cache through a caching proxy and stores each zone under several keys. At
 * initialization it scans the proxy's delegate interface by reflection to find three methods: the
 * list loader getZones, a one-argument Zone lookup taking a String, and a one-argument Zone lookup
 * taking any other type. Every cache key is built from one of those methods plus its arguments, so
 * initialize must run before keys are made. The nested iterator turns a loaded list into an id key
 * and a name key per zone, followed by one key for the whole list.
 */
package com.telriren.framework.locationfindermodule.api.caches.loaders;

import com.telriren.framework.cache.impl.context.CacheConfigurationMap;
import com.telriren.framework.cache.impl.loaders.GroupValuesIterator;
import com.telriren.framework.cache.impl.loaders.GroupValuesIteratorImpl;
import com.telriren.framework.cache.impl.loaders.InvocationGroupLoadRequest;
import com.telriren.framework.cache.impl.loaders.proxyloaders.CacheGroupValuesProxyCacheLoader;
import com.telriren.framework.javax.cache.CacheException;
import com.telriren.framework.locationfindermodule.api.caches.keys.ZoneCacheKey;
import com.telriren.framework.locationfindermodule.api.data.Zone;
import com.telriren.framework.moduleproxy.CachingProxy;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

public class ZonesCacheLoader<V> extends CacheGroupValuesProxyCacheLoader<V> {

    /**
     * Set by buildMethodMaps; each stays null if the delegate interface has no matching method.
     */
    private Method _zoneByNameMethod;
    private Method _zoneByIdMethod;
    private Method _zoneGroupLoadMethod;
    /**
     * How many keys the iterator emits per zone: index 0 is the id key, and every other index is
     * the name key.
     */
    private int _keysPerValue = 2;

    @Override
    public void initialize(CacheConfigurationMap configurationProperties) throws CacheException {
        super.initialize(configurationProperties);
        buildMethodMaps();
    }

    private void buildMethodMaps() {
        // getMethods on an interface returns its public methods, including inherited ones; the
        // cast requires the proxy to be a CachingProxy or a ClassCastException is thrown.
        Method[] methods = ((CachingProxy) _proxy).getDelegateInterface().getMethods();
        for (Method method : methods) {
            // List-returning methods are matched by name only, so a later getZones overload would
            // replace an earlier one.
            if (List.class.isAssignableFrom(method.getReturnType())) {
                if (method.getName().equals("getZones")) {
                    _zoneGroupLoadMethod = method;
                }
            } else if (method.getReturnType().equals(Zone.class)
                    && method.getParameterTypes() != null && method.getParameterTypes().length == 1) {
                // A Zone-returning method whose single parameter is a String is the by-name
                // lookup; any other single parameter type counts as the by-id lookup, and a later
                // match of either kind replaces an earlier one.
                if (method.getParameterTypes()[0].equals(String.class)) {
                    _zoneByNameMethod = method;
                } else {
                    _zoneByIdMethod = method;
                }
            }
        }
    }

    @Override
    protected ZoneCacheKey makeLoadAllGroupRequestCachedKey(InvocationGroupLoadRequest groupRequest) {
        // The group request is ignored: this key, the one below and the iterator's last key are
        // all built the same way, from the list method with no arguments.
        ZoneCacheKey key = new ZoneCacheKey();
        key.initialize(_zoneGroupLoadMethod, null);
        return key;
    }

    @Override
    protected ZoneCacheKey makeGroupRequestCachedKey(InvocationGroupLoadRequest groupRequest) {
        ZoneCacheKey key = new ZoneCacheKey();
        key.initialize(_zoneGroupLoadMethod, null);
        return key;
    }

    /**
     * A null result is replaced by an empty list, so the iterator always receives a non-null
     * collection.
     */
    protected GroupValuesIterator makeEmptyGroupValuesIterator(InvocationGroupLoadRequest groupRequest, Object objects) {
        return objects != null ?
                new EmptyListGroupValuesIterator(this, groupRequest, objects) :
                new EmptyListGroupValuesIterator(this, groupRequest, new ArrayList(0));
    }

    /**
     * Final, so subclasses cannot replace the per-zone key layout.
     */
    protected final GroupValuesIterator createGroupValuesIterator(InvocationGroupLoadRequest groupRequest, Object objects) {
        return new MyZonesGroupValuesIterator(groupRequest, objects);
    }

    /**
     * For results [A, B] the keys come in this order: id(A), name(A), id(B), name(B), then the
     * group key, five in all. value() gives the zone for each zone key and the whole result for
     * the group key.
     */
    public class MyZonesGroupValuesIterator extends GroupValuesIteratorImpl {
        private int _currentKeyIndex = 0;
        private boolean _addedGroupResult;

        public MyZonesGroupValuesIterator(InvocationGroupLoadRequest request, Object result) {
            super(request, result);
        }

        @Override
        public boolean hasNext() {
            // True while the base iterator still has results, the current zone still lacks keys,
            // or the group key has not been emitted.
            return super.hasNext() || _currentKeyIndex < _keysPerValue || !_addedGroupResult;
        }

        public Object nextKey() {
            // Branch order matters: the current zone's keys are finished before advancing, and the
            // group key comes only after the results run out.
            if (_currentValue != null && _currentKeyIndex < _keysPerValue) {
                return makeZoneKey();
            } else if (_resultsIterator.hasNext()) {
                _currentValue = _resultsIterator.next();
                // Reset so that the new zone starts with its id key.
                _currentKeyIndex = 0;
                return makeZoneKey();
            } else if (!_addedGroupResult) {
                _addedGroupResult = true;
                // The group key's value is the full result object, not a single zone.
                _currentValue = _result;
                return makeGroupResultKey();
            } else {
                throw new NoSuchElementException();
            }
        }

        private Object makeGroupResultKey() {
            ZoneCacheKey key = new ZoneCacheKey();
            key.initialize(_zoneGroupLoadMethod, null);
            return key;
        }

        private Object makeZoneKey() {
            ZoneCacheKey key = new ZoneCacheKey();
            if (_currentKeyIndex == 0) {
                key.initialize(_zoneByIdMethod, new Object[]{((Zone) _currentValue).getZoneId()});
            } else {
                key.initialize(_zoneByNameMethod, new Object[]{((Zone) _currentValue).getZoneName()});
            }
            // Advanced after the key is built, so the next call picks the name key; once it
            // reaches _keysPerValue, nextKey moves on to the next zone.
            _currentKeyIndex++;
            return key;
        }

        /**
         * Returns the value paired with the key from the latest nextKey call, so nextKey must be
         * called first.
         */
        public Object value() {
            return _currentValue;
        }
    }
}
