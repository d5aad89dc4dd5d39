/*
 * Orders categories by name with String.compareTo, which is case-sensitive; a null name throws
 * NullPointerException.
 */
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
    public int compare(Category c1, Category c2) {
        return c1.getName().compareTo(c2.getName());
    }
}
