/*
 * Airport data holder whose equality and hash come from its code; name, coordinates and rank are
 * plain mutable fields.
 */
package com.telriren.framework.locationfindermodule.api.data;

/**
 * Represents an airport location.
 */
public class AirportLocation implements Location {

    /**
     * Identity is the code alone, as in CityLocation.
     */
    private String _code;
    private String _name;
    private double _latitude;
    private double _longitude;
    private int _rank;

    /**
     * Constructor
     *
     * @param airportCode Code for airport
     */
    public AirportLocation(String airportCode) {
        _code = airportCode;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Compares exact classes, so an instance of a subclass never equals an AirportLocation.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AirportLocation that = (AirportLocation) o;

        // Throws NullPointerException when this location's code is null; a null code in the other
        // location only makes the two unequal.
        if (!_code.equals(that._code)) {
            return false;
        }

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Agrees with equals: equal codes give equal hashes. A null code throws
        // NullPointerException here.
        return _code.hashCode();
    }

    /**
     * {@inheritDoc}
     */
    public String getCode() {
        return _code;
    }

    /**
     * Changes identity: if this airport is held in a hash set or as a map key, it stays under its
     * old hash, and lookups no longer find it.
     */
    public void setCode(String code) {
        this._code = code;
    }

    /**
     * {@inheritDoc}
     */
    public String getName() {
        return _name;
    }

    public void setName(String name) {
        this._name = name;
    }

    /**
     * {@inheritDoc}
     */
    public double getLatitude() {
        return _latitude;
    }

    public void setLatitude(double latitude) {
        this._latitude = latitude;
    }

    /**
     * {@inheritDoc}
     */
    public double getLongitude() {
        return _longitude;
    }

    public void setLongitude(double longitude) {
        this._longitude = longitude;
    }

    /**
     * {@inheritDoc}
     */
    public int getRank() {
        return _rank;
    }

    public void setRank(int rank) {
        this._rank = rank;
    }
}
