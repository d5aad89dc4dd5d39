/*
 * Turns one group load of a code-to-CityLocation map into many cache entries: one per city code,
 * one per country, letter and category, plus an all-cities list and the raw map. Each entry is
 * keyed like a call to the matching delegate method. initialize reflects over the proxied delegate
 * interface to record which method backs each kind of lookup, and every CitiesCacheKey is built
 * from one of those methods plus an argument. createGroupValuesIterator wraps each group result in
 * MyCitiesGroupValuesIterator. Its constructor builds the derived collections, calling the
 * delegate again for the category list and for each category's cities, and then hands them out
 * through nextKey and value.
 */
package com.telriren.framework.locationfindermodule.api.caches.loaders;

import com.telriren.framework.cache.api.annotations.Cacheable;
import com.telriren.framework.cache.impl.context.CacheConfigurationMap;
import com.telriren.framework.cache.impl.loaders.GroupValuesIterator;
import com.telriren.framework.cache.impl.loaders.InvocationGroupLoadRequest;
import com.telriren.framework.cache.impl.loaders.MapGroupValuesIteratorImpl;
import com.telriren.framework.cache.impl.loaders.proxyloaders.CacheGroupValuesProxyCacheLoader;
import com.telriren.framework.javax.cache.CacheException;
import com.telriren.framework.locationfindermodule.api.caches.keys.CitiesCacheKey;
import com.telriren.framework.locationfindermodule.api.comparators.LocationComparator;
import com.telriren.framework.locationfindermodule.api.data.Category;
import com.telriren.framework.locationfindermodule.api.data.CityLocation;
import com.telriren.framework.moduleproxy.CachingProxy;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

public class CitiesCacheLoader<V> extends CacheGroupValuesProxyCacheLoader<V>
{
    /**
     * These method fields are filled only by buildMethodMaps; until then they are null, and any
     * key built from them carries a null method.
     */
    private Method _allCitiesMethod;
    private Method _cityLocationByCountryMethod;
    private Method _cityCodesByCountryMethod;
    private Method _cityLocationByCategoryMethod;
    private Method _cityCodesByCategoryMethod;
    private Method _cityLocationByLetterMethod;
    private Method _cityLocationByCodeMethod;
    private Method _cityLocationByCityCodeMethod;
    private Method _cityLocationGroupLoadMethod;
    private Method _categoriesListMethod;
    /**
     * A city map entry gets two keys: index 0 uses the map key, and index 1 uses the city's own
     * code.
     */
    private int _keysPerValue = 2;


    @Override
    public void initialize(CacheConfigurationMap configurationProperties) throws CacheException
    {
        super.initialize(configurationProperties);
        // buildMethodMaps must run after super.initialize, because it reads the proxy to find the
        // delegate interface.
        buildMethodMaps();
    }


