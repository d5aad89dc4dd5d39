/*
 * Categories of popular destinations: domestic, international, or within a zone.
 */
package com.telriren.framework.locationfindermodule.api.data;

public enum CityLocationCategory {
    popularDomesticDestination,
    popularInternationalDestination,
    popularZoneDestination
}
