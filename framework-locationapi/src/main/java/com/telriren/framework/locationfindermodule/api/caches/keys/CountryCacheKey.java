/*
 * Keys countries by a Country's country code, and checks the method itself before deferring to the
 * parent for the parameters.
 */
package com.telriren.framework.locationfindermodule.api.caches.keys;

import com.telriren.framework.cache.impl.loaders.InvocationCacheKey;
import com.telriren.framework.locationfindermodule.api.data.Country;

public class CountryCacheKey extends AbstractCacheKey {

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof InvocationCacheKey)) return false;
        // Overloads such as getCountryCodesByZone(String) and getCountryCodesByZone(int) are
        // distinct Method objects, so their entries never match each other.
        if (_method != ((InvocationCacheKey)o).getMethod() && ! _method.equals(((InvocationCacheKey)o).getMethod())) return false;
        if (_parameters != null && _parameters.length != 0) return super.equals(o);
        return true;
    }

    @Override
    public Object[] makeParameters(Object object) {
        Country country = (Country) object;

        Object[] parameters = new Object[1];
        parameters[0] = country.getCountryCode();
        return parameters;
    }

}
