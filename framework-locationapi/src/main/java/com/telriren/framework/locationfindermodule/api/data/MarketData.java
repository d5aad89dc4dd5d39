package com.telriren.framework.locationfindermodule.api.data;

import java.io.Serializable;

/**
 * Models basic data about a Market - a combination of an Origin and a Destination. The Origin and Destination
 * are given as city codes.
 */
public class MarketData implements Serializable {

    /**
     * There is no equals or hashCode, so instances compare by identity even when their fields
     * match.
     */
    private String _originCityCode;
    private String _destinationCityCode;
    /**
     * The ID is a long, while the distance is an int number of miles.
     */
    private long _marketId;
    private int _distanceInMiles;

    /**
     * Leaves both codes null and the ID and distance at 0.
     */
    public MarketData() {
    }

    public MarketData(long marketId, String originCityCode, String destinationCityCode,
                      int distanceInMiles) {
        _marketId = marketId;
        _originCityCode = originCityCode;
        _destinationCityCode = destinationCityCode;
        _distanceInMiles = distanceInMiles;
    }

    /**
     * @return the City Code for the origin of this Market.
     */
    public String getOriginCityCode() {
        return _originCityCode;
    }

    public void setOriginCityCode(String originCityCode) {
        this._originCityCode = originCityCode;
    }

    /**
     * @return the City Code for the destination of this Market.
     */
    public String getDestinationCityCode() {
        return _destinationCityCode;
    }

    public void setDestinationCityCode(String destinationCityCode) {
        this._destinationCityCode = destinationCityCode;
    }

    /**
     * @return the ID of this Market.
     */
    public long getMarketId() {
        return _marketId;
    }

    public void setMarketId(long marketId) {
        this._marketId = marketId;
    }

    /**
     * @return the distance in miles between the origin and the destination of this market
     */
    public int getDistanceInMiles() {
        return _distanceInMiles;
    }

    public void setDistanceInMiles(int distanceInMiles) {
        this._distanceInMiles = distanceInMiles;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(getClass().getSimpleName());
        // For example, MarketData{_originCityCode='BOS', _destinationCityCode='LAX', _marketId=42,
        // _distanceInMiles=2611}.
        sb.append("{_originCityCode='").append(_originCityCode).append('\'');
        sb.append(", _destinationCityCode='").append(_destinationCityCode).append('\'');
        sb.append(", _marketId=").append(_marketId);
        sb.append(", _distanceInMiles=").append(_distanceInMiles);
        sb.append('}');
        return sb.toString();
    }
}
