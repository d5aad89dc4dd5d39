/*
 * Mutable contract for a geographic place: code, name, latitude, longitude and rank, each with a
 * setter; CityLocation implements it.
 */
package com.telriren.framework.locationfindermodule.api.data;

import java.io.Serializable;

/**
 * Interface for geographic locations.
 */
public interface Location extends Serializable {

    String getCode();

    void setCode(String code);

    String getName();

    void setName(String name);

    double getLatitude();

    void setLatitude(double latitude);

    double getLongitude();

    void setLongitude(double longitude);

    int getRank();

    void setRank(int rank);
}
