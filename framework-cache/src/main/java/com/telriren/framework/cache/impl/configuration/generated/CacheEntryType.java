package com.telriren.framework.cache.impl.configuration.generated;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CacheEntryType.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="CacheEntryType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="key_value"/>
 *     &lt;enumeration value="expire_only"/>
 *     &lt;enumeration value="usage_only"/>
 *     &lt;enumeration value="no_update"/>
 *     &lt;enumeration value="full_statistics"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "CacheEntryType")
@XmlEnum
public enum CacheEntryType {

    @XmlEnumValue("key_value")
    KEY_VALUE("key_value"),
    @XmlEnumValue("expire_only")
    EXPIRE_ONLY("expire_only"),
    @XmlEnumValue("usage_only")
    USAGE_ONLY("usage_only"),
    @XmlEnumValue("no_update")
    NO_UPDATE("no_update"),
    @XmlEnumValue("full_statistics")
    FULL_STATISTICS("full_statistics");
    /**
     * The XML spelling; it differs from name(), so use value() when writing configuration text.
     */
    private final String value;

    CacheEntryType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Exact, case-sensitive match on the XML spelling, so "no_update" matches but "NO_UPDATE" or
     * the constant name fails.
     */
    public static CacheEntryType fromValue(String v) {
        for (CacheEntryType c: CacheEntryType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // Thrown for any unknown string, including null, in which case the message is null.
        throw new IllegalArgumentException(v);
    }

}
