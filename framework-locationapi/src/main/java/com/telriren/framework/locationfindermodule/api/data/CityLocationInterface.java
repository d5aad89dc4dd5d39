/*
 * Read-only accessors that both CityLocation and CityAndAirportLocation implement, so callers can
 * treat either alike; it extends Serializable.
 */
package com.telriren.framework.locationfindermodule.api.data;

import java.io.Serializable;

/**
 * Interface for city location.
 */
public interface CityLocationInterface extends Serializable {

    String getCityLocationName();

    String getState();

    String getCountryCode();

    String getCountryName();

    String getCode();

    String getName();

    double getLatitude();

    double getLongitude();

    int getRank();
}
