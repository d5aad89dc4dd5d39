package com.telriren.framework.locationfindermodule.api.data;

import java.io.Serializable;

/**
 * Represents a category of cities.
 */
public class Category implements Serializable {
    /**
     * Identity is the id alone. Two categories with the same id but different names are equal.
     */
    private int _id;
    private String _name;

    public Category(int id, String name) {
        _id = id;
        _name = name;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Category category = (Category) o;

        if (_id != category._id) {
            return false;
        }

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        return _id;
    }

    /**
     * @return The Category's ID
     */
    public int getId() {
        return _id;
    }

    /**
     * @return The Category's Name
     */
    public String getName() {
        return _name;
    }
}
