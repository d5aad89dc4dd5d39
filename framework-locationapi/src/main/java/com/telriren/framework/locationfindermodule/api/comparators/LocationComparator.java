/*
 * Orders locations by name, then by code on a tie; if the first location's name is null, only the
 * codes decide.
 */
package com.telriren.framework.locationfindermodule.api.comparators;

import com.telriren.framework.locationfindermodule.api.data.Location;

import java.util.Comparator;

public class LocationComparator implements Comparator<Location> {

    public int compare(Location o1, Location o2) {
        int r = 0;
        if (o1.getName() != null) {
            r = o1.getName().compareTo(o2.getName());
        }
        if (r == 0) {
            r = o1.getCode().compareTo(o2.getCode());
        }
        return r;
    }
}
