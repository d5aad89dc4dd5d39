/*
 * Keys cities by a Location's code and compares the method before any parameters, so getCity and
 * getCityByExactCityCodeOrAirportCode with the same code stay separate entries.
 */
package com.telriren.framework.locationfindermodule.api.caches.keys;

import com.telriren.framework.cache.impl.loaders.InvocationCacheKey;
import com.telriren.framework.locationfindermodule.api.data.Location;

import java.util.Arrays;

public class CitiesCacheKey extends AbstractCacheKey {

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof InvocationCacheKey)) return false;
        if (_method != ((InvocationCacheKey)o).getMethod() && ! _method.equals(((InvocationCacheKey)o).getMethod())) return false;
        // With no parameters, equal methods are enough, as for getCities() or getCitiesMap().
        if (_parameters != null && _parameters.length != 0) return super.equals(o);
        return true;
    }

    @Override
    public Object[] makeParameters(Object object) {
        Location location = (Location) object;

        Object[] parameters = new Object[1];
        parameters[0] = location.getCode();
        return parameters;
    }

    @Override
    public String toString() {
        // For a getCity("X") key this prints getCity: [X].
        if (_method != null)
            return _method.getName() + ": " + Arrays.toString(_parameters);
        return super.toString();
    }
}
