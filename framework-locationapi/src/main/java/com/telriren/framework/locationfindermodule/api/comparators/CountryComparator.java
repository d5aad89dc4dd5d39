/*
 * Orders countries by name and breaks ties by country code. When the first country's name is null,
 * the name step is skipped and only the codes are compared.
 */
package com.telriren.framework.locationfindermodule.api.comparators;

import com.telriren.framework.locationfindermodule.api.data.Country;

import java.util.Comparator;

/**
 * Comparator for {@link Country}s
 */
public class CountryComparator implements Comparator<Country> {

    public int compare(Country o1, Country o2) {
        int r = 0;
        if (o1.getCountryName() != null) {
            r = o1.getCountryName().compareTo(o2.getCountryName());
        }
        if (r == 0) {
            r = o1.getCountryCode().compareTo(o2.getCountryCode());
        }
        return r;
    }
}
