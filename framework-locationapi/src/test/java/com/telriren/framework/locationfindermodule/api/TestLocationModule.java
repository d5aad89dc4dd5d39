/*
 * Serves a fixed set of four cities, three airports, three countries, two zones, two categories,
 * state names for two countries and two markets from memory, all filled once by the constructor
 * through city(). Lookups read these maps and lists; whole-collection getters such as getCities
 * return fresh copies, while getCategories(String) and getStateNames(String) hand out the stored
 * objects. Most lookups append their name to the static CALLS list, which every instance shares
 * and which is never cleared here. Wrappers such as getCityCodesByCountry or getAirportName record
 * only the name of the method they delegate to. initialize and shutdown do nothing, so no call
 * order is needed.
 */
package com.telriren.framework.locationfindermodule.api;

import com.telriren.framework.locationfindermodule.api.data.AirportLocation;
import com.telriren.framework.locationfindermodule.api.data.Category;
import com.telriren.framework.locationfindermodule.api.data.CityLocation;
import com.telriren.framework.locationfindermodule.api.data.Country;
import com.telriren.framework.locationfindermodule.api.data.LocationCode;
import com.telriren.framework.locationfindermodule.api.data.MarketData;
import com.telriren.framework.locationfindermodule.api.data.Zone;
import com.telriren.framework.module.ModuleLifecycle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The deployer's location module of the tests: cities, airports, countries, zones, categories,
 * state names and markets held in memory, lists in name order. Each call is recorded in CALLS.
 */
