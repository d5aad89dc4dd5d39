/*
 * Request-scoped holder that IndexAction fills and the view reads, pairing the city code as
 * entered with the location found for it.
 */
package com.weldaria.website.jb7.pagebeans;

import com.telriren.framework.locationfindermodule.api.data.CityLocation;

import java.io.Serializable;

/**
 * Java serialization of this bean works only if the CityLocation value is itself serializable;
 * otherwise NotSerializableException is thrown.
 */
public class IndexPageBean implements Serializable {
    private CityLocation _cityLocation;

    public CityLocation getCityLocation() {
        return _cityLocation;
    }

    public void setCityLocation(CityLocation cityLocation) {
        _cityLocation = cityLocation;
    }

    private String _cityCode;

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("IndexPageBean");
        sb.append("{_cityLocation=").append(_cityLocation);
        // For a code "12" with no location set, the result is IndexPageBean{_cityLocation=null,
        // _cityCode='12'}.
        sb.append(", _cityCode='").append(_cityCode).append('\'');
        sb.append('}');
        return sb.toString();
    }

    public String getCityCode() {
        return _cityCode;
    }

    public void setCityCode(String cityCode) {
        _cityCode = cityCode;
    }
}
