package com.telriren.framework.locationfindermodule.api.comparators;

import com.telriren.framework.locationfindermodule.api.data.Category;

import java.util.Comparator;

/**
 * Comparator for {@link Category}.
 */
public class CategoryComparator implements Comparator<Category> {

    /**
     * {@inheritDoc}
     */
    public int compare(Category z1, Category z2) {
        // Orders by name only, case-sensitively. A null name throws.
        return z1.getName().compareTo(z2.getName());
    }
}
