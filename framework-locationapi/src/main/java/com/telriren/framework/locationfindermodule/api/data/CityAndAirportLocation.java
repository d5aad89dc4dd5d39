/*
 * Pairs a city with an optional airport and presents the pair as a single city location. Most
 * accessors use the airport when one is present and fall back to the city. The name accessors use
 * the airport only when its code differs from the city's code, and state and country always come
 * from the city. Equality, hashing and ordering consider both parts, and the city must be set
 * before any of them is used.
 */
package com.telriren.framework.locationfindermodule.api.data;

/**
 * Represents a combined airport and city location.
 */
public class CityAndAirportLocation implements CityLocationInterface, Comparable {

    /**
     * May be null; every accessor then answers from the city alone.
     */
    private AirportLocation _airportLocation;
    private CityLocation _cityLocation;

    public CityAndAirportLocation() {
    }

    public CityAndAirportLocation(CityLocation cityLocation) {
        this._cityLocation = cityLocation;
    }

    public CityAndAirportLocation(AirportLocation airportLocation,
                                  CityLocation cityLocation) {
        this._airportLocation = airportLocation;
        this._cityLocation = cityLocation;
    }

    /**
     * A null argument gives 1, an object of another type gives -1, and an equal object gives 0.
     * Otherwise the city names decide. On a tie, airport codes decide only when this side has an
     * airport, and a missing airport on the other side gives 0. Example: equal city names with
     * airports AAA and BBB give a negative result.
     */
    public int compareTo(Object o) {
        // default: greater than null, less than any other object
        int result = (o == null ? 1 : -1);

        if (o instanceof CityAndAirportLocation) {
            CityAndAirportLocation ac = (CityAndAirportLocation) o;
            if (ac.equals(this)) {
                result = 0;
            } else {
                result = getCityLocation().getName().compareTo(ac.getCityLocation().getName());
                if (result == 0 && getAirportLocation() != null) {
                    result = ac.getAirportLocation() == null ? 0
                            : getAirportLocation().getCode().compareTo(ac.getAirportLocation().getCode());
                }
            }
        }

        return result;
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

        CityAndAirportLocation that = (CityAndAirportLocation) o;

        // Null-aware airport check: two null airports match, but a single null does not.
        if (_airportLocation != null ? !_airportLocation.equals(that._airportLocation) : that._airportLocation != null) {
            return false;
        }
        // The city is compared without a null check, so a null city on this side throws
        // NullPointerException.
        if (!_cityLocation.equals(that._cityLocation)) {
            return false;
        }

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        int result = _airportLocation != null ? _airportLocation.hashCode() : 0;
        // Uses the same two fields as equals, so equal objects get equal hashes; a null airport
        // contributes 0.
        result = 29 * result + _cityLocation.hashCode();
        return result;
    }

    public AirportLocation getAirportLocation() {
        return _airportLocation;
    }

    public void setAirportLocation(AirportLocation airportLocation) {
        this._airportLocation = airportLocation;
    }

    public CityLocation getCityLocation() {
        return _cityLocation;
    }

    public void setCityLocation(CityLocation cityLocation) {
        this._cityLocation = cityLocation;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(getClass().getSimpleName());
        sb.append('{');
        sb.append("_airportLocation=").append(_airportLocation);
        sb.append(",_cityLocation=").append(_cityLocation);
        sb.append('}');
        return sb.toString();
    }

    public String getCityLocationName() {
        // If the airport code equals the city code, the city name is shown, otherwise the airport
        // name. In both cases the state and country code come from the city. Example: city code
        // AAA with airport code AAA shows the city's name.
        return (getAirportLocation() != null
                && !getAirportLocation().getCode().equals(getCityLocation().getCode()))
                ? CityLocation.getDisplayName(getAirportLocation().getName(),
                getCityLocation().getState(), getCityLocation().getCountryCode()) :
                CityLocation.getDisplayName(getCityLocation().getName(),
                        getCityLocation().getState(), getCityLocation().getCountryCode());
    }

    public String getState() {
        return getCityLocation().getState();
    }

    public String getCountryCode() {
        return getCityLocation().getCountryCode();
    }

    public String getCountryName() {
        return getCityLocation().getCountryName();
    }

    /**
     * Unlike the name accessors, code, coordinates and rank switch to the airport whenever one is
     * set, even when its code matches the city's code.
     */
    public String getCode() {
        return getAirportLocation() != null ? getAirportLocation().getCode() : getCityLocation().getCode();
    }

    public String getName() {
        return (getAirportLocation() != null
                && !getAirportLocation().getCode().equals(getCityLocation().getCode()))
                ? getAirportLocation().getName() :
                getCityLocation().getName();
    }

    public double getLatitude() {
        return getAirportLocation() != null ? getAirportLocation().getLatitude() : getCityLocation().getLatitude();
    }

    public double getLongitude() {
        return getAirportLocation() != null ? getAirportLocation().getLongitude() : getCityLocation().getLongitude();
    }

    public int getRank() {
        return getAirportLocation() != null ? getAirportLocation().getRank() : getCityLocation().getRank();
    }
}
