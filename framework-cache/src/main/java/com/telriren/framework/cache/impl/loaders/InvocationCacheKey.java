package com.telriren.framework.cache.impl.loaders;

import com.telriren.framework.cache.api.cachekeys.AnnotatedCacheKey;

import java.lang.reflect.Method;

/**
 * A cache key made from a method call: the method and the arguments it was called with.
 */
public interface InvocationCacheKey extends AnnotatedCacheKey {

    public void initialize(Method method, Object[] parameters);

    /**
     * Sets the parameters from a value loaded by a group load, keeping the method already set.
     */
    public void initialize(Object value);

    public Method getMethod();

    public Object[] getParameters();
}
