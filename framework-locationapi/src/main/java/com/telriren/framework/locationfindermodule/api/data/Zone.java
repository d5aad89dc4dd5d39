/*
 * Holds a zone's numeric id, name and URL as a mutable serializable bean whose equality and hash
 * depend on the id alone.
 */
package com.telriren.framework.locationfindermodule.api.data;

import java.io.Serializable;

/**
 * Simple zone data class.
 */
public class Zone implements Serializable {
    /* zone id info. */
    private int _zoneId;

    /* zone name. */
    private String _zoneName;

    /* zone URL. */
    private String _zoneURL;

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        // Comparing classes rather than using instanceof means a subclass never equals a plain
        // Zone, even with the same id.
        if ((obj == null) || (this.getClass() != obj.getClass())) {
            return false;
        }

        final Zone other = (Zone) obj;
        if (_zoneId != other._zoneId) {
            return false;
        }

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Matches equals by using only the id; changing the id while the zone is a hash key
        // strands it.
        return _zoneId;
    }

    public int getZoneId() {
        return _zoneId;
    }

    public void setZoneId(final int zoneId) {
        _zoneId = zoneId;
    }

    public String getZoneName() {
        return _zoneName;
    }

    public void setZoneName(final String zoneName) {
        _zoneName = zoneName;
    }

    public String getZoneURL() {
        return _zoneURL;
    }

    public void setZoneURL(final String zoneURL) {
        _zoneURL = zoneURL;
    }

    @Override
    public String toString() {
        // For id 5, name North and no URL this yields Zone{5/North/null}.
        final StringBuilder buf = new StringBuilder();
        buf.append(getClass().getSimpleName());
        buf.append('{').append(_zoneId);
        buf.append('/').append(_zoneName);
        buf.append('/').append(_zoneURL);
        buf.append('}');
        return buf.toString();
    }
}
