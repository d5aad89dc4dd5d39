package com.telriren.framework.cache.impl.util;

import com.telriren.framework.cache.api.Cache;
import com.telriren.framework.cache.api.annotations.Cacheable;
import com.telriren.framework.cache.impl.configuration.generated.CacheConfiguration;
import com.telriren.framework.cache.impl.context.CacheConfigurationMap;
import com.telriren.framework.cache.impl.loaders.proxyloaders.CacheGroupValuesProxyCacheLoader;
import com.telriren.framework.cache.impl.loaders.proxyloaders.InvocationCacheKeyImpl;
import com.telriren.framework.javax.cache.CacheException;
import com.telriren.framework.javax.cache.CacheManager;
import com.telriren.framework.module.configuration.ConfigurationLoader;
import com.telriren.framework.module.exceptions.InvalidConfigurationException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The caches of an invocation handler's interface: the caches named by @Cache on the interface
 * and the interfaces it extends ("name" or "name,keyClass"), and for each @Cacheable method the
 * cache it is served from, as a single value or as a group load (groupLoadName).
 */
public class InvocationHandlerCachingDescriptor {

    private static final Log _log = LogFactory.getLog(InvocationHandlerCachingDescriptor.class);

    private final Class _interface;

    private final Map<String, Cache> _cachesByName = new LinkedHashMap<String, Cache>();

    private final IdentityHashMap<Cache, Class> _keyClasses = new IdentityHashMap<Cache, Class>();

    private final Map<Method, Cache> _cachesByMethod = new HashMap<Method, Cache>();

    private final Map<Method, Cache> _cachesByGroupLoadMethod = new HashMap<Method, Cache>();

    private final Map<Method, Cacheable.CloneBehavior> _cloneBehaviors = new HashMap<Method, Cacheable.CloneBehavior>();

    public InvocationHandlerCachingDescriptor(Class cachedInterface) {
        _interface = cachedInterface;
    }

    /**
     * Builds each cache the interface names that has a configuration file, registers it with the
     * CacheManager as jndiName/cacheName and maps the methods to it. Caches without a file stay
     * unbuilt, so their methods go to the delegate.
     *
     * @param jndiName
     * @param handler the proxy whose delegate the loaders call.
     * @param cacheConfigurationsByName cache name to CacheConfiguration file (or XML).
     * @throws CacheException
     */
    public void initialize(String jndiName, InvocationHandler handler, Map<String, String> cacheConfigurationsByName) throws CacheException {
        Map<String, String> keyClassNames = new LinkedHashMap<String, String>();
        collectCacheNames(_interface, keyClassNames);

        ConfigurationLoader loader = new ConfigurationLoader(CacheConfiguration.class.getPackage().getName());
        for (Map.Entry<String, String> entry : keyClassNames.entrySet()) {
            String cacheName = entry.getKey();
            String configurationFile = cacheConfigurationsByName.get(cacheName);
            if (configurationFile == null) {
                _log.info(jndiName + ": no configuration for cache " + cacheName + ", its methods are not cached");
                continue;
            }

            CacheConfiguration configuration;
            try {
                configuration = (CacheConfiguration) loader.loadModuleConfiguration(configurationFile);
            } catch (InvalidConfigurationException e) {
                throw new CacheException("Could not load configuration " + configurationFile + " of cache " + cacheName + ": " + e.getMessage(), e);
            }

            String fullName = jndiName + "/" + cacheName;
            CacheConfigurationMap properties = new CacheConfigurationMap();
            // The loaders find the proxy here when the map builds and initializes them.
            properties.put(CacheGroupValuesProxyCacheLoader.PROXY_KEY, handler);
            properties.initialize(fullName, configuration);

            Cache cache;
            try {
                cache = (Cache) properties.getCacheClass().newInstance();
            } catch (Exception e) {
                throw new CacheException("Could not create cache " + fullName + " of " + properties.getCacheClass() + ": " + e.getMessage(), e);
            }
            cache.initialize(properties);

            Class keyClass = InvocationCacheKeyImpl.class;
            if (entry.getValue() != null) {
                try {
                    keyClass = Class.forName(entry.getValue(), true, _interface.getClassLoader());
                } catch (ClassNotFoundException e) {
                    throw new CacheException("Key class " + entry.getValue() + " of cache " + cacheName + " not found", e);
                }
            }

            _cachesByName.put(cacheName, cache);
            _keyClasses.put(cache, keyClass);
            CacheManager.getInstance().registerCache(fullName, cache);
        }

        for (Method method : _interface.getMethods()) {
            Cacheable cacheable = method.getAnnotation(Cacheable.class);
            Cache cache = (cacheable != null) ? _cachesByName.get(cacheable.name()) : null;
            if (cache == null) {
                continue;
            }
            _cloneBehaviors.put(method, cacheable.cloneType());
            if (cacheable.groupLoadName().length() > 0) {
                _cachesByGroupLoadMethod.put(method, cache);
            } else {
                _cachesByMethod.put(method, cache);
            }
        }
    }

    /**
     * @Cache of the interface first, then of the interfaces it extends; the first naming of a
     * cache wins.
     */
    private static void collectCacheNames(Class type, Map<String, String> keyClassNames) {
        com.telriren.framework.cache.api.annotations.Cache annotation =
            (com.telriren.framework.cache.api.annotations.Cache) type.getAnnotation(com.telriren.framework.cache.api.annotations.Cache.class);
        if (annotation != null) {
            for (String value : annotation.value()) {
                int ix = value.indexOf(com.telriren.framework.cache.api.annotations.Cache.SEPARATOR);
                String name = (ix >= 0) ? value.substring(0, ix).trim() : value.trim();
                String keyClass = (ix >= 0) ? value.substring(ix + 1).trim() : null;
                if (!keyClassNames.containsKey(name)) {
                    keyClassNames.put(name, (keyClass != null && keyClass.length() > 0) ? keyClass : null);
                }
            }
        }
        for (Class parent : type.getInterfaces()) {
            collectCacheNames(parent, keyClassNames);
        }
    }

    /**
     * @return the cache serving single calls of the method, or null.
     */
    public Cache getCacheForMethod(Method method) {
        return _cachesByMethod.get(method);
    }

    /**
     * @return the cache whose group the method loads, or null.
     */
    public Cache getCacheForGroupLoadMethod(Method method) {
        return _cachesByGroupLoadMethod.get(method);
    }

    /**
     * @return the method's cloneType, or null for a method not cached.
     */
    public Cacheable.CloneBehavior getCloneBehavior(Method method) {
        return _cloneBehaviors.get(method);
    }

    /**
     * @return the class of the keys of the cache (an InvocationCacheKey with a public no-argument
     *         constructor).
     */
    public Class getKeyClass(Cache cache) {
        return _keyClasses.get(cache);
    }

    public Collection<Cache> getCaches() {
        return new ArrayList<Cache>(_cachesByName.values());
    }
}
