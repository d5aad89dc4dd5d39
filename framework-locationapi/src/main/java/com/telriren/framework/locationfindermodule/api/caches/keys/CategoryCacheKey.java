/*
 * Category key that needs matching methods before it compares parameters, wraps the given object
 * as its only parameter, and prints as the method name plus its parameters.
 */
package com.telriren.framework.locationfindermodule.api.caches.keys;

import com.telriren.framework.cache.impl.loaders.InvocationCacheKey;

import java.util.Arrays;

public class CategoryCacheKey extends AbstractCacheKey {


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof InvocationCacheKey)) return false;
        // Checks reference identity first, then Method.equals; any mismatch ends the comparison
        // before the parameters are looked at.
        if (_method != ((InvocationCacheKey)o).getMethod() && ! _method.equals(((InvocationCacheKey)o).getMethod())) return false;
        if (_parameters != null && _parameters.length != 0) return super.equals(o);
        return true;
    }

    @Override
    public Object[] makeParameters(Object object) {
        Object[] parameters = new Object[1];
        parameters[0] = object;
        return parameters;
    }

    @Override
    public String toString() {
        // Falls back to the parent's text while no method is set.
        if (_method != null)
            return _method.getName() + ": " + Arrays.toString(_parameters);
        return super.toString();
    }
}
