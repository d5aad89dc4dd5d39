/*
 * Loads the full category list once and splits it into cache entries, so that each lookup by id,
 * by name, the id-to-category map and the list itself each get their own key. initialize scans the
 * proxied delegate interface and records which method backs each kind of lookup. Every cache key
 * is a CategoryCacheKey built from one of those methods plus its argument, so initialize must run
 * before any key is made. A List group result is wrapped in MyCategoriesGroupValuesIterator, which
 * hands out those keys and values in a fixed order.
 */
package com.telriren.framework.locationfindermodule.api.caches.loaders;

import com.telriren.framework.cache.impl.context.CacheConfigurationMap;
import com.telriren.framework.cache.impl.loaders.GroupValuesIterator;
import com.telriren.framework.cache.impl.loaders.GroupValuesIteratorImpl;
import com.telriren.framework.cache.impl.loaders.InvocationGroupLoadRequest;
import com.telriren.framework.cache.impl.loaders.proxyloaders.CacheGroupValuesProxyCacheLoader;
import com.telriren.framework.javax.cache.CacheException;
import com.telriren.framework.locationfindermodule.api.caches.keys.CategoryCacheKey;
import com.telriren.framework.locationfindermodule.api.data.Category;
import com.telriren.framework.moduleproxy.CachingProxy;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public class CategoriesCacheLoader<V> extends CacheGroupValuesProxyCacheLoader<V>
{
    /**
     * These four fields stay null until buildMethodMaps runs, and every key builder in this class
     * reads them.
     */
    private Method _categoryByNameMethod;
    private Method _categoryByIdMethod;
    private Method _allCategoriesMethod;
    private Method _categoryGroupLoadMethod;
    /**
     * Each category is stored under two keys: index 0 is its id and index 1 is its name.
     */
    private int _keysPerValue = 2;


    @Override
    public void initialize(CacheConfigurationMap configurationProperties) throws CacheException
    {
        super.initialize(configurationProperties);
        buildMethodMaps();
    }


    private void buildMethodMaps()
    {
        // Methods are matched by return type first and then by name or parameter type; a proxy
        // that is not a CachingProxy fails this cast with ClassCastException.
        Method[] methods = ((CachingProxy) _proxy).getDelegateInterface().getMethods();

        for (Method method : methods)
        {
            if (java.util.List.class.isAssignableFrom(method.getReturnType()))
            {
                if ("getCategories".equals(method.getName()))
                {
                    _categoryGroupLoadMethod = method;
                }
            }
            else if (Map.class.isAssignableFrom(method.getReturnType()))
            {
                if ("getCategoriesMap".equals(method.getName()))
                {
                    _allCategoriesMethod = method;
                }
            }
            else if (method.getReturnType().equals(Category.class) &&
                    method.getParameterTypes() != null && method.getParameterTypes().length == 1)
            {
                // Single-argument Category getters are told apart only by parameter type: a String
                // argument means the lookup by name, and any other type is taken as the lookup by
                // id.
                if (method.getParameterTypes()[0].equals(String.class))
                {
                    _categoryByNameMethod = method;
                }
                else
                {
                    _categoryByIdMethod = method;
                }
            }
        }
    }


    @Override
    protected CategoryCacheKey makeLoadAllGroupRequestCachedKey(InvocationGroupLoadRequest groupRequest)
    {
        CategoryCacheKey key = new CategoryCacheKey();
        //important note: we do the key initialization with the same method as "makeGroupRequestCachedKey" so that we hit that same cached value
        key.initialize(_categoryGroupLoadMethod, null);
        return key;
    }


    @Override
    protected CategoryCacheKey makeGroupRequestCachedKey(InvocationGroupLoadRequest groupRequest)
    {
        // The request is ignored; the key is the list method with no arguments, the same as the
        // one built by makeLoadAllGroupRequestCachedKey and by the iterator's makeGroupResultKey,
        // so all three point at one entry.
        CategoryCacheKey key = new CategoryCacheKey();
        key.initialize(_categoryGroupLoadMethod, null);
        return key;
    }


    protected GroupValuesIterator makeEmptyGroupValuesIterator(InvocationGroupLoadRequest groupRequest, Object objects)
    {
        // A null result is replaced by an empty ArrayList, so the iterator always gets a list
        // object.
        return (objects != null)
                    ? new EmptyListGroupValuesIterator(groupRequest, objects)
                    : new EmptyListGroupValuesIterator(groupRequest, new ArrayList(0));
    }


    protected final GroupValuesIterator createGroupValuesIterator(InvocationGroupLoadRequest groupRequest, Object objects)
    {
        // The per-city group ("category") loads a map by city code, which the default iterator keys.
        return (objects instanceof List)
                    ? new MyCategoriesGroupValuesIterator(groupRequest, objects)
                    : super.createGroupValuesIterator(groupRequest, objects);
    }


    /**
     * Emits keys in this order: id and then name for each category, then the id map, then the
     * original list. For a list of three categories that is 3 × 2 + 1 + 1 = 8 keys.
     */
    public class MyCategoriesGroupValuesIterator extends GroupValuesIteratorImpl
    {
        private int _currentKeyIndex = 0;
        private boolean _addedGroupResult, _addedMapResult;
        private Map<Integer, Category> _categoriesMap = new HashMap<Integer, Category>();


        public MyCategoriesGroupValuesIterator(InvocationGroupLoadRequest request, Object result)
        {
            super(request, result);

            List<Category> categories = (List<Category>) result;

            for (Category category : categories)
            {
                // Categories that share an id collapse to the last one in the list.
                _categoriesMap.put(category.getId(), category);
            }
        }


        public boolean hasNext()
        {
            return super.hasNext() || _currentKeyIndex < _keysPerValue || !_addedGroupResult || !_addedMapResult;
        }


        public Object nextKey()
        {
            // While a category is current and has fewer than two keys emitted, the next key is for
            // that same category.
            if (_currentValue != null && _currentKeyIndex < _keysPerValue)
            {
                return makeCategoryKey();
            }

            /**If there are lists and hash maps nested here...iterate them by this same order*/

            else if (_resultsIterator.hasNext())
            {
                _currentValue = _resultsIterator.next();
                // Resetting the index makes the new category start again with its id key.
                _currentKeyIndex = 0;

                return makeCategoryKey();
            }

            else if (!_addedMapResult)
            {
                _addedMapResult = true;
                // The map entry reuses the id map built in the constructor, so its values are the
                // same Category instances as the per-category entries.
                _currentValue = _categoriesMap;

                return makeMapKey();
            }

            else if (!_addedGroupResult)
            {
                _addedGroupResult = true;
                // The original list is cached unchanged under the group-load key.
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
            CategoryCacheKey key = new CategoryCacheKey();
            key.initialize(_categoryGroupLoadMethod, null);
            return key;
        }


        private Object makeCategoryKey()
        {
            CategoryCacheKey key = new CategoryCacheKey();

            if (_currentKeyIndex == 0)
            {
                // Index 0 keys the category by its id, and any later index keys it by its name.
                key.initialize(_categoryByIdMethod, new Object[]{((Category) _currentValue).getId()});
            }
            else
            {
                key.initialize(_categoryByNameMethod, new Object[]{((Category) _currentValue).getName()});
            }

            _currentKeyIndex++;

            return key;
        }


        private Object makeMapKey()
        {
            CategoryCacheKey key = new CategoryCacheKey();
            key.initialize(_allCategoriesMethod, null);
            return key;
        }


        /**
         * Returns the value paired with the key from the most recent nextKey call, so nextKey must
         * be called first.
         */
        public Object value()
        {
            return _currentValue;
        }
    }
}
