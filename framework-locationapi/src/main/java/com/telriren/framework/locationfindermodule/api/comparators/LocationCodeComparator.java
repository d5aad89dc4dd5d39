/*
 * Orders location codes by their code string, case-sensitively, ignoring the city and airport
 * flags.
 */
package com.telriren.framework.locationfindermodule.api.comparators;

import com.telriren.framework.locationfindermodule.api.data.LocationCode;

import java.util.Comparator;

public class LocationCodeComparator implements Comparator<LocationCode> {

    public int compare(LocationCode o1, LocationCode o2) {
        // A null code sorts first. Two null codes compare equal.
        if (o1.getLocationCode() != null) {
            // Non-null codes use String.compareTo, so "AB" sorts before "AC"; both arguments must
            // be non-null objects.
            return o2.getLocationCode() == null ? 1 : o1.getLocationCode().compareTo(o2.getLocationCode());
        }
        return o2.getLocationCode() == null ? 0 : -1;
    }
}