    private void buildMethodMaps()
    {
        // Methods are sorted first by return type (Map, List, Set, CityLocation) and then by name
        // or parameter shape.
        Method[] methods = ((CachingProxy) _proxy).getDelegateInterface().getMethods();

        for (Method method : methods)
        {
            if (Map.class.isAssignableFrom(method.getReturnType()))
            {
                if ("getCitiesMap".equals(method.getName()))
                {
                    _cityLocationGroupLoadMethod = method;
                }
            }
            else if (java.util.List.class.isAssignableFrom(method.getReturnType()))
            {
                // Only List methods whose name starts with getCities and whose Cacheable name is
                // cities count as city-list lookups.
                if (method.getName().startsWith("getCities") &&
                        "cities".equals(method.getAnnotation(Cacheable.class).name()))
                {
                    if (method.getParameterTypes() != null && method.getParameterTypes().length == 1)
                    {
                        // The String check comes before the name check, so any one-argument String
                        // method is taken as the by-country lookup. Among the rest, only
                        // getCitiesByCategory is the category lookup, and anything else is the
                        // by-letter lookup.
                        if (method.getParameterTypes()[0].equals(String.class))
                        {
                            _cityLocationByCountryMethod = method;
                        }
                        else if ("getCitiesByCategory".equals(method.getName()))
                        {   
                            _cityLocationByCategoryMethod = method;
                        }
                        else
                        {
                            _cityLocationByLetterMethod = method;
                        }
                    }
                    else if (method.getParameterTypes() == null || method.getParameterTypes().length == 0)
                    {
                        // A getCities method with no arguments is the all-cities lookup.
                        _allCitiesMethod = method;
                    }
                }
                else if ("getCategories".equals(method.getName()) &&
                        (method.getParameterTypes() == null || method.getParameterTypes().length == 0))
                {
                    // This no-argument getCategories method is what buildCitiesByCategory later
                    // calls to learn which categories exist.
                    _categoriesListMethod = method;
                }
            }
            else if (java.util.Set.class.isAssignableFrom(method.getReturnType()))
            {
                // Code-set lookups are matched by name prefix and must take exactly one argument.
                if (method.getName().startsWith("getCityCodesByCategory") &&
                        method.getParameterTypes() != null && method.getParameterTypes().length == 1)
                {
                    _cityCodesByCategoryMethod = method;
                }
                else if (method.getName().startsWith("getCityCodesByCountry") &&
                        method.getParameterTypes() != null && method.getParameterTypes().length == 1)
                {
                    _cityCodesByCountryMethod = method;
                }
            }
            else if (method.getReturnType().equals(CityLocation.class))
            {
                // CityLocation getters whose name contains Airport key cities by the map key; any
                // other one keys them by the city's own code.
                if (method.getName().contains("Airport"))
                {
                    _cityLocationByCodeMethod = method;
                }
                else
                {
                    _cityLocationByCityCodeMethod = method;
                }
            }
        }
    }


    protected List<CityLocation> getCitiesForCategory(Category category) throws Throwable
    {
        // Calls the delegate through the proxy with the category id, and so bypasses the entries
        // this loader builds; its exceptions reach the caller unchanged.
        return (List<CityLocation>)_proxy.invoke(this, _cityLocationByCategoryMethod, new Object[]{category.getId()});
    }


    @Override
    protected CitiesCacheKey makeLoadAllGroupRequestCachedKey(InvocationGroupLoadRequest groupRequest)
    {
        CitiesCacheKey key = new CitiesCacheKey();
        //important note: we do the key initialization with the same method as "makeGroupRequestCachedKey" so that we hit that same cached value
        key.initialize(_cityLocationGroupLoadMethod, null);
        return key;
    }


    @Override
    protected CitiesCacheKey makeGroupRequestCachedKey(InvocationGroupLoadRequest groupRequest)
    {
        // The request is ignored; group loads and load-all requests share the key of the map
        // method with no arguments, the same key as the iterator's makeGroupResultKey.
        CitiesCacheKey key = new CitiesCacheKey();
        key.initialize(_cityLocationGroupLoadMethod, null);
        return key;
    }


    protected GroupValuesIterator makeEmptyGroupValuesIterator(InvocationGroupLoadRequest groupRequest, Object objects)
    {
        // A null result becomes an empty HashMap, so the iterator always has a map to read.
        return (objects != null)
                    ? new EmptyMapGroupValuesIterator(groupRequest, objects)
                    : new EmptyMapGroupValuesIterator(groupRequest, new HashMap());
    }


    protected final GroupValuesIterator createGroupValuesIterator(InvocationGroupLoadRequest groupRequest, Object objects)
    {
        // Every non-empty result goes through the custom iterator, including results the
        // superclass would otherwise handle.
        return new MyCitiesGroupValuesIterator(groupRequest, objects);
    }


