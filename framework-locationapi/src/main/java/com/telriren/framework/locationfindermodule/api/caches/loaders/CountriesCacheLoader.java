/*
 * Loads a list of countries through a caching proxy and spreads it over several cache entries,
 * each keyed by a delegate-interface method plus its arguments. initialize finds the needed
 * methods by reflection and must run first, because until then every method field is null and
 * every key is built from a null method. For a non-null result, the iterator fetches the zones
 * through the proxy and groups the countries by zone. It then yields keys in a fixed order: one
 * per country code, one sorted country list per zone name, one code set per zone name, the same
 * code set per zone id, and finally the whole list under the group-load key.
 */
package com.telriren.framework.locationfindermodule.api.caches.loaders;

import com.telriren.framework.cache.impl.context.CacheConfigurationMap;
import com.telriren.framework.cache.impl.loaders.GroupValuesIterator;
import com.telriren.framework.cache.impl.loaders.GroupValuesIteratorImpl;
import com.telriren.framework.cache.impl.loaders.InvocationGroupLoadRequest;
import com.telriren.framework.cache.impl.loaders.proxyloaders.CacheGroupValuesProxyCacheLoader;
import com.telriren.framework.javax.cache.CacheException;
import com.telriren.framework.locationfindermodule.api.caches.keys.CountryCacheKey;
import com.telriren.framework.locationfindermodule.api.comparators.CountryComparator;
import com.telriren.framework.locationfindermodule.api.data.Country;
import com.telriren.framework.locationfindermodule.api.data.Zone;
import com.telriren.framework.moduleproxy.CachingProxy;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

public class CountriesCacheLoader<V> extends CacheGroupValuesProxyCacheLoader<V> {
    
	/**
	 * Each of these is set by buildMethodMaps and stays null if the delegate interface has no
	 * matching method. Each supplies the method part of one kind of CountryCacheKey.
	 */
	private Method _countriesByZoneMethod;
    private Method _countryCodesByZoneMethod;
    private Method _countryCodesByZoneIdMethod;
    private Method _countriesGroupLoadMethod;
    private Method _getZonesMethod;
    private Method _countriesByCodeMethod;
    
    public CountriesCacheLoader() {
        super();
    }
    
    public void initialize(CacheConfigurationMap configurationProperties) throws CacheException {
        super.initialize(configurationProperties);
        buildMethodMaps();
    }
    
    private void buildMethodMaps() {
        // The cast assumes _proxy is a CachingProxy. getMethods returns the public methods,
        // inherited ones included, in no fixed order, so when two methods fit the same branch the
        // one seen last wins.
        Method[] methods = ((CachingProxy)_proxy).getDelegateInterface().getMethods();
        for (Method method : methods) {
            // Methods are sorted by return type first, then by List, Set or exact Country. A
            // method with one of these names but another return type is never picked.
            if (List.class.isAssignableFrom(method.getReturnType())) {
                // Any List-returning getCountries is taken as the group-load method, whatever its
                // parameters.
                if (method.getName().equals("getCountries")) {
                    _countriesGroupLoadMethod = method;
                } else if (method.getName().equals("getZones") && 
                           (method.getParameterTypes() == null || method.getParameterTypes().length == 0)) {
                    _getZonesMethod = method;
                } else if (method.getName().equals("getCountriesByZone")) {
                    _countriesByZoneMethod = method;
                }
            } else if (Set.class.isAssignableFrom(method.getReturnType())) {
                // Overloads of getCountryCodesByZone are told apart by their single parameter: a
                // String one is keyed by zone name, and an int or Integer one is keyed by zone id.
                if (method.getName().equals("getCountryCodesByZone")) {
                    if (method.getParameterTypes() != null && method.getParameterTypes().length == 1 && method.getParameterTypes()[0].equals(String.class)) {
                        _countryCodesByZoneMethod = method;
                    } else if (method.getParameterTypes() != null && method.getParameterTypes().length == 1 && 
                               (method.getParameterTypes()[0].equals(int.class) || method.getParameterTypes()[0].equals(Integer.class))) {
                        _countryCodesByZoneIdMethod = method;
                    }
                }
            } else if (method.getReturnType().equals(Country.class) &&
                       method.getParameterTypes() != null && method.getParameterTypes().length == 1 &&
                       method.getParameterTypes()[0].equals(String.class)) {
                // A method with one String parameter that returns exactly Country becomes the
                // per-country method; makeKey() later fills its argument with the country code.
                _countriesByCodeMethod = method;
            }
        }
    }

