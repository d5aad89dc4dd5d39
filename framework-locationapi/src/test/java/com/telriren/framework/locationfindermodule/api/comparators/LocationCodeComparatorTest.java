/*
 * Sorts a code-less LocationCode together with PAR and BOS through LocationCodeComparator and
 * checks the resulting order of codes.
 */
package com.telriren.framework.locationfindermodule.api.comparators;

import com.telriren.framework.locationfindermodule.api.data.LocationCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LocationCodeComparatorTest {

    @Test
    public void aCodeWithoutCodeSortsFirst() {
        List<LocationCode> codes = new ArrayList<LocationCode>(Arrays.asList(new LocationCode(),
                new LocationCode("PAR", true, false), new LocationCode("BOS", true, true)));
        Collections.sort(codes, new LocationCodeComparator());
        List<String> sorted = new ArrayList<String>();
        for (LocationCode code : codes) {
            sorted.add(code.getLocationCode());
        }
        // The code-less entry comes first and the rest follow code order, so PAR, given before
        // BOS, ends up last.
        assertEquals(Arrays.asList(null, "BOS", "PAR"), sorted);
    }
}
