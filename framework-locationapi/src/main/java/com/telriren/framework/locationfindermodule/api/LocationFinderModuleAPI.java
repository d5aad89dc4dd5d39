/*
 * Adds text, IP and coordinate searches to the location lookup interface, binding all but one of
 * them through @Cacheable to the six caches declared here. Every annotated method asks for no
 * cloning of cached results.
 */
package com.telriren.framework.locationfindermodule.api;

import com.telriren.framework.cache.api.annotations.Cache;
import com.telriren.framework.cache.api.annotations.Cacheable;
import com.telriren.framework.locationfindermodule.api.data.AirportLocation;
import com.telriren.framework.locationfindermodule.api.data.CityAndAirportLocation;
import com.telriren.framework.locationfindermodule.api.data.CityLocation;
import com.telriren.framework.locationfindermodule.api.data.CityLocations;

import java.util.List;

/**
 * Each name listed is used by exactly one method below. None names a key class, unlike most caches
 * in LocationModuleAPI.
 */
@Cache(value = {"locationcodematches", "locationmatches", "locationpairmatches", "ipmatches", "airportmatches", "latlongmatches"})
public interface LocationFinderModuleAPI extends LocationModuleAPI {

    @Cacheable(name = "locationcodematches", cloneType = Cacheable.CloneBehavior.none)
    public List<CityLocation> matchAirportCodeOrCityCode(String searchText);

    // Kept apart from "locationcodematches", so the same search text can hold different results in
    // the two caches.
    @Cacheable(name = "locationmatches", cloneType = Cacheable.CloneBehavior.none)
    public List<CityLocation> matchCodeOrNameOnAirportOrCity(String searchText);

    // Returns city and airport pairs instead of cities, in its own cache.
    @Cacheable(name = "locationpairmatches", cloneType = Cacheable.CloneBehavior.none)
    public List<CityAndAirportLocation> matchOnAirportOrCity(String searchText);

    // Cached per ip string in "ipmatches", unlike findLocationsByIp, which has no @Cacheable and
    // is never served from these caches.
    @Cacheable(name = "ipmatches", cloneType = Cacheable.CloneBehavior.none)
    public CityLocations lookupIP(String ip);

    // Returns airports and uses no group load, unlike getAirport in the parent interface.
    @Cacheable(name = "airportmatches", cloneType = Cacheable.CloneBehavior.none)
    public List<AirportLocation> matchAirportOnCodeOrName(String searchText);

    public CityLocations findLocationsByIp(String ip);

    // Cached per latitude and longitude pair, separately from getClosestCityCode, which uses
    // "latlongcity".
    @Cacheable(name = "latlongmatches", cloneType = Cacheable.CloneBehavior.none)
    public CityLocation getClosestCity(double latitude, double longitude);

}
