/*
 * Declares the location module's lookups (location codes, airports, cities, countries, zones,
 * categories, airport and state names, alternate cities, market data, the closest city to a
 * coordinate and domestic checks) and binds each method to a named cache by annotation. The @Cache
 * list declares the caches, several with a key class that can rebuild a call's parameters from a
 * loaded item. In eight of the thirteen caches, one method names a group with groupLoadName and
 * its sibling methods point to it with useGroupLoad, which ties single-item and filtered calls to
 * that group's load. Every method sets cloneType to none.
 */
package com.telriren.framework.locationfindermodule.api;

import com.telriren.framework.cache.api.annotations.Cache;
import com.telriren.framework.cache.api.annotations.Cacheable;
import com.telriren.framework.locationfindermodule.api.data.AirportLocation;
import com.telriren.framework.locationfindermodule.api.data.Category;
import com.telriren.framework.locationfindermodule.api.data.CityLocation;
import com.telriren.framework.locationfindermodule.api.data.Country;
import com.telriren.framework.locationfindermodule.api.data.LocationCode;
import com.telriren.framework.locationfindermodule.api.data.MarketData;
import com.telriren.framework.locationfindermodule.api.data.Zone;

import java.util.List;
import java.util.Map;
import java.util.Set;

@Cache(value = {"locationcodes",
        "airports,com.telriren.framework.locationfindermodule.api.caches.keys.AirportCacheKey",
        "airportnames,com.telriren.framework.locationfindermodule.api.caches.keys.AirportNameCacheKey",
        "cities,com.telriren.framework.locationfindermodule.api.caches.keys.CitiesCacheKey",
        "statenames,com.telriren.framework.locationfindermodule.api.caches.keys.StateNameCacheKey",
        "countries,com.telriren.framework.locationfindermodule.api.caches.keys.CountryCacheKey",
        "zones,com.telriren.framework.locationfindermodule.api.caches.keys.ZoneCacheKey",
        "categories,com.telriren.framework.locationfindermodule.api.caches.keys.CategoryCacheKey",
        "domestic",
        "alternatecities",
        "alternatecitiesbydistance",
        "markets,com.telriren.framework.cache.impl.loaders.MethodNameAndParametersCacheKey",
        "latlongcity"})
public interface LocationModuleAPI {
    @Cacheable(name = "locationcodes", cloneType = Cacheable.CloneBehavior.none)
    List<LocationCode> getLocationCodes();

    // AirportCacheKey turns a Location into the one-element parameter array [code], the same shape
    // as a getAirport call, so an airport from the allairports group can be keyed like a lookup of
    // its own code.
    @Cacheable(name = "airports", useGroupLoad = "allairports", cloneType = Cacheable.CloneBehavior.none)
    AirportLocation getAirport(String airportCode);

    // Names the allairports group that getAirport points to, and marks it as a full load.
    @Cacheable(name = "airports", groupLoadName = "allairports", groupLoadIsFullLoad = true, cloneType = Cacheable.CloneBehavior.none)
    List<AirportLocation> getAirports();

    // Shares the cities cache and the single String argument with getCity, but CitiesCacheKey
    // compares methods first, so getCity("X") and this call with "X" keep separate entries.
    @Cacheable(name = "cities", useGroupLoad = "allcities", cloneType = Cacheable.CloneBehavior.none)
    CityLocation getCityByExactCityCodeOrAirportCode(String airportCode);

    @Cacheable(name = "cities", useGroupLoad = "allcities", cloneType = Cacheable.CloneBehavior.none)
    CityLocation getCity(String cityCode);

    // Takes no arguments, so under CitiesCacheKey its entry matches on the method alone.
    @Cacheable(name = "cities", useGroupLoad = "allcities", cloneType = Cacheable.CloneBehavior.none)
    List<CityLocation> getCities();

    @Cacheable(name = "cities", useGroupLoad = "allcities", cloneType = Cacheable.CloneBehavior.none)
    List<CityLocation> getCitiesStartingWith(char c);

