package com.telriren.framework.cache.impl.loaders;

import com.telriren.framework.cache.api.annotations.Cacheable;
import com.telriren.framework.cache.api.cachekeys.GroupLoadRequest;
import com.telriren.framework.cache.impl.loaders.proxyloaders.InvocationCacheKeyImpl;

import java.lang.reflect.Method;

/**
 * A group load made by calling the method annotated with the group's groupLoadName. The keys it
 * makes are of the class of the key it was initialized with.
 */
public class InvocationGroupLoadRequest implements GroupLoadRequest<InvocationCacheKey> {

    private InvocationCacheKey _keyTemplate;

    private Method _method;

    private Object[] _parameters;

    private boolean _loadAll;

    private Method _keyMethod;

    /**
     * Takes the key whose class the keys of this request are made of.
     */
    public void initialize(InvocationCacheKey initValue) {
        _keyTemplate = initValue;
    }

    /**
     * Takes the group load method and the arguments to call it with.
     */
    public void initialize(Method method, Object[] parameters) {
        _method = method;
        _parameters = parameters;
        Cacheable cacheable = (method != null) ? method.getAnnotation(Cacheable.class) : null;
        _loadAll = cacheable != null && cacheable.groupLoadIsFullLoad();
        _keyMethod = findKeyMethod(method, cacheable);
    }

    public Method getMethod() {
        return _method;
    }

    public Object[] getParameters() {
        return _parameters;
    }

    /**
     * The key of one value of the group: made for the method that reads single values of this
     * group (the one whose useGroupLoad names it), with parameters taken from the value.
     */
    public InvocationCacheKey makeKey(Object o) {
        InvocationCacheKey key = newKey();
        key.initialize(_keyMethod, null);
        key.initialize(o);
        return key;
    }

    /**
     * The key of the group load call itself, under which the group's result is held.
     */
    public InvocationCacheKey makeSkeletonKey() {
        InvocationCacheKey key = newKey();
        key.initialize(_method, _parameters);
        return key;
    }

    public boolean isLoadAllRequest() {
        return _loadAll;
    }

    private InvocationCacheKey newKey() {
        if (_keyTemplate == null) {
            return new InvocationCacheKeyImpl();
        }
        try {
            return _keyTemplate.getClass().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create a key of " + _keyTemplate.getClass().getName() + ": " + e.getMessage(), e);
        }
    }

    /**
     * Of the methods naming the group in useGroupLoad, the first by signature, so that every
     * request of the group makes the same keys.
     */
    private static Method findKeyMethod(Method groupMethod, Cacheable groupCacheable) {
        if (groupCacheable == null || groupCacheable.groupLoadName().length() == 0) {
            return null;
        }
        Method found = null;
        for (Method method : groupMethod.getDeclaringClass().getMethods()) {
            Cacheable cacheable = method.getAnnotation(Cacheable.class);
            if (cacheable != null && cacheable.name().equals(groupCacheable.name())
                && cacheable.useGroupLoad().equals(groupCacheable.groupLoadName())
                && (found == null || method.toString().compareTo(found.toString()) < 0)) {
                found = method;
            }
        }
        return found;
    }

    public String toString() {
        return "group load " + (_method != null ? _method.getName() : null) + (_loadAll ? " (all)" : "");
    }
}