public class TestLocationModule implements LocationModuleAPI, CachingProxyLocationTest.Copies,
        CachingProxyLocationTest.CallsMXBean, ModuleLifecycle {

    /**
     * Static and synchronized, so every instance and thread appends to one list; getCalls hands
     * out this live list, so readers also see later calls.
     */
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

    /**
     * City code to city, in insertion order BOS, LYS, NYC, PAR, which is also the order of the
     * names; getCities and every per-city scan follow it.
     */
    private final Map<String, CityLocation> _cities = new LinkedHashMap<String, CityLocation>();
    /**
     * Airport code to airport, in order BOS, JFK, CDG; Lyon adds none.
     */
    private final Map<String, AirportLocation> _airports = new LinkedHashMap<String, AirportLocation>();
    /**
     * Both city codes and airport codes lead to the city, giving six keys (BOS, LYS, NYC, JFK,
     * PAR, CDG), since Boston's airport shares its city code.
     */
    private final Map<String, CityLocation> _citiesMap = new HashMap<String, CityLocation>();
    /**
     * The third argument is the zone id, used as a 1-based index into _zones, so US falls in
     * Americas and FR and GB fall in Europe.
     */
    private final List<Country> _countries = Arrays.asList(new Country("US", "United States", 1),
            new Country("FR", "France", 2), new Country("GB", "United Kingdom", 2));
    /**
     * Ids 1 and 2 sit at indexes 0 and 1; getZone(int) and the zone filters depend on id - 1 being
     * the index.
     */
    private final List<Zone> _zones = Arrays.asList(zone(1, "Americas"), zone(2, "Europe"));
    /**
     * As with zones, category id - 1 is the list index: 1 is culture, 2 is food.
     */
    private final List<Category> _categories = Arrays.asList(new Category(1, "culture"), new Category(2, "food"));
    /**
     * Every city gets an entry, an empty list when it has no categories, so per-city category
     * scans find a list for each city in _cities.
     */
    private final Map<String, List<Category>> _categoriesPerCity = new HashMap<String, List<Category>>();
    /**
     * Country code to region code to state name.
     */
    private final Map<String, Map<String, String>> _stateNames = new HashMap<String, Map<String, String>>();
    /**
     * Origin city code, destination city code and distance; getMarketData matches them in this
     * direction only.
     */
    private final List<MarketData> _markets = Arrays.asList(new MarketData(1, "BOS", "PAR", 3430),
            new MarketData(2, "NYC", "LYS", 3640));

    public TestLocationModule() {
        // The order of these calls fixes the iteration order of _cities and _airports. Boston gets
        // no categories.
        city("BOS", "Boston", "MA", "US", 42.4, -71.0, "BOS", "Logan");
        // Lyon has no airport, so it appears in _citiesMap only under its city code.
        city("LYS", "Lyon", "-", "FR", 45.8, 4.8, null, null, _categories.get(1));
        city("NYC", "New York", "NY", "US", 40.7, -74.0, "JFK", "Kennedy", _categories.get(0));
        city("PAR", "Paris", "-", "FR", 48.9, 2.4, "CDG", "De Gaulle", _categories.get(0), _categories.get(1));
        _stateNames.put("US", new HashMap<String, String>());
        _stateNames.get("US").put("MA", "Massachusetts");
        _stateNames.get("US").put("NY", "New York");
        // The FR map holds one region that no city uses, since the French cities carry "-" as
        // their state.
        _stateNames.put("FR", new HashMap<String, String>(Collections.singletonMap("IDF", "Ile-de-France")));
    }

    /**
     * Registers one city in _cities, _citiesMap and _categoriesPerCity, and also the airport when
     * an airport code is given; the varargs become a fixed-size list, empty when none are passed.
     */
    private void city(String code, String name, String state, String country, double latitude, double longitude,
                      String airportCode, String airportName, Category... categories) {
        CityLocation city = new CityLocation(code);
        city.setName(name);
        city.setState(state);
        city.setCountryCode(country);
        city.setLatitude(latitude);
        city.setLongitude(longitude);
        _cities.put(code, city);
        _citiesMap.put(code, city);
        _categoriesPerCity.put(code, Arrays.asList(categories));
        if (airportCode != null) {
            AirportLocation airport = new AirportLocation(airportCode);
            airport.setName(airportName);
            _airports.put(airportCode, airport);
            // The airport code leads to its city too; for BOS this replaces the entry just written
            // with the same city.
            _citiesMap.put(airportCode, city);
        }
    }

    private static Zone zone(int id, String name) {
        Zone zone = new Zone();
        zone.setZoneId(id);
        zone.setZoneName(name);
        return zone;
    }

    private static void call(String name) {
        CALLS.add(name);
    }

    /**
     * Returns the shared list itself rather than a copy.
     */
    public List<String> getCalls() {
        return CALLS;
    }

    public void initialize(String configurationStringOrFilename) {
    }

    public void shutdown() {
    }

    /**
     * Same result as getDeepCityCodes; only the recorded call name differs.
     */
    public Map<String, ArrayList<String>> getShallowCityCodes() {
        call("getShallowCityCodes");
        return cityCodes();
    }

    public Map<String, ArrayList<String>> getDeepCityCodes() {
        call("getDeepCityCodes");
        return cityCodes();
    }

    /**
     * Unknown codes raise UnknownCityException instead of returning null; this lookup is not
     * recorded in CALLS.
     */
    public String getCityName(String cityCode) throws CachingProxyLocationTest.UnknownCityException {
        if (!_cities.containsKey(cityCode)) {
            throw new CachingProxyLocationTest.UnknownCityException(cityCode);
        }
        return _cities.get(cityCode).getName();
    }

    /**
     * Groups city codes under their country code in _cities order, giving {US=[BOS, NYC], FR=[LYS,
     * PAR]}; a new map is built on each call.
     */
    private HashMap<String, ArrayList<String>> cityCodes() {
        HashMap<String, ArrayList<String>> codes = new HashMap<String, ArrayList<String>>();
        for (CityLocation city : _cities.values()) {
            codes.computeIfAbsent(city.getCountryCode(), country -> new ArrayList<String>()).add(city.getCode());
        }
        return codes;
    }

    public List<LocationCode> getLocationCodes() {
        call("getLocationCodes");
        List<LocationCode> codes = new ArrayList<LocationCode>();
        // Walks all six _citiesMap keys in HashMap order and flags each as city and/or airport:
        // BOS true/true, JFK false/true, LYS true/false.
        for (String code : _citiesMap.keySet()) {
            codes.add(new LocationCode(code, _cities.containsKey(code), _airports.containsKey(code)));
        }
        return codes;
    }

    public AirportLocation getAirport(String airportCode) {
        call("getAirport");
        return _airports.get(airportCode);
    }

    public List<AirportLocation> getAirports() {
        call("getAirports");
        return new ArrayList<AirportLocation>(_airports.values());
    }

    public CityLocation getCityByExactCityCodeOrAirportCode(String airportCode) {
        call("getCityByExactCityCodeOrAirportCode");
        // Accepts either kind of code, so CDG and PAR both give Paris.
        return _citiesMap.get(airportCode);
    }

    public CityLocation getCity(String cityCode) {
        call("getCity");
        return _cities.get(cityCode);
    }

    public List<CityLocation> getCities() {
        call("getCities");
        return new ArrayList<CityLocation>(_cities.values());
    }

    public List<CityLocation> getCitiesStartingWith(char c) {
        call("getCitiesStartingWith");
        List<CityLocation> cities = new ArrayList<CityLocation>();
        for (CityLocation city : _cities.values()) {
            // Only the name's first letter is upper-cased, so a lower-case c never matches; 'N'
            // gives New York.
            if (Character.toUpperCase(city.getName().charAt(0)) == c) {
                cities.add(city);
            }
        }
        return cities;
    }

    public Map<String, CityLocation> getCitiesMap() {
        call("getCitiesMap");
        // A copy, so callers can't change the lookup map; the cities in it are shared.
        return new HashMap<String, CityLocation>(_citiesMap);
    }

    public List<CityLocation> getCitiesByCountry(String countryCode) {
        call("getCitiesByCountry");
        List<CityLocation> cities = new ArrayList<CityLocation>();
        for (CityLocation city : _cities.values()) {
            if (city.getCountryCode().equals(countryCode)) {
                cities.add(city);
            }
        }
        return cities;
    }

    public Set<String> getCityCodesByCountry(String countryCode) {
        Set<String> codes = new HashSet<String>();
        // Delegates, so CALLS shows getCitiesByCountry rather than this method.
        for (CityLocation city : getCitiesByCountry(countryCode)) {
            codes.add(city.getCode());
        }
        return codes;
    }

    public List<CityLocation> getCitiesByCategory(int categoryId) {
        call("getCitiesByCategory");
        List<CityLocation> cities = new ArrayList<CityLocation>();
        for (CityLocation city : _cities.values()) {
            // Probes each city's list with a Category holding only the id and a null name. Id 1
            // gives NYC and PAR, and id 2 gives LYS and PAR.
            if (_categoriesPerCity.get(city.getCode()).contains(new Category(categoryId, null))) {
                cities.add(city);
            }
        }
        return cities;
    }

    public Set<String> getCityCodesByCategory(int categoryId) {
        Set<String> codes = new HashSet<String>();
        for (CityLocation city : getCitiesByCategory(categoryId)) {
            codes.add(city.getCode());
        }
        return codes;
    }

    public Country getCountry(String countryCode) {
        call("getCountry");
        // indexOf looks for an element equal to a probe with only the code set; when none is found
        // it returns -1, and get then throws IndexOutOfBoundsException.
        return _countries.get(_countries.indexOf(new Country(countryCode, null, 0)));
    }

    public List<Country> getCountries() {
        call("getCountries");
        return new ArrayList<Country>(_countries);
    }

    /**
     * The zone is named by its zone name, as the countries loader keys it.
     */
    public List<Country> getCountriesByZone(String zoneName) {
        call("getCountriesByZone");
        List<Country> countries = new ArrayList<Country>();
        for (Country country : _countries) {
            // Zone id 2 maps to index 1, "Europe", so that name yields FR and GB.
            if (_zones.get(country.getZoneId() - 1).getZoneName().equals(zoneName)) {
                countries.add(country);
            }
        }
        return countries;
    }

    public Set<String> getCountryCodesByZone(String zoneName) {
        Set<String> codes = new HashSet<String>();
        for (Country country : getCountriesByZone(zoneName)) {
            codes.add(country.getCountryCode());
        }
        return codes;
    }

    public Set<String> getCountryCodesByZone(int zoneId) {
        // Resolves the id to a name and filters by that name, so 1 gives {US}; an id outside 1..2
        // throws from the list.
        return getCountryCodesByZone(_zones.get(zoneId - 1).getZoneName());
    }

    public Zone getZone(int zoneId) {
        call("getZone");
        return _zones.get(zoneId - 1);
    }

    /**
     * The zone is named by its zone name, as the zones loader keys it.
     */
    public Zone getZone(String zoneName) {
        call("getZone");
        // Only the first zone's name is compared: "Americas" gives index 0, and every other name
        // gives index 1, Europe.
        return _zones.get(_zones.get(0).getZoneName().equals(zoneName) ? 0 : 1);
    }

    public List<Zone> getZones() {
        call("getZones");
        return new ArrayList<Zone>(_zones);
    }

    public Category getCategory(int categoryId) {
        call("getCategory");
        return _categories.get(categoryId - 1);
    }

    public Category getCategory(String categoryName) {
        call("getCategory");
        // Same two-way choice as getZone(String): "culture" gives index 0, and any other name
        // gives food.
        return _categories.get(_categories.get(0).getName().equals(categoryName) ? 0 : 1);
    }

    public List<Category> getCategories() {
        call("getCategories");
        return new ArrayList<Category>(_categories);
    }

    public Map<Integer, Category> getCategoriesMap() {
        call("getCategoriesMap");
        Map<Integer, Category> map = new HashMap<Integer, Category>();
        for (Category category : _categories) {
            map.put(category.getId(), category);
        }
        return map;
    }

    public List<Category> getCategories(String cityCode) {
        call("getCategories(city)");
        // Hands out the stored fixed-size list; an unknown city code gives null.
        return _categoriesPerCity.get(cityCode);
    }

    public Set<Integer> getCategoryIds(String cityCode) {
        call("getCategoryIds");
        Set<Integer> ids = new HashSet<Integer>();
        // An unknown city code has no list, so this loop throws NullPointerException.
        for (Category category : _categoriesPerCity.get(cityCode)) {
            ids.add(category.getId());
        }
        return ids;
    }

    public Map<String, List<Category>> getCategoriesPerCity() {
        call("getCategoriesPerCity");
        return new HashMap<String, List<Category>>(_categoriesPerCity);
    }

    public Map<String, Set<Integer>> getCategoryIdsPerCity() {
        Map<String, Set<Integer>> map = new HashMap<String, Set<Integer>>();
        // Records getCategoryIds once per city, four times, and never its own name.
        for (String cityCode : _categoriesPerCity.keySet()) {
            map.put(cityCode, getCategoryIds(cityCode));
        }
        return map;
    }

    public String getAirportName(String code) {
        // Builds the whole name map each time, so each lookup records getAirportNames.
        return getAirportNames().get(code);
    }

    public Map<String, String> getAirportNames() {
        call("getAirportNames");
        Map<String, String> names = new HashMap<String, String>();
        for (AirportLocation airport : _airports.values()) {
            names.put(airport.getCode(), airport.getName());
        }
        return names;
    }

    public String getStateName(String countryCode, String regionCode) {
        call("getStateName");
        // Null both for an unknown country and for an unknown region of a known country.
        return _stateNames.containsKey(countryCode) ? _stateNames.get(countryCode).get(regionCode) : null;
    }

    public Map<String, String> getStateNames(String countryCode) {
        call("getStateNames(country)");
        // The stored inner map, not a copy.
        return _stateNames.get(countryCode);
    }

    public Map<String, Map<String, String>> getStateNames() {
        call("getStateNames");
        // Only the outer map is copied; the inner region maps are shared.
        return new HashMap<String, Map<String, String>>(_stateNames);
    }

    public Set<String> getAlternateCities(String destination) {
        // Defaults the radius to 500 miles.
        return getAlternateCities(destination, 500);
    }

    /**
     * Cities of the destination's country within the distance, at about 69 miles a degree.
     */
    public Set<String> getAlternateCities(String destination, int milesOfDistance) {
        call("getAlternateCities");
        Set<String> codes = new HashSet<String>();
        // An unknown destination leaves from null, and the call then fails on getCountryCode.
        CityLocation from = _cities.get(destination);
        for (CityLocation city : getCitiesByCountry(from.getCountryCode())) {
            // Distance is the straight-line degree difference times 69. BOS to NYC is hypot(1.7,
            // 3.0) = 3.45 degrees, about 238 miles, so NYC is in. The destination itself is
            // skipped by identity, since getCitiesByCountry returns the same objects.
            if (city != from && Math.hypot(city.getLatitude() - from.getLatitude(),
                                           city.getLongitude() - from.getLongitude()) * 69 <= milesOfDistance) {
                codes.add(city.getCode());
            }
        }
        return codes;
    }

    public Long getMarketId(String leg1Origin, String lastLegDestination) {
        MarketData market = getMarketData(leg1Origin, lastLegDestination);
        // Null when no market matches, rather than a default id.
        return market != null ? market.getMarketId() : null;
    }

    public Integer getDistanceInMiles(String leg1Origin, String lastLegDestination) {
        MarketData market = getMarketData(leg1Origin, lastLegDestination);
        return market != null ? market.getDistanceInMiles() : null;
    }

    public MarketData getMarketData(String leg1Origin, String lastLegDestination) {
        call("getMarketData(market)");
        for (MarketData market : _markets) {
            // Direction matters: BOS to PAR finds market 1, while PAR to BOS finds nothing.
            if (market.getOriginCityCode().equals(leg1Origin)
                && market.getDestinationCityCode().equals(lastLegDestination)) {
                return market;
            }
        }
        return null;
    }

    public List<MarketData> getMarketData() {
        call("getMarketData");
        return new ArrayList<MarketData>(_markets);
    }

    public String getClosestCityCode(double latitude, double longitude) {
        call("getClosestCityCode");
        CityLocation closest = null;
        for (CityLocation city : _cities.values()) {
            // Keeps the first city and replaces it only when another is strictly closer in plain
            // degree distance, so ties keep the earlier city. For (41, -73), BOS is hypot(1.4,
            // 2.0) = 2.44 away and NYC is hypot(0.3, 1.0) = 1.04 away, giving NYC.
            if (closest == null || Math.hypot(city.getLatitude() - latitude, city.getLongitude() - longitude)
                                   < Math.hypot(closest.getLatitude() - latitude, closest.getLongitude() - longitude)) {
                closest = city;
            }
        }
        return closest.getCode();
    }

    public boolean isDomestic(String origin) {
        call("isDomestic");
        // Looks up through _citiesMap, so JFK counts as domestic; an unknown code fails with
        // NullPointerException.
        return "US".equals(_citiesMap.get(origin).getCountryCode());
    }

    public boolean isDomesticMarket(String leg1Origin, String lastLegDestination) {
        // The second code is looked up only when the first is domestic.
        return isDomestic(leg1Origin) && isDomestic(lastLegDestination);
    }

    public boolean isAllMarket(String leg1Origin, String lastLegDestination) {
        // True only for a stored market in this exact direction, so NYC to LYS is true and LYS to
        // NYC is false.
        return getMarketData(leg1Origin, lastLegDestination) != null;
    }
}
