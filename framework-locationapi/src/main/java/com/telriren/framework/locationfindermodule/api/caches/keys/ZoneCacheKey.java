/*
 * Keys a zone by its zone id, the same one-argument shape as getZone(int) and not the name
 * overload.
 */
package com.telriren.framework.locationfindermodule.api.caches.keys;

import com.telriren.framework.locationfindermodule.api.data.Zone;

public class ZoneCacheKey extends AbstractCacheKey {
    @Override
    public Object[] makeParameters(Object object) {
        Zone zone = (Zone) object;

        Object[] parameters = new Object[1];
        parameters[0] = zone.getZoneId();
        return parameters;
    }
}
