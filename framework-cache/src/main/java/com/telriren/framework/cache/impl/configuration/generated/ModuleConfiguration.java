package com.telriren.framework.cache.impl.configuration.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="EvictionRequestManager"/>
 *         &lt;element ref="CacheListenerWorkManager" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "evictionRequestManager",
    "cacheListenerWorkManager"
})
@XmlRootElement(name = "ModuleConfiguration")
public class ModuleConfiguration {

    // ModuleConfiguration is a root element, so it can be unmarshalled as a document on its own.
    // This field is required by the schema, but unvalidated unmarshalling leaves it null if the
    // element is missing.
    @XmlElement(required = true)
    protected EvictionRequestManager evictionRequestManager;
    // Optional (minOccurs 0): null when absent, and no default object is created.
    protected CacheListenerWorkManager cacheListenerWorkManager;

    /**
     * Gets the value of the evictionRequestManager property.
     *
     * @return
     *     possible object is
     *     {@link EvictionRequestManager }
     *
     */
    public EvictionRequestManager getEvictionRequestManager() {
        // Check for null before reading numberOfThreads.
        return evictionRequestManager;
    }

    /**
     * Sets the value of the evictionRequestManager property.
     *
     * @param value
     *     allowed object is
     *     {@link EvictionRequestManager }
     *
     */
    public void setEvictionRequestManager(EvictionRequestManager value) {
        this.evictionRequestManager = value;
    }

    /**
     * Gets the value of the cacheListenerWorkManager property.
     *
     * @return
     *     possible object is
     *     {@link CacheListenerWorkManager }
     *
     */
    public CacheListenerWorkManager getCacheListenerWorkManager() {
        // Null whenever the document has no CacheListenerWorkManager element.
        return cacheListenerWorkManager;
    }

    /**
     * Sets the value of the cacheListenerWorkManager property.
     *
     * @param value
     *     allowed object is
     *     {@link CacheListenerWorkManager }
     *
     */
    public void setCacheListenerWorkManager(CacheListenerWorkManager value) {
        this.cacheListenerWorkManager = value;
    }

}