    /**
     * Both group-key makers ignore the request and build the same argument-less key on the
     * group-load method, so every group request maps to one all-countries entry.
     */
    @SuppressWarnings("unchecked")
    protected CountryCacheKey makeLoadAllGroupRequestCachedKey(InvocationGroupLoadRequest groupRequest) {
        CountryCacheKey key = new CountryCacheKey();
        key.initialize(_countriesGroupLoadMethod, null);
        return key;
    }
    
    @SuppressWarnings("unchecked")
    protected CountryCacheKey makeGroupRequestCachedKey(InvocationGroupLoadRequest groupRequest) {
        CountryCacheKey key = new CountryCacheKey();
        key.initialize(_countriesGroupLoadMethod, null);
        return key;
    }
    
    /**
     * A null result is replaced by an empty list, so the empty iterator always wraps a collection.
     */
    protected GroupValuesIterator makeEmptyGroupValuesIterator(InvocationGroupLoadRequest groupRequest, Object objects) {
        return objects != null ?
               new CacheGroupValuesProxyCacheLoader.EmptyListGroupValuesIterator(this, groupRequest, objects) :
               new CacheGroupValuesProxyCacheLoader.EmptyListGroupValuesIterator(this, groupRequest, new ArrayList<Country>(0));
    }
    
    protected final GroupValuesIterator createGroupValuesIterator(InvocationGroupLoadRequest groupRequest, Object objects) {
        return new MyCountriesGroupValuesIterator(groupRequest, objects);
    }
    
    public class MyCountriesGroupValuesIterator extends GroupValuesIteratorImpl {
        /**
         * _countryCodesByZone and _countryCodesByZoneId hold the very same Set instances: each set
         * is put under the zone's name and under its id.
         */
        private Map<String, List<Country>> _countriesByZone;
        private Map<String, Set<String>> _countryCodesByZone;
        private Map<Integer, Set<String>> _countryCodesByZoneId;
        private Iterator<String> _countriesByZoneIterator;
        private Iterator<String> _countryCodesByZoneIterator;
        private Iterator<Integer> _countryCodesByZoneIdIterator;
        /**
         * Stays false until the final group-result key has been yielded; hasNext and nextKey both
         * use it as the last step.
         */
        private boolean _addedGroupResult;
        
        public MyCountriesGroupValuesIterator(InvocationGroupLoadRequest request, Object result) {
            super(request, result);
            // All of the per-zone maps and iterators are built only when the result is non-null.
            if (_result != null) {
                Map<Integer, Zone> zoneMap;
                try {
                    // getZones is the zero-argument overload picked in buildMethodMaps, called
                    // through the proxy. The zones are indexed by id so each country can find its
                    // zone from its zone id.
                    List<Zone> zones = (List<Zone>)_proxy.invoke(_proxy, _getZonesMethod, null);
                    zoneMap = new HashMap<Integer, Zone>(zones.size());
                    for (Zone zone : zones) {
                        zoneMap.put(zone.getZoneId(), zone);
                    }
                } catch (Throwable t) {
                    // On any failure the error is logged and the zone map is left empty. No
                    // country then finds a zone, so only the per-country keys and the group key
                    // are produced.
                    getLogger().error(t.getMessage(), t);
                    zoneMap = new HashMap<Integer, Zone>(0);
                }
                _countriesByZone = new HashMap<String, List<Country>>(zoneMap.size());
                _countryCodesByZone = new HashMap<String, Set<String>>(zoneMap.size());
                _countryCodesByZoneId = new HashMap<Integer, Set<String>>(zoneMap.size());
                while (_resultsIterator.hasNext()) {
                    Country country = (Country)_resultsIterator.next();
                    // A country whose zone id has no zone is left out of every per-zone map. It
                    // still gets its per-code key, because the results are iterated again later.
                    Zone zone = zoneMap.get(country.getZoneId());
                    if (zone != null) {
                        List<Country> countries = _countriesByZone.get(zone.getZoneName());
                        if (countries == null) {
                            countries = new ArrayList<Country>();
                            _countriesByZone.put(zone.getZoneName(), countries);
                        }
                        countries.add(country);
                        Set<String> codes = _countryCodesByZone.get(zone.getZoneName());
                        // The set is created once per zone name and registered under that zone's
                        // id at the same moment. If two zones share a name, for example ids 1 and
                        // 2 both named "East", then only id 1 is registered, and its set also
                        // collects the codes of zone 2.
                        if (codes == null) {
                            codes = new HashSet<String>();
                            _countryCodesByZone.put(zone.getZoneName(), codes);
                        	_countryCodesByZoneId.put(zone.getZoneId(), codes);
                        }
                        codes.add(country.getCountryCode());
                    }
                }
                // sort all Country lists
                CountryComparator comparator = new CountryComparator();
                for (List<Country> countries : _countriesByZone.values()) {
                    // Each zone's list is sorted in place by CountryComparator before it is
                    // cached.
                    Collections.sort(countries, comparator);
                }
                // The grouping loop used up _resultsIterator, so it is replaced with a fresh
                // iterator over the result, which must be a Collection.
                _resultsIterator   = ((Collection)_result).iterator();
                _countriesByZoneIterator = _countriesByZone.keySet().iterator();
                _countryCodesByZoneIterator = _countryCodesByZone.keySet().iterator();
                _countryCodesByZoneIdIterator = _countryCodesByZoneId.keySet().iterator();
            }
        }
        
