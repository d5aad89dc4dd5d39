/*
 * Spreads a loaded map of country code to (state to state name) over cache entries at three
 * levels. initialize picks, by return type and parameter count, the zero-argument getStateNames as
 * the group method, the one-argument getStateNames as the per-country method, and the
 * String-returning getStateName. The iterator visits each country in turn and yields one key per
 * state, with the state name as its value, then one key for that country's whole state map. After
 * all countries it yields the group key, whose value is the full map.
 */
package com.telriren.framework.locationfindermodule.api.caches.loaders;

import com.telriren.framework.cache.impl.context.CacheConfigurationMap;
import com.telriren.framework.cache.impl.loaders.GroupValuesIterator;
import com.telriren.framework.cache.impl.loaders.InvocationGroupLoadRequest;
import com.telriren.framework.cache.impl.loaders.MapGroupValuesIteratorImpl;
import com.telriren.framework.cache.impl.loaders.proxyloaders.CacheGroupValuesProxyCacheLoader;
import com.telriren.framework.javax.cache.CacheException;
import com.telriren.framework.locationfindermodule.api.caches.keys.StateNameCacheKey;
import com.telriren.framework.moduleproxy.CachingProxy;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

public class StateNamesCacheLoader<V> extends CacheGroupValuesProxyCacheLoader<V> {

    /**
     * Each is set by buildMethodMaps and stays null if no method matches.
     */
    private Method _stateNamesByCountryCodeMethod;
    private Method _stateNameByStateCountryCodeMethod;
    private Method _stateNamesGroupLoadMethod;
    
    public StateNamesCacheLoader() {
        super();
    }
    
    public void initialize(CacheConfigurationMap configurationProperties) throws CacheException {
        super.initialize(configurationProperties);
        buildMethodMaps();
    }
    
    private void buildMethodMaps() {
        Method[] methods = ((CachingProxy)_proxy).getDelegateInterface().getMethods();
        for (Method method : methods) {
            // getStateNames overloads with two or more parameters fit neither branch and are
            // ignored.
            if (Map.class.isAssignableFrom(method.getReturnType())) {
                if (method.getName().equals("getStateNames")) {
                    if (method.getParameterTypes() == null || method.getParameterTypes().length == 0) {
                        _stateNamesGroupLoadMethod = method;
                    } else if (method.getParameterTypes().length == 1) {
                        _stateNamesByCountryCodeMethod = method;
                    }
                }
            }
            else
            if (String.class.isAssignableFrom(method.getReturnType())) {
                // Any String-returning getStateName is taken, whatever its parameter list.
                if (method.getName().equals("getStateName")) {
                    _stateNameByStateCountryCodeMethod = method;
                }

            }
        }
    }

    /**
     * Both group-key makers ignore the request and return the same argument-less key on the group
     * method.
     */
    @SuppressWarnings("unchecked")
    protected StateNameCacheKey makeLoadAllGroupRequestCachedKey(InvocationGroupLoadRequest groupRequest) {
        StateNameCacheKey key = new StateNameCacheKey();
        key.initialize(_stateNamesGroupLoadMethod, null);
        return key;
    }
    
    @SuppressWarnings("unchecked")
    protected StateNameCacheKey makeGroupRequestCachedKey(InvocationGroupLoadRequest groupRequest) {
        StateNameCacheKey key = new StateNameCacheKey();
        key.initialize(_stateNamesGroupLoadMethod, null);
        return key;
    }
    
    /**
     * A null result is replaced by an empty HashMap, so the empty iterator always wraps a map.
     */
    protected GroupValuesIterator makeEmptyGroupValuesIterator(InvocationGroupLoadRequest groupRequest, Object objects) {
        return objects != null ?
               new CacheGroupValuesProxyCacheLoader.EmptyMapGroupValuesIterator(this, groupRequest, objects) :
               new CacheGroupValuesProxyCacheLoader.EmptyMapGroupValuesIterator(this, groupRequest, new HashMap<Object, Object>());
    }
    
