/*
 * Base for the location cache keys: a key with no parameters equals any InvocationCacheKey whose
 * method is equal, and otherwise equality is left to the parent.
 */
package com.telriren.framework.locationfindermodule.api.caches.keys;

import com.telriren.framework.cache.impl.loaders.InvocationCacheKey;
import com.telriren.framework.cache.impl.loaders.proxyloaders.InvocationCacheKeyImpl;

public abstract class AbstractCacheKey extends InvocationCacheKeyImpl {

    public boolean equals(Object o) {
        if (_parameters != null && _parameters.length != 0) {
            return super.equals(o);
        } else {
            if (this == o) return true;
            if (!(o instanceof InvocationCacheKey)) return false;
            return _method.equals(((InvocationCacheKey) o).getMethod());
        }
    }

    /**
     * Keeps this key's method and replaces its parameters with those the subclass's makeParameters
     * builds from a loaded object.
     */
    public void initialize(Object object) {
        initialize(getMethod(), makeParameters(object));
    }

    public abstract Object[] makeParameters(Object object);

}