    /**
     * Key order is: two keys per map entry, then per-country city lists, per-country code sets,
     * per-letter lists, per-category lists, per-category code sets, the sorted all-cities list,
     * and finally the raw map. For example, three entries in two countries and three letters with
     * two categories gives 6+2+2+3+2+2+1+1 = 19 keys.
     */
    public class MyCitiesGroupValuesIterator extends MapGroupValuesIteratorImpl
    {
        private Map<String, List<CityLocation>> _citiesByCountry;
        private Map<String, Set<String>> _codesByCountry;
        private Map<Character, List<CityLocation>> _citiesByLetter;
        private Map<Integer, List<CityLocation>> _citiesByCategory;
        private Map<Integer, Set<String>> _codesByCategory;
        /**
         * Field initializers run after super(request, result) returns, so _result can already be
         * sized here. The list also serves as the "already seen" set during grouping.
         */
        private ArrayList<CityLocation> _allCities = new ArrayList<CityLocation>(_result.size());
        private int _currentKeyIndex;
        private boolean _addedGroupResult;
        private Iterator<String> _citiesByCountryIterator, _codesByCountryIterator;
        private Iterator<Character> _citiesByLetterIterator;
        private Iterator<Integer> _citiesByCategoryIterator, _codesByCategoryIterator;
        /**
         * This value is only an initial capacity for the letter map; letters outside A–Z still get
         * their own buckets.
         */
        private static final int LETTERS_IN_ALPHABET = 26;


        public MyCitiesGroupValuesIterator(InvocationGroupLoadRequest request, Object result)
        {
            super(request, result);

            // Country and letter grouping must come first, because it fills _allCities and the
            // category step reuses instances from _result.
            buildCitiesByCountryAndLetter();
            buildCitiesByCategory();
        }


        private void buildCitiesByCountryAndLetter()
        {
            _citiesByCountry = new HashMap<String, List<CityLocation>>();
            _codesByCountry = new HashMap<String, Set<String>>();
            _citiesByLetter = new HashMap<Character, List<CityLocation>>(LETTERS_IN_ALPHABET);

            for (Object object : _result.values())
            {
                CityLocation city = (CityLocation) object;

                //if the city has already been processed, don't do it again
                if (_allCities.contains(city))
                {
                    continue;
                }

                List<CityLocation> countrycities = _citiesByCountry.get(city.getCountryCode());

                if (countrycities == null)
                {
                    countrycities = new ArrayList<CityLocation>();
                    _citiesByCountry.put(city.getCountryCode(), countrycities);
                }

                Set<String> countrycodes = _codesByCountry.get(city.getCountryCode());

                if (countrycodes == null)
                {
                    countrycodes = new HashSet<String>();
                    _codesByCountry.put(city.getCountryCode(), countrycodes);
                }

                // The letter bucket is the upper-cased first character of the name; for example,
                // "bern" and "Basel" both go under 'B'.
                char letter = city.getName().toUpperCase().charAt(0);
                List<CityLocation> lettercities = _citiesByLetter.get(letter);

                if (lettercities == null)
                {
                    lettercities = new ArrayList<CityLocation>();
                    _citiesByLetter.put(letter, lettercities);
                }

                countrycities.add(city);
                countrycodes.add(city.getCode());
                lettercities.add(city);
                _allCities.add(city);
            }

            //sort each list of cities
            LocationComparator comparator = new LocationComparator();

            for (List<CityLocation> cities : _citiesByCountry.values())
            {
                Collections.sort(cities, comparator);
            }

            for (List<CityLocation> cities : _citiesByLetter.values())
            {
                Collections.sort(cities, comparator);
            }

            Collections.sort(_allCities, comparator);

            // The key-set iterators are created only after all grouping is done, so the maps are
            // not changed while they are iterated.
            _citiesByCountryIterator = _citiesByCountry.keySet().iterator();
            _codesByCountryIterator = _codesByCountry.keySet().iterator();
            _citiesByLetterIterator = _citiesByLetter.keySet().iterator();
        }


