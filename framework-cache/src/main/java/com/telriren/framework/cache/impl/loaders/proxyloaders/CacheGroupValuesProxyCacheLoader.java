package com.telriren.framework.cache.impl.loaders.proxyloaders;

import com.telriren.framework.cache.api.CacheLoader;
import com.telriren.framework.cache.api.cachekeys.GroupLoadRequest;
import com.telriren.framework.cache.impl.context.CacheConfigurationMap;
import com.telriren.framework.cache.impl.loaders.GroupValuesIterator;
import com.telriren.framework.cache.impl.loaders.GroupValuesIteratorImpl;
import com.telriren.framework.cache.impl.loaders.InvocationCacheKey;
import com.telriren.framework.cache.impl.loaders.InvocationGroupLoadRequest;
import com.telriren.framework.cache.impl.loaders.MapGroupValuesIteratorImpl;
import com.telriren.framework.javax.cache.CacheException;

import java.lang.reflect.InvocationHandler;
import java.util.Collection;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Loads a caching proxy's cache through the proxy's delegate: a key by calling the key's method
 * with its arguments, a group by calling the request's group load method. Used as it is, a group
 * result's values are keyed by the request's makeKey (a map's values by their map keys); the
 * loaders of particular groups override the iterator and the keys.
 *
 * @param <V>
 */
public class CacheGroupValuesProxyCacheLoader<V> implements CacheLoader<InvocationCacheKey, V> {

    /**
     * The configuration map entry holding the proxy (an InvocationHandler) whose delegate loads
     * the cache; put there before the map builds the loader.
     */
    public static final String PROXY_KEY = "cache.cacheLoader.proxy";

    private static final Log _log = LogFactory.getLog(CacheGroupValuesProxyCacheLoader.class);

    protected InvocationHandler _proxy;

    private String _logPrefix = "";

    public void initialize(CacheConfigurationMap properties) throws CacheException {
        _proxy = (InvocationHandler) properties.get(PROXY_KEY);
        _logPrefix = properties.getName() + ": ";
    }

    protected Log getLogger() {
        return _log;
    }

    protected String getLogPrefix() {
        return _logPrefix;
    }

    /**
     * Calls the delegate; this loader, as the proxy argument, sends the call past the caches.
     */
    public V load(InvocationCacheKey key) throws CacheException {
        try {
            return (V) _proxy.invoke(this, key.getMethod(), key.getParameters());
        } catch (RuntimeException e) {
            throw e;
        } catch (Throwable t) {
            throw new CacheException(getLogPrefix() + "Could not load " + key + ": " + t.getMessage(), t);
        }
    }

    /**
     * Calls the group load method on the delegate. An empty or null result gives the empty
     * iterator, which holds the result under the group's key.
     */
    public GroupValuesIterator loadGroup(final GroupLoadRequest groupLoadRequest) {
        InvocationGroupLoadRequest request = (InvocationGroupLoadRequest) groupLoadRequest;
        Object result;
        try {
            result = _proxy.invoke(this, request.getMethod(), request.getParameters());
        } catch (RuntimeException e) {
            throw e;
        } catch (Throwable t) {
            getLogger().error(getLogPrefix() + "Could not load " + request + ": " + t.getMessage(), t);
            throw new IllegalStateException(getLogPrefix() + "Could not load " + request + ": " + t.getMessage(), t);
        }
        if (result == null
            || (result instanceof Collection && ((Collection) result).isEmpty())
            || (result instanceof Map && ((Map) result).isEmpty())
            || (result instanceof Object[] && ((Object[]) result).length == 0)) {
            return makeEmptyGroupValuesIterator(request, result);
        }
        return createGroupValuesIterator(request, result);
    }

    /**
     * The key under which the result of a full (load all) group request is held.
     */
    protected InvocationCacheKey makeLoadAllGroupRequestCachedKey(InvocationGroupLoadRequest groupRequest) {
        return groupRequest.makeSkeletonKey();
    }

    /**
     * The key under which the result of a partial group request is held.
     */
    protected InvocationCacheKey makeGroupRequestCachedKey(InvocationGroupLoadRequest groupRequest) {
        return groupRequest.makeSkeletonKey();
    }

    protected GroupValuesIterator makeEmptyGroupValuesIterator(InvocationGroupLoadRequest groupRequest, Object objects) {
        return (objects instanceof Map) ? new EmptyMapGroupValuesIterator(groupRequest, objects)
                                        : new EmptyListGroupValuesIterator(groupRequest, objects);
    }

    protected GroupValuesIterator createGroupValuesIterator(InvocationGroupLoadRequest groupRequest, Object objects) {
        return (objects instanceof Map) ? new MapGroupValuesIteratorImpl(groupRequest, objects)
                                        : new GroupValuesIteratorImpl(groupRequest, objects);
    }

    private InvocationCacheKey makeCachedKey(CacheGroupValuesProxyCacheLoader loader, InvocationGroupLoadRequest request) {
        return request.isLoadAllRequest() ? loader.makeLoadAllGroupRequestCachedKey(request)
                                          : loader.makeGroupRequestCachedKey(request);
    }

    /**
     * Yields one key, the group's, with the (empty) list result as its value.
     */
    public class EmptyListGroupValuesIterator extends GroupValuesIteratorImpl {
        private final CacheGroupValuesProxyCacheLoader _loader;
        private boolean _done;

        public EmptyListGroupValuesIterator(InvocationGroupLoadRequest request, Object result) {
            this(CacheGroupValuesProxyCacheLoader.this, request, result);
        }

        public EmptyListGroupValuesIterator(CacheGroupValuesProxyCacheLoader loader, InvocationGroupLoadRequest request, Object result) {
            super(request, result);
            _loader = loader;
        }

        public boolean hasNext() {
            return !_done;
        }

        public Object nextKey() {
            _done = true;
            _currentValue = _result;
            return makeCachedKey(_loader, (InvocationGroupLoadRequest) _request);
        }
    }

    /**
     * Yields one key, the group's, with the (empty) map result as its value.
     */
    public class EmptyMapGroupValuesIterator extends MapGroupValuesIteratorImpl {
        private final CacheGroupValuesProxyCacheLoader _loader;
        private boolean _done;

        public EmptyMapGroupValuesIterator(InvocationGroupLoadRequest request, Object result) {
            this(CacheGroupValuesProxyCacheLoader.this, request, result);
        }

        public EmptyMapGroupValuesIterator(CacheGroupValuesProxyCacheLoader loader, InvocationGroupLoadRequest request, Object result) {
            super(request, result);
            _loader = loader;
        }

        public boolean hasNext() {
            return !_done;
        }

        public Object nextKey() {
            _done = true;
            _currentValue = _result;
            return makeCachedKey(_loader, (InvocationGroupLoadRequest) _request);
        }
    }
}
