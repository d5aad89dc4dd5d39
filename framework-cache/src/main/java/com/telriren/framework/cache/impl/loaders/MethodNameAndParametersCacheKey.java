package com.telriren.framework.cache.impl.loaders;

import com.telriren.framework.cache.impl.loaders.proxyloaders.InvocationCacheKeyImpl;

import java.util.Arrays;

/**
 * A key equal to any invocation key of a method with the same name and equal parameters,
 * whatever interface declares the method.
 */
public class MethodNameAndParametersCacheKey extends InvocationCacheKeyImpl {

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof InvocationCacheKey)) return false;
        InvocationCacheKey other = (InvocationCacheKey) o;
        String name = (_method != null) ? _method.getName() : null;
        String otherName = (other.getMethod() != null) ? other.getMethod().getName() : null;
        return (name == null ? otherName == null : name.equals(otherName))
               && Arrays.deepEquals(normalize(_parameters), normalize(other.getParameters()));
    }

    public int hashCode() {
        return ((_method != null) ? _method.getName().hashCode() : 0) * 31 + parametersHashCode();
    }
}
