/*
 * Wraps the given object unchanged as the key's single parameter, with no cast or conversion.
 */
package com.telriren.framework.locationfindermodule.api.caches.keys;

public class AirportNameCacheKey extends AbstractCacheKey {

    @Override
    public Object[] makeParameters(Object object) {
        Object[] parameters = new Object[1];
        parameters[0] = object;
        return parameters;
    }
}