    // The allcities group is named here rather than on getCities; every other cities method points
    // to it.
    @Cacheable(name = "cities", groupLoadName = "allcities", groupLoadIsFullLoad = true, cloneType = Cacheable.CloneBehavior.none)
    Map<String, CityLocation> getCitiesMap();

    @Cacheable(name = "cities", useGroupLoad = "allcities", cloneType = Cacheable.CloneBehavior.none)
    List<CityLocation> getCitiesByCountry(String countryCode);

    @Cacheable(name = "cities", useGroupLoad = "allcities", cloneType = Cacheable.CloneBehavior.none)
    Set<String> getCityCodesByCountry(String countryCode);

    @Cacheable(name = "cities", useGroupLoad = "allcities", cloneType = Cacheable.CloneBehavior.none)
    List<CityLocation> getCitiesByCategory(int categoryId);

    @Cacheable(name = "cities", useGroupLoad = "allcities", cloneType = Cacheable.CloneBehavior.none)
    Set<String> getCityCodesByCategory(int categoryId);

    @Cacheable(name = "countries", useGroupLoad = "allcountries", cloneType = Cacheable.CloneBehavior.none)
    Country getCountry(String countryCode);

    // Of all the methods that name a group, only this one sets groupLoadIsFullLoad to false.
    @Cacheable(name = "countries", groupLoadName = "allcountries", groupLoadIsFullLoad = false, cloneType = Cacheable.CloneBehavior.none)
    List<Country> getCountries();

    @Cacheable(name = "countries", useGroupLoad = "allcountries", cloneType = Cacheable.CloneBehavior.none)
    List<Country> getCountriesByZone(String zoneName);

    @Cacheable(name = "countries", useGroupLoad = "allcountries", cloneType = Cacheable.CloneBehavior.none)
    Set<String> getCountryCodesByZone(String zoneName);

    @Cacheable(name = "countries", useGroupLoad = "allcountries", cloneType = Cacheable.CloneBehavior.none)
    Set<String> getCountryCodesByZone(int zoneId);

    @Cacheable(name = "zones", useGroupLoad = "allzones", cloneType = Cacheable.CloneBehavior.none)
    Zone getZone(int zoneId);

    // ZoneCacheKey builds keys from a zone's id, which matches getZone(int) rather than this
    // name-based overload.
    @Cacheable(name = "zones", useGroupLoad = "allzones", cloneType = Cacheable.CloneBehavior.none)
    Zone getZone(String zoneName);

    @Cacheable(name = "zones", groupLoadName = "allzones", groupLoadIsFullLoad = true, cloneType = Cacheable.CloneBehavior.none)
    List<Zone> getZones();

    @Cacheable(name = "categories", useGroupLoad = "allcategories", cloneType = Cacheable.CloneBehavior.none)
    Category getCategory(int categoryId);

    @Cacheable(name = "categories", useGroupLoad = "allcategories", cloneType = Cacheable.CloneBehavior.none)
    Category getCategory(String categoryName);

    @Cacheable(name = "categories", groupLoadName = "allcategories", groupLoadIsFullLoad = true, cloneType = Cacheable.CloneBehavior.none)
    List<Category> getCategories();

    @Cacheable(name = "categories", useGroupLoad = "allcategories", cloneType = Cacheable.CloneBehavior.none)
    Map<Integer, Category> getCategoriesMap();

    // Per-city category lookups use a second group, category, named by getCategoriesPerCity,
    // inside the same categories cache as the allcategories group.
    @Cacheable(name = "categories", useGroupLoad = "category", cloneType = Cacheable.CloneBehavior.none)
    List<Category> getCategories(String cityCode);

    @Cacheable(name = "categories", useGroupLoad = "category", cloneType = Cacheable.CloneBehavior.none)
    Set<Integer> getCategoryIds(String cityCode);