        public boolean hasNext() {
            // Stays true until the group-result key has been issued, even after every data
            // iterator is exhausted.
            return super.hasNext() || _countriesByZoneIterator.hasNext() || _countryCodesByZoneIterator.hasNext() || 
            	   _countryCodesByZoneIdIterator.hasNext() || !_addedGroupResult;
        }
        
        /**
         * Each call picks the first source that still has entries and sets _currentValue for
         * value(). For example, two countries in one zone give six keys: two country-code keys,
         * one zone-list key, one code-set key by name, one code-set key by id, and the group key.
         */
        public Object nextKey() {
            if (_resultsIterator.hasNext()) {
                _currentValue = _resultsIterator.next();
                return makeKey();
            } else if (_countriesByZoneIterator.hasNext()) {
                String zoneName = _countriesByZoneIterator.next();
                _currentValue = _countriesByZone.get(zoneName);
                return makeKey(zoneName);
            } else if (_countryCodesByZoneIterator.hasNext()) {
            	String zoneName = _countryCodesByZoneIterator.next();
                _currentValue = _countryCodesByZone.get(zoneName);
                return makeCodeKey(zoneName);
            } else if (_countryCodesByZoneIdIterator.hasNext()) {
            	// The boxed Integer key is unboxed here and boxed again in makeCodeKey(int).
            	int zoneId = _countryCodesByZoneIdIterator.next();
                _currentValue = _countryCodesByZoneId.get(zoneId);
                return makeCodeKey(zoneId);
            } else if (!_addedGroupResult) {
                _addedGroupResult = true;
                _currentValue = _result;
                return makeGroupResultKey();
            } else {
                throw new NoSuchElementException();
            }
        }

        @SuppressWarnings("unchecked")
        private Object makeKey(String zoneName) {
            CountryCacheKey key = new CountryCacheKey();
            // The zone name is the only argument, which matches getCountriesByZone as found in
            // buildMethodMaps.
            key.initialize(_countriesByZoneMethod, new Object[] {zoneName});
            return key;
        }
        
        @SuppressWarnings("unchecked")
        private Object makeCodeKey(String zoneName) {
            CountryCacheKey key = new CountryCacheKey();
            key.initialize(_countryCodesByZoneMethod, new Object[] {zoneName});
            return key;
        }
        
        @SuppressWarnings("unchecked")
		private Object makeCodeKey(int zoneId) {
            CountryCacheKey key = new CountryCacheKey();
            // The id is boxed so the key's argument array holds an Integer.
            key.initialize(_countryCodesByZoneIdMethod, new Object[] {Integer.valueOf(zoneId)});
            return key;
		}

        @SuppressWarnings("unchecked")
        private Object makeGroupResultKey() {
            CountryCacheKey key = new CountryCacheKey();
            key.initialize(_countriesGroupLoadMethod, null);
            return key;
        }
        
        @SuppressWarnings("unchecked")
        private Object makeKey() {
            CountryCacheKey key = new CountryCacheKey();
            // The key is the per-country method with that country's code, so the cached value is
            // the single Country.
            key.initialize(_countriesByCodeMethod, new Object[] {((Country)_currentValue).getCountryCode()});
            return key;
        }
        
        public Object value() {
            // Returns whatever the last nextKey call stored, so it is only meaningful after
            // nextKey.
            return _currentValue;
        }
    }
}
