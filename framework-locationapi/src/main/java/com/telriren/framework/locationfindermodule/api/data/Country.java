/*
 * Mutable country record keyed by its code: equals and hashCode use the code alone, so records
 * that differ only in name or zone id are equal. The no-argument constructor leaves every field
 * unset for the setters to fill.
 */
package com.telriren.framework.locationfindermodule.api.data;

import java.io.Serializable;

/**
 * Represents a country.
 */
public class Country implements Serializable {
    private String _countryCode;
    private String _countryName;
    /**
     * A plain int; the no-argument constructor leaves it 0, and the code and name null.
     */
    private int _zoneId;

    public Country() {
    }

    public Country(String countryCode, String countryName, int zoneId) {
        _countryCode = countryCode;
        _countryName = countryName;
        _zoneId = zoneId;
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

        Country country = (Country) o;

        // A null code on this side throws NullPointerException here, and hashCode throws in the
        // same case.
        if (!_countryCode.equals(country._countryCode)) {
            return false;
        }

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        return _countryCode.hashCode();
    }

    /**
     * @return This Country's Code
     */
    public String getCountryCode() {
        return _countryCode;
    }

    public void setCountryCode(String countryCode) {
        this._countryCode = countryCode;
    }

    /**
     * @return The Country's Name
     */
    public String getCountryName() {
        return _countryName;
    }

    public void setCountryName(String countryName) {
        this._countryName = countryName;
    }

    /**
     * @return The ID of the Zone this Country belongs to
     */
    public int getZoneId() {
        return _zoneId;
    }

    public void setZoneId(int zoneId) {
        this._zoneId = zoneId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        // Uses Country.class rather than getClass(), so subclasses still print Country. Example:
        // code US, name United States and zone 3 give Country{US/United States/3}.
        sb.append(Country.class.getSimpleName());
        sb.append('{').append(_countryCode);
        sb.append("/").append(_countryName);
        sb.append("/").append(_zoneId);
        sb.append('}');
        return sb.toString();
    }
}
