/*
 * Mutable city record identified by its code alone: equals and hashCode ignore every other field,
 * so two records with the same code but different names are equal. A static helper builds the
 * short display name and chooses between the state and the country code. toString prints every
 * field.
 */
package com.telriren.framework.locationfindermodule.api.data;

/**
 * Represents a city location.
 */
public class CityLocation implements Location, CityLocationInterface {

    private String _code;
    private String _name;
    private String _state;
    /**
     * Within this class it is read only by getStateName and toString; display names use _state
     * instead.
     */
    private String _stateName;
    private String _countryCode;
    private String _countryName;
    private double _latitude;
    private double _longitude;
    private int _rank;

    /**
     * Returns a display name for a city.
     */
    public static String getDisplayName(String name, String state, String countryCode) {
        // The state is skipped when it is null, blank, or starts with a dash after trimming, and
        // the country code is used instead. Example: (Springfield, IL, US) gives Springfield, IL,
        // and (Paris, -, FR) gives Paris, FR. The untrimmed state is appended, so surrounding
        // spaces remain.
        if (state == null
                || state.trim().length() == 0
                || state.trim().charAt(0) == '-') {
            return name + ", " + countryCode;
        }

        return name + ", " + state;
    }

    /**
     * Leaves the code null, so equals and hashCode throw until setCode is called.
     */
    protected CityLocation() {
    }

    /**
     * Constructor
     *
     * @param cityCode Code for city
     */
    public CityLocation(String cityCode) {
        _code = cityCode;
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

        CityLocation that = (CityLocation) o;

        // Only the code is compared; a null code on this side throws NullPointerException.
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
        return _code.hashCode();
    }

    /**
     * {@inheritDoc}
     */
    public String getCityLocationName() {
        return getDisplayName(_name, _state, _countryCode);
    }

    /**
     * {@inheritDoc}
     */
    public String getState() {
        return _state;
    }

    public void setState(String state) {
        this._state = state;
    }

    public String getStateName() {
        return _stateName;
    }

    public void setStateName(String stateName) {
        this._stateName = stateName;
    }

    /**
     * {@inheritDoc}
     */
    public String getCountryCode() {
        return _countryCode;
    }

    public void setCountryCode(String countryCode) {
        this._countryCode = countryCode;
    }

    /**
     * {@inheritDoc}
     */
    public String getCountryName() {
        return _countryName;
    }

    public void setCountryName(String countryName) {
        this._countryName = countryName;
    }

    /**
     * {@inheritDoc}
     */
    public String getCode() {
        return _code;
    }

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

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("[CityLocation] ");
        sb.append(_name).append(", ").append(_code);
        // With a non-empty state name the state prints as Illinois (IL); otherwise only the state
        // field prints, shown as null when unset. Country follows the same rule, so a full line
        // reads [CityLocation] Springfield, SPI, Illinois (IL), United States (US), 39.8, -89.6.
        if (_stateName != null && _stateName.length() > 0) {
            sb.append(", ");
            sb.append(_stateName).append(" (").append(_state).append(")");
        } else {
            sb.append(", ");
            sb.append(_state);
        }
        if (_countryName != null && _countryName.length() > 0) {
            sb.append(", ");
            sb.append(_countryName).append(" (").append(_countryCode).append(")");
        } else {
            sb.append(", ");
            sb.append(_countryCode);
        }
        sb.append(", ");
        sb.append(_latitude).append(", ").append(_longitude);
        return sb.toString();
    }
}