        private void buildCitiesByCategory()
        {
            List<Category> categories = null;

            try
            {
                // The categories are fetched with a direct delegate call; any failure is only
                // logged and leaves categories null.
                categories = (List) _proxy.invoke(null, _categoriesListMethod, null);
            }
            catch (Throwable throwable)
            {
                getLogger().warn(getLogPrefix() + "Could not load the categories list to add the by category city " +
                        "location objects to the cache...exception: " + throwable.getMessage(), throwable);
            }

            // If the category list could not be loaded, both category maps are left empty, so no
            // by-category entries are emitted for this load.
            if (categories != null)
            {
                _citiesByCategory = new HashMap<Integer, List<CityLocation>>(categories.size());
                _codesByCategory = new HashMap<Integer, Set<String>>(categories.size());

                for (Category category : categories)
                {
                    try
                    {
                        //update the citiesbycategory attribute map
                        List<CityLocation> loaded = getCitiesForCategory(category);

                        List<CityLocation> categoryCities = new ArrayList<CityLocation>(loaded.size());
                        Set<String> categoryCodes = new HashSet<String>(loaded.size());

                        //make sure we don't pull any new instances of the city location, in case one of them is already in the group load result
                        for (int i = 0; i < loaded.size(); i++)
                        {
                            // Each loaded city is swapped for the instance already in the group
                            // result with the same code when there is one, so both caches share
                            // objects. Cities not in the result are kept as loaded.
                            CityLocation city = (CityLocation) _result.get(loaded.get(i).getCode());

                            if (city == null)
                            {
                                city = loaded.get(i);
                            }

                            categoryCities.add(city);
                            categoryCodes.add(city.getCode());
                        }

                        // The entries are only added after all of a category's cities are
                        // processed, so a failure partway leaves no partial entry for that
                        // category.
                        _citiesByCategory.put(category.getId(), categoryCities);
                        _codesByCategory.put(category.getId(), categoryCodes);
                    }
                    catch (Throwable throwable)
                    {
                        // A failing category is logged and skipped, and the remaining categories
                        // are still processed.
                        getLogger().warn(getLogPrefix() + "Could not load the city locations for category " +
                                category.getId() + " - " + category.getName() + " to put the " +
                                "city location objects in the cache...exception: " + throwable.getMessage(), throwable);
                    }
                }
            }
            else
            {
                _citiesByCategory = new HashMap<Integer, List<CityLocation>>(0);
                _codesByCategory = new HashMap<Integer, Set<String>>(0);
            }

            //sort each list of cities
            LocationComparator comparator = new LocationComparator();

            for (List<CityLocation> cities : _citiesByCategory.values())
            {
                Collections.sort(cities, comparator);
            }

            // The iterators are created after sorting; an iterator over an empty map is simply
            // exhausted.
            _citiesByCategoryIterator = _citiesByCategory.keySet().iterator();
            _codesByCategoryIterator = _codesByCategory.keySet().iterator();
        }


        public Object getGroupLoadResult()
        {
            return _result;
        }


        public boolean hasNext()
        {
            // _allCities being non-null and _addedGroupResult being false act as the one-shot
            // flags for the last two keys.
            return (_currentKey != null && _currentKeyIndex < _keysPerValue)
                    || _iterator.hasNext()
                    || _citiesByCountryIterator.hasNext()
                    || _codesByCountryIterator.hasNext()
                    || _citiesByLetterIterator.hasNext()
                    || _citiesByCategoryIterator.hasNext()
                    || _codesByCategoryIterator.hasNext()
                    || _allCities != null
                    || !_addedGroupResult;
        }


