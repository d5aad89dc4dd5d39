/*
 * Orders zones by zone name with String.compareTo, which is case-sensitive; a null name throws
 * NullPointerException.
 */
package com.telriren.framework.locationfindermodule.api.comparators;

import com.telriren.framework.locationfindermodule.api.data.Zone;

import java.util.Comparator;

/**
 * Comparator for {@link Zone}.
 */
public class ZoneComparator implements Comparator<Zone> {

    /**
     * {@inheritDoc}
     */
    public int compare(Zone z1, Zone z2) {
        return z1.getZoneName().compareTo(z2.getZoneName());
    }
}
