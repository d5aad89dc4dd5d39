package com.telriren.framework.moduleproxy.configuration.proxy.generated.caching;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * The configuration file holder for the caching of each invoked method.
 *
 *          each RemoteConfigurationFile holds the configuration for one cache (for one method)
 *        Holds the full path for the cache configuration file.
 *        Directory must be a valid app server directory, any jboss directory (like deploy) does not have a separate "tmp" directory
 *              under it, it is a test directory
 *              /*\/jboss/aaa, is valid
 *              /*\/deploy is invalid
 *         Holds the name of the cache for the method.
 * 
 * <p class="MsoNormal">Java class for CacheConfigurationFile complex type.</p>
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.</p>
 * 
 * <pre>
 * &lt;complexType name="CacheConfigurationFile"&gt;
 *   &lt;simpleContent&gt;
 *     &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema&gt;string"&gt;
 *       &lt;attribute name="cacheName" use="required" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *     &lt;/extension&gt;
 *   &lt;/simpleContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CacheConfigurationFile", propOrder = {
    "value"
})
public class CacheConfigurationFile {

    // The element's text content binds here, and per the class comment it is the full path of the
    // cache configuration file. This class does no check of the path itself; any text in the
    // element is kept.
    @XmlValue
    protected String value;
    // Required by the schema, but the setter accepts null. Only schema validation during
    // unmarshalling enforces it, and only when validation is enabled.
    @XmlAttribute(name = "cacheName", required = true)
    protected String cacheName;

    /**
     * Gets the value of the value property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Gets the value of the cacheName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCacheName() {
        return cacheName;
    }

    /**
     * Sets the value of the cacheName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCacheName(String value) {
        this.cacheName = value;
    }

}