        public Object nextKey()
        {
            // While a map entry is current and has fewer than two keys emitted, the next key is
            // for that same city.
            if (_currentKey != null && _currentKeyIndex < _keysPerValue)
            {
                return makeCityKey();
            }
            else if (_iterator.hasNext())
            {
                // Taking the next map entry resets the key index, so the new city starts with its
                // map-key lookup.
                _currentKey = _iterator.next();
                _currentKeyIndex = 0;
                _currentValue = _result.get(_currentKey);

                return makeCityKey();
            }

            /**If there are lists and hash maps nested here...iterate them by this same order*/

            else if (_citiesByCountryIterator.hasNext())
            {
                // From here on, _currentKey holds the grouping key (country code, letter or
                // category id), which the matching make method passes as the single argument.
                _currentKey = _citiesByCountryIterator.next();
                _currentValue = _citiesByCountry.get(_currentKey);

                return makeCountryCitiesKey();
            }

            else if (_codesByCountryIterator.hasNext())
            {
                _currentKey = _codesByCountryIterator.next();
                _currentValue = _codesByCountry.get(_currentKey);

                return makeCountryCityCodesKey();
            }

            else if (_citiesByLetterIterator.hasNext())
            {
                _currentKey = _citiesByLetterIterator.next();
                _currentValue = _citiesByLetter.get(_currentKey);

                return makeLetterCitiesKey();
            }

            else if (_citiesByCategoryIterator.hasNext())
            {
                _currentKey = _citiesByCategoryIterator.next();
                _currentValue = _citiesByCategory.get(_currentKey);

                return makeCategoryCitiesKey();
            }

            else if (_codesByCategoryIterator.hasNext())
            {
                _currentKey = _codesByCategoryIterator.next();
                _currentValue = _codesByCategory.get(_currentKey);

                return makeCategoryCodesKey();
            }

            else if (_allCities != null)
            {
                // Clearing _currentKey keeps the first branch from firing. Setting _allCities to
                // null marks this list as emitted while _currentValue still holds it.
                _currentKey = null;
                _currentValue = _allCities;
                _allCities = null;

                return makeAllCitiesKey();
            }

            else if (!_addedGroupResult)
            {
                _addedGroupResult = true;
                // The raw group map is last and is cached under the same key the group load
                // request resolves to.
                _currentValue = _result;

                return makeGroupResultKey();
            }

            else
            {
                throw new NoSuchElementException();
            }
        }


        private Object makeGroupResultKey()
        {
            CitiesCacheKey key = new CitiesCacheKey();
            key.initialize(_cityLocationGroupLoadMethod, null);
            return key;
        }


        private Object makeAllCitiesKey()
        {
            CitiesCacheKey key = new CitiesCacheKey();
            key.initialize(_allCitiesMethod, null);
            return key;
        }


        private Object makeCountryCitiesKey()
        {
            CitiesCacheKey key = new CitiesCacheKey();
            key.initialize(_cityLocationByCountryMethod, new Object[]{_currentKey});
            return key;
        }


        private Object makeCountryCityCodesKey()
        {
            CitiesCacheKey key = new CitiesCacheKey();
            key.initialize(_cityCodesByCountryMethod, new Object[]{_currentKey});
            return key;
        }


        private Object makeLetterCitiesKey()
        {
            CitiesCacheKey key = new CitiesCacheKey();
            key.initialize(_cityLocationByLetterMethod, new Object[]{_currentKey});
            return key;
        }


        private Object makeCategoryCitiesKey()
        {
            CitiesCacheKey key = new CitiesCacheKey();
            key.initialize(_cityLocationByCategoryMethod, new Object[]{_currentKey});
            return key;
        }


        private Object makeCategoryCodesKey()
        {
            CitiesCacheKey key = new CitiesCacheKey();
            key.initialize(_cityCodesByCategoryMethod, new Object[]{_currentKey});
            return key;
        }


        private Object makeCityKey()
        {
            CitiesCacheKey key = new CitiesCacheKey();
            String code;
            Method method;

            // Index 0 takes the map key with the Airport-named getter; index 1 takes the city's
            // own code with the other CityLocation getter.
            if (_currentKeyIndex == 0)
            {
                code = (String) _currentKey;
                method = _cityLocationByCodeMethod;
            }
            else
            {
                code = ((CityLocation) _currentValue).getCode();
                method = _cityLocationByCityCodeMethod;
            }

            key.initialize(method, new Object[]{code});

            _currentKeyIndex++;

            return key;
        }


        /**
         * Returns the value paired with the most recent nextKey result, so it is only meaningful
         * after a nextKey call.
         */
        public Object value()
        {
            return _currentValue;
        }
    }
}
