/*
 * Wraps the given object unchanged as the one parameter of a state-name key.
 */
package com.telriren.framework.locationfindermodule.api.caches.keys;

public class StateNameCacheKey extends AbstractCacheKey {

    @Override
    public Object[] makeParameters(Object object) {
        Object[] parameters = new Object[1];
        parameters[0] = object;
        return parameters;
    }
}