    protected final GroupValuesIterator createGroupValuesIterator(InvocationGroupLoadRequest groupRequest, Object objects) {
        return new MyStateNamesGroupValuesIterator(groupRequest, objects);
    }
    
    public class MyStateNamesGroupValuesIterator extends MapGroupValuesIteratorImpl {
        /**
         * The same object as the group result, cast to its nested form. The inner maps are keyed
         * by state.
         */
        private Map<String, Map<String, String>> _allStatesByCountry;
        private boolean _addedGroupResult;
        private Iterator<String> _statesForCountryIterator;
        private Map<String, String> _currentCountryStates;
        
        public MyStateNamesGroupValuesIterator(InvocationGroupLoadRequest request, Object result) {
            super(request, result);
            _allStatesByCountry          = (Map<String, Map<String, String>>)result;
            // A null iterator means no country is in progress; nextKey then takes the next country
            // from the base-class _iterator.
            _statesForCountryIterator    = null;
            _currentCountryStates        = null;
        }
        
        public Object getGroupLoadResult() {
            return _result;
        }
        
        public boolean hasNext() {
            // Stays true while countries or states remain, and once more for the group key.
            return _iterator.hasNext() || 
                   (_statesForCountryIterator != null && _statesForCountryIterator.hasNext()) ||
                   !_addedGroupResult;
        }
        
        /**
         * Works as a small state machine. While a country's states remain, each call yields a
         * state key. When they run out, the country key is yielded. Then the next country is
         * taken, and finally the group key. For a map holding country A with states x and y, the
         * keys come out in the order x, y, A, group.
         */
        public Object nextKey() {
            if (_statesForCountryIterator != null) {
                if (_statesForCountryIterator.hasNext()) {
                    return makeKey();
                } else {
                    // The iterator is cleared before the country key is issued, so the next call
                    // moves on to the next country.
                    _statesForCountryIterator = null;
                    return makeStatesForCountryKey();
                }
            } else if (_iterator.hasNext()) {
                _currentKey           = _iterator.next();
                _currentCountryStates = _allStatesByCountry.get(_currentKey);
                // A country mapped to a null state map would throw here, because keySet is called
                // on it directly.
                _statesForCountryIterator = _currentCountryStates.keySet().iterator();
                // The recursion goes one level deep. It returns the first state key, or the
                // country key straight away when the country has no states.
                return nextKey();
            } else if (!_addedGroupResult) {
                _addedGroupResult = true;
                _currentValue = _result;
                return makeGroupResultKey();
            }
            throw new NoSuchElementException();
        }
        
        @SuppressWarnings("unchecked")
        private Object makeGroupResultKey() {
            StateNameCacheKey key = new StateNameCacheKey();
            key.initialize(_stateNamesGroupLoadMethod, null);
            // The value is reset here to the full nested map, which is the same object as _result.
            _currentValue = _allStatesByCountry;
            return key;
        }
        
        @SuppressWarnings("unchecked")
        private Object makeStatesForCountryKey() {
            StateNameCacheKey key = new StateNameCacheKey();
            key.initialize(_stateNamesByCountryCodeMethod, new Object[] {_currentKey});
            // The value is the whole state map of the current country, keyed by its country code.
            _currentValue = _currentCountryStates;
            return key;
        }
        
        @SuppressWarnings("unchecked")
        private Object makeKey() {
            StateNameCacheKey key = new StateNameCacheKey();
            String state = _statesForCountryIterator.next();
            // Arguments are passed as getStateName takes them: country code first, then state.
            key.initialize(_stateNameByStateCountryCodeMethod, new Object[] {_currentKey, state});
            // The value is the name mapped to this state within the current country.
            _currentValue = _currentCountryStates.get(state);
            return key;
        }
        
        public Object value() {
            // Returns what the last nextKey call set, so callers must call nextKey first.
            return _currentValue;
        }
    }
}
