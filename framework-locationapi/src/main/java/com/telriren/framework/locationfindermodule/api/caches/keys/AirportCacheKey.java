/*
 * Keys an airport by its location code as the sole parameter; an object that is not a Location
 * fails the cast with ClassCastException.
 */
package com.telriren.framework.locationfindermodule.api.caches.keys;

import com.telriren.framework.locationfindermodule.api.data.Location;

public class AirportCacheKey extends AbstractCacheKey {

    @Override
    public Object[] makeParameters(Object object) {
        Location location = (Location) object;

        Object[] parameters = new Object[1];
        parameters[0] = location.getCode();
        return parameters;
    }
}
