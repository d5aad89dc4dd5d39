/*
 * Orders city locations by country code, then by name within a country; for example (CA, Zurich)
 * sorts before (US, Austin). Null codes or names throw.
 */
package com.telriren.framework.locationfindermodule.api.comparators;

import com.telriren.framework.locationfindermodule.api.data.CityLocation;

import java.util.Comparator;

/**
 * Comparator for {@link CityLocation}.
 */
public class CityLocationComparator implements Comparator<CityLocation> {

    public int compare(CityLocation o1, CityLocation o2) {
        int v = o1.getCountryCode().compareTo(o2.getCountryCode());
        if (v == 0) {
            return o1.getName().compareTo(o2.getName());
        } else {
            return v;
        }
    }
}
