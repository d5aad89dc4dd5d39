/*
 * Loads the full list of market data through a caching proxy and stores each entry under three
 * method keys, plus the whole list under a group key. initialize looks up, by name, return type
 * and two String parameters, the getMarketData, getDistanceInMiles and getMarketId methods, plus a
 * List-returning getMarketData used for the group key. The iterator walks the list and issues
 * three keys for each MarketData object, in the order distance, market id, market data, all with
 * that same object as their value. The whole list comes last.
 */
package com.telriren.framework.locationfindermodule.api.caches.loaders;

import com.telriren.framework.cache.impl.context.CacheConfigurationMap;
import com.telriren.framework.cache.impl.loaders.GroupValuesIterator;
import com.telriren.framework.cache.impl.loaders.GroupValuesIteratorImpl;
import com.telriren.framework.cache.impl.loaders.InvocationGroupLoadRequest;
import com.telriren.framework.cache.impl.loaders.MethodNameAndParametersCacheKey;
import com.telriren.framework.cache.impl.loaders.proxyloaders.CacheGroupValuesProxyCacheLoader;
import com.telriren.framework.javax.cache.CacheException;
import com.telriren.framework.locationfindermodule.api.data.MarketData;
import com.telriren.framework.moduleproxy.CachingProxy;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

public class MarketsCacheLoader<V> extends CacheGroupValuesProxyCacheLoader<V> {
    
    private Method _marketDataMethod;
    private Method _marketDistanceMethod;
    private Method _marketIdMethod;
    private Method _marketGroupLoadMethod;
    /**
     * The number of keys issued per market. makeKey handles index 0 and 1 on their own and sends
     * every higher index to the market-data method.
     */
    private int _keysPerValue = 3;
    
    public MarketsCacheLoader() {
        super();
    }
    
    public void initialize(CacheConfigurationMap configurationProperties) throws CacheException {
        super.initialize(configurationProperties);
        buildMethodMaps();
    }
    
    private void buildMethodMaps() {
        Method[] methods = ((CachingProxy)_proxy).getDelegateInterface().getMethods();
        for (Method method : methods) {
            // A List-returning getMarketData is the group method. The other getMarketData branch
            // takes only an exact MarketData return with two String parameters.
            if (List.class.isAssignableFrom(method.getReturnType())) {
                if (method.getName().equals("getMarketData")) {
                    _marketGroupLoadMethod = method;
                }
            }
            else
            if (method.getName().equals("getMarketData") && 
                method.getReturnType().equals(MarketData.class) &&
                method.getParameterTypes() != null && method.getParameterTypes().length == 2) {
                if (method.getParameterTypes()[0].equals(String.class) && 
                    method.getParameterTypes()[1].equals(String.class)) {
                    _marketDataMethod = method;
                }
            }
            else
            if (method.getName().equals("getDistanceInMiles") && 
                method.getReturnType().equals(Integer.class) &&
                method.getParameterTypes() != null && method.getParameterTypes().length == 2) {
                // Return types are compared exactly. getDistanceInMiles must return Integer and
                // getMarketId must return Long; primitive int or long returns do not match.
                if (method.getParameterTypes()[0].equals(String.class) && 
                    method.getParameterTypes()[1].equals(String.class)) {
                    _marketDistanceMethod = method;
                }
            }
            else
            if (method.getName().equals("getMarketId") && 
                method.getReturnType().equals(Long.class) &&
                method.getParameterTypes() != null && method.getParameterTypes().length == 2 &&
                method.getParameterTypes()[0].equals(String.class) && 
                method.getParameterTypes()[1].equals(String.class)) {
                _marketIdMethod = method;
            }
        }
    }

    /**
     * Both group-key makers ignore the request and return the same argument-less key on the
     * group-load method.
     */
    @SuppressWarnings("unchecked")
    protected MethodNameAndParametersCacheKey makeLoadAllGroupRequestCachedKey(InvocationGroupLoadRequest groupRequest) {
        MethodNameAndParametersCacheKey key = new MethodNameAndParametersCacheKey();
        key.initialize(_marketGroupLoadMethod, null);
        return key;
    }
    