    @Cacheable(name = "categories", groupLoadName = "category", groupLoadIsFullLoad = true, cloneType = Cacheable.CloneBehavior.none)
    Map<String, List<Category>> getCategoriesPerCity();

    // Takes no arguments, yet it points to the category group instead of naming it.
    @Cacheable(name = "categories", useGroupLoad = "category", cloneType = Cacheable.CloneBehavior.none)
    Map<String, Set<Integer>> getCategoryIdsPerCity();

    // AirportNameCacheKey wraps the loaded object itself as the single parameter, matching this
    // one-argument shape.
    @Cacheable(name = "airportnames", useGroupLoad = "allnames", cloneType = Cacheable.CloneBehavior.none)
    String getAirportName(String code);

    @Cacheable(name = "airportnames", groupLoadName = "allnames", groupLoadIsFullLoad = true, cloneType = Cacheable.CloneBehavior.none)
    Map<String, String> getAirportNames();

    // Takes two strings, while StateNameCacheKey builds a one-element array, so keys rebuilt from
    // a loaded item match the one-argument getStateNames(String) shape.
    @Cacheable(name = "statenames", useGroupLoad = "allstatenames", cloneType = Cacheable.CloneBehavior.none)
    String getStateName(String countryCode, String regionCode);

    @Cacheable(name = "statenames", useGroupLoad = "allstatenames", cloneType = Cacheable.CloneBehavior.none)
    Map<String, String> getStateNames(String countryCode);

    @Cacheable(name = "statenames", groupLoadName = "allstatenames", groupLoadIsFullLoad = true, cloneType = Cacheable.CloneBehavior.none)
    Map<String, Map<String, String>> getStateNames();

    // The two getAlternateCities overloads are kept in separate caches, alternatecities and
    // alternatecitiesbydistance, with no key class and no group.
    @Cacheable(name = "alternatecities", cloneType = Cacheable.CloneBehavior.none)
    Set<String> getAlternateCities(String destination);

    @Cacheable(name = "alternatecitiesbydistance", cloneType = Cacheable.CloneBehavior.none)
    Set<String> getAlternateCities(String destination, int milesOfDistance);

    // All three markets lookups take the same origin and destination pair, so entries for one pair
    // are told apart only by which method was called.
    @Cacheable(name = "markets", useGroupLoad = "allmarketdata", cloneType = Cacheable.CloneBehavior.none)
    Long getMarketId(String leg1Origin, String lastLegDestination);

    @Cacheable(name = "markets", useGroupLoad = "allmarketdata", cloneType = Cacheable.CloneBehavior.none)
    Integer getDistanceInMiles(String leg1Origin, String lastLegDestination);

    @Cacheable(name = "markets", useGroupLoad = "allmarketdata", cloneType = Cacheable.CloneBehavior.none)
    MarketData getMarketData(String leg1Origin, String lastLegDestination);

    @Cacheable(name = "markets", groupLoadName = "allmarketdata", groupLoadIsFullLoad = true, cloneType = Cacheable.CloneBehavior.none)
    List<MarketData> getMarketData();

    // Sets groupLoadIsFullLoad without naming or using any group.
    @Cacheable(name = "latlongcity", groupLoadIsFullLoad = false, cloneType = Cacheable.CloneBehavior.none)
    String getClosestCityCode(double latitude, double longitude);

    // isDomestic, isDomesticMarket and isAllMarket share the domestic cache with no key class; the
    // last two take the same two strings.
    @Cacheable(name = "domestic", cloneType = Cacheable.CloneBehavior.none)
    boolean isDomestic(String origin);

    @Cacheable(name = "domestic", cloneType = Cacheable.CloneBehavior.none)
    boolean isDomesticMarket(String leg1Origin, String lastLegDestination);

    @Cacheable(name = "domestic", cloneType = Cacheable.CloneBehavior.none)
    boolean isAllMarket(String leg1Origin, String lastLegDestination);
}
