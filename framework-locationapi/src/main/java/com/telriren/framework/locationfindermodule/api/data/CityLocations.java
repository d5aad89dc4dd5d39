/*
 * Serializable holder for the results of one city lookup: an IP-mapped location from the GeoIP
 * library plus three city matches. Each slot is set independently and may stay null; toString
 * prints all four.
 */
package com.telriren.framework.locationfindermodule.api.data;

import java.io.Serializable;

/**
 * Holds the city locations matched for a lookup.
 */
public class CityLocations implements Serializable {
    /**
     * Keeps the GeoIP library's own Location type, not this package's Location interface.
     */
    private com.maxmind.geoip.Location _ipMappedLocation;
    private CityLocation _nameMatch;
    private CityLocation _nearestMatch;
    /**
     * Typed as a CityLocation even though it holds the nearest major airport.
     */
    private CityLocation _nearestMajorAirport;

    public com.maxmind.geoip.Location getIpMappedLocation() {
        return _ipMappedLocation;
    }

    public void setIpMappedLocation(com.maxmind.geoip.Location ipMappedLocation) {
        _ipMappedLocation = ipMappedLocation;
    }

    public CityLocation getNameMatch() {
        return _nameMatch;
    }

    public void setNameMatch(CityLocation nameMatch) {
        _nameMatch = nameMatch;
    }

    public CityLocation getNearestMatch() {
        return _nearestMatch;
    }

    public void setNearestMatch(CityLocation nearestMatch) {
        _nearestMatch = nearestMatch;
    }

    public CityLocation getNearestMajorAirport() {
        return _nearestMajorAirport;
    }

    public void setNearestMajorAirport(CityLocation nearestMajorAirport) {
        _nearestMajorAirport = nearestMajorAirport;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        // Prints the runtime simple class name, so subclasses show their own name.
        sb.append(getClass().getSimpleName());
        sb.append('{');
        sb.append("_ipMappedLocation=").append(_ipMappedLocation);
        sb.append(",_nameMatch=").append(_nameMatch);
        sb.append(",_nearestMatch=").append(_nearestMatch);
        sb.append(",_nearestMajorAirport=").append(_nearestMajorAirport);
        sb.append('}');
        return sb.toString();
    }
}