    @SuppressWarnings("unchecked")
    protected MethodNameAndParametersCacheKey makeGroupRequestCachedKey(InvocationGroupLoadRequest groupRequest) {
        MethodNameAndParametersCacheKey key = new MethodNameAndParametersCacheKey();
        key.initialize(_marketGroupLoadMethod, null);
        return key;
    }
    
    /**
     * A null result is replaced by an empty list, so the empty iterator always wraps a list.
     */
    protected GroupValuesIterator makeEmptyGroupValuesIterator(InvocationGroupLoadRequest groupRequest, Object objects) {
        return objects != null ?
               new CacheGroupValuesProxyCacheLoader.EmptyListGroupValuesIterator(this, groupRequest, objects) :
               new CacheGroupValuesProxyCacheLoader.EmptyListGroupValuesIterator(this, groupRequest, new ArrayList<MarketData>(0));
    }
    
    protected final GroupValuesIterator createGroupValuesIterator(InvocationGroupLoadRequest groupRequest, Object objects) {
        return new MyGroupValuesIterator(groupRequest, objects);
    }
    
    public class MyGroupValuesIterator extends GroupValuesIteratorImpl {
        /**
         * The index of the next key for the current market. It runs from 0 up to _keysPerValue and
         * is reset whenever a new market is taken.
         */
        private int _currentKeyIndex;
        private boolean _addedGroupResult;
        
        public MyGroupValuesIterator(InvocationGroupLoadRequest request, Object result) {
            super(request, result);
            _currentKeyIndex = 0;
        }
        
        public boolean hasNext() {
            return super.hasNext() || _currentKeyIndex < _keysPerValue || !_addedGroupResult;
        }
        
        public Object nextKey() {
            // The current market keeps issuing keys until all three are out, and only then does
            // the iterator advance. Two markets give 3 + 3 + 1 = 7 keys, counting the final group
            // key.
            if (_currentValue != null && _currentKeyIndex < _keysPerValue) {
                return makeKey();
            } else if (_resultsIterator.hasNext()) {
                _currentValue = _resultsIterator.next();
                // The index is reset before makeKey so the new market starts with its distance
                // key.
                _currentKeyIndex = 0;
                return makeKey();
            } else if (!_addedGroupResult) {
                // The group key is issued once, with the whole loaded list as its value.
                _addedGroupResult = true;
                _currentValue = _result;
                return makeGroupResultKey();
            } else {
                throw new NoSuchElementException();
            }
        }

        @SuppressWarnings("unchecked")
        private Object makeGroupResultKey() {
            MethodNameAndParametersCacheKey key = new MethodNameAndParametersCacheKey();
            key.initialize(_marketGroupLoadMethod, null);
            return key;
        }
        
        @SuppressWarnings("unchecked")
        private Object makeKey() {
            MethodNameAndParametersCacheKey key = new MethodNameAndParametersCacheKey();
            // The key kind is chosen by _currentKeyIndex, which is then incremented. The value
            // stored under each kind is the whole MarketData, not the distance or the id alone.
            if (_currentKeyIndex == 0) {
                key.initialize(_marketDistanceMethod, new Object[] {((MarketData)_currentValue).getDistanceInMiles()});                
            } else if (_currentKeyIndex == 1) {
                key.initialize(_marketIdMethod, new Object[] {((MarketData)_currentValue).getMarketId()});
            } else {
                // The data key takes the MarketData object itself as its only argument.
                key.initialize(_marketDataMethod, new Object[] {_currentValue});
            }
            _currentKeyIndex++;
            return key;
        }

        public Object value() {
            // Returns the market for the last per-market key or the whole list for the group key,
            // as set by nextKey.
            return _currentValue;
        }
    }
}
