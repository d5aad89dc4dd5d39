/*
 * Wraps a location code with two independent flags that say whether it is a city code, an airport
 * code, both, or neither. Identity is the code alone, so the flags never affect equals or
 * hashCode.
 */
package com.telriren.framework.locationfindermodule.api.data;

import java.io.Serializable;

/**
 * Contains information about a location code.
 */
public class LocationCode implements Serializable {

    private String _locationCode;
    private boolean _isAirportCode;
    private boolean _isCityCode;

    public LocationCode() {
    }

    /**
     * The arguments come city flag first, then airport flag, the reverse of the field
     * declarations; swapping them at a call site silently flips their meaning.
     */
    public LocationCode(String locationCode, boolean cityCode, boolean airportCode) {
        this._locationCode = locationCode;
        this._isCityCode = cityCode;
        this._isAirportCode = airportCode;
    }

    public String getLocationCode() {
        return _locationCode;
    }

    public void setLocationCode(String locationCode) {
        this._locationCode = locationCode;
    }

    public boolean isCityCode() {
        return _isCityCode;
    }

    public void setCityCode(boolean cityCode) {
        this._isCityCode = cityCode;
    }

    public boolean isAirportCode() {
        return _isAirportCode;
    }

    public void setAirportCode(boolean airportCode) {
        this._isAirportCode = airportCode;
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

        LocationCode that = (LocationCode) o;

        // Flags are ignored, so a city code and an airport code with the same text are equal; a
        // null code on this side throws NullPointerException.
        if (!_locationCode.equals(that._locationCode)) {
            return false;
        }

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        return _locationCode.hashCode();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(getClass().getSimpleName());
        sb.append('{');
        sb.append(_locationCode);
        // Flags are appended in a fixed order: code ABC flagged as both prints
        // LocationCode{ABC/city/airport}, and with neither flag it prints LocationCode{ABC}.
        if (_isCityCode) {
            sb.append("/city");
        }
        if (_isAirportCode) {
            sb.append("/airport");
        }
        sb.append('}');
        return sb.toString();
    }
}
