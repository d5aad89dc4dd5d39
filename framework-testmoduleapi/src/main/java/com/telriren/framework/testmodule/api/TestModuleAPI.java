package com.telriren.framework.testmodule.api;

import com.telriren.framework.locationfindermodule.api.data.CityLocation;

/**
 * Callers of getCity depend on CityLocation, a type from the location finder module's data
 * package.
 */
public interface TestModuleAPI {
    /**
     * Logs information about a city
     *
     * @param cityName city name
     */
    void logCityInfo(String cityName);

    /**
     * Looks up a city
     *
     * @param cityName city name
     * @return city location information
     */
    CityLocation getCity(String cityName);

    /**
     * @return date
     */
    String getDate();
}
