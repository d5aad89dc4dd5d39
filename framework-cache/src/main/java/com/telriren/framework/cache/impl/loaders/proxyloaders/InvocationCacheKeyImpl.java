package com.telriren.framework.cache.impl.loaders.proxyloaders;

import com.telriren.framework.cache.api.annotations.Cacheable;
import com.telriren.framework.cache.api.cachekeys.GroupLoadRequest;
import com.telriren.framework.cache.impl.loaders.InvocationCacheKey;
import com.telriren.framework.cache.impl.loaders.InvocationGroupLoadRequest;

import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * The key of a call to a cached method: equal to another invocation key of the same method with
 * equal arguments. No arguments and an empty argument list are the same.
 */
public class InvocationCacheKeyImpl implements InvocationCacheKey {

    protected Method _method;

    protected Object[] _parameters;

    public void initialize(Method method, Object[] parameters) {
        _method = method;
        _parameters = parameters;
    }

    /**
     * The value itself becomes the only parameter.
     */
    public void initialize(Object value) {
        initialize(_method, new Object[]{value});
    }

    public Method getMethod() {
        return _method;
    }

    public Object[] getParameters() {
        return _parameters;
    }

    /**
     * For a key of a method whose @Cacheable names a group in useGroupLoad: a request to call
     * the method declaring that group in groupLoadName, with the arguments picked by
     * groupLoadParameters. Null when the method uses no group. A key without a method gives a
     * request its caller initializes.
     */
    public GroupLoadRequest makeGroupLoadRequest() {
        InvocationGroupLoadRequest request = new InvocationGroupLoadRequest();
        request.initialize(this);
        if (_method != null) {
            Cacheable cacheable = _method.getAnnotation(Cacheable.class);
            if (cacheable == null || cacheable.useGroupLoad().length() == 0) {
                return null;
            }
            Method groupMethod = null;
            for (Method method : _method.getDeclaringClass().getMethods()) {
                Cacheable groupCacheable = method.getAnnotation(Cacheable.class);
                if (groupCacheable != null && groupCacheable.name().equals(cacheable.name())
                    && groupCacheable.groupLoadName().equals(cacheable.useGroupLoad())) {
                    groupMethod = method;
                    break;
                }
            }
            if (groupMethod == null) {
                return null;
            }
            Object[] groupParameters = null;
            int[] indexes = cacheable.groupLoadParameters();
            if (indexes.length > 0) {
                groupParameters = new Object[indexes.length];
                for (int i = 0; i < indexes.length; i++) {
                    groupParameters[i] = _parameters[indexes[i]];
                }
            }
            request.initialize(groupMethod, groupParameters);
        }
        return request;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof InvocationCacheKey)) return false;
        InvocationCacheKey other = (InvocationCacheKey) o;
        return (_method == null ? other.getMethod() == null : _method.equals(other.getMethod()))
               && Arrays.deepEquals(normalize(_parameters), normalize(other.getParameters()));
    }

    public int hashCode() {
        return ((_method != null) ? _method.hashCode() : 0) * 31 + parametersHashCode();
    }

    protected int parametersHashCode() {
        return Arrays.deepHashCode(normalize(_parameters));
    }

    protected static Object[] normalize(Object[] parameters) {
        return (parameters != null && parameters.length == 0) ? null : parameters;
    }

    public String toString() {
        return ((_method != null) ? _method.getName() : "") + Arrays.deepToString(_parameters);
    }
}
