package com.telriren.framework.cache.impl.configuration.generated;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CacheEvicter complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="CacheEvicter">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="cacheEntryType" type="CacheEntryType" default="no_update" minOccurs="0"/>
 *         &lt;element name="interval" type="{http://www.w3.org/2001/XMLSchema}long" default="10000" minOccurs="0"/>
 *         &lt;element name="polling" type="{http://www.w3.org/2001/XMLSchema}long" default="2000" minOccurs="0"/>
 *         &lt;element ref="Property" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="className" type="{http://www.w3.org/2001/XMLSchema}string" default="com.telriren.framework.cache.impl.evictionstrategies.LRUEvictionStrategy" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CacheEvicter", propOrder = {
    "cacheEntryType",
    "interval",
    "polling",
    "property"
})
public class CacheEvicter {

    // The no_update default is not applied when the element is absent; the field is then null.
    @XmlElement(defaultValue = "no_update")
    protected CacheEntryType cacheEntryType;
    // Interval and polling are plain Longs with no unit in their names; their defaults of 10000
    // and 2000 follow the same absent-means-null rule.
    @XmlElement(defaultValue = "10000")
    protected Long interval;
    @XmlElement(defaultValue = "2000")
    protected Long polling;
    // Holds Property entries in document order.
    protected List<Property> property;
    // An attribute, so it is not in propOrder; the getter substitutes LRUEvictionStrategy when it
    // is missing.
    @XmlAttribute(name = "className")
    protected String className;

    /**
     * Gets the value of the cacheEntryType property.
     *
     * @return
     *     possible object is
     *     {@link CacheEntryType }
     *
     */
    public CacheEntryType getCacheEntryType() {
        // May be null; switching on a null enum throws NullPointerException.
        return cacheEntryType;
    }

    /**
     * Sets the value of the cacheEntryType property.
     *
     * @param value
     *     allowed object is
     *     {@link CacheEntryType }
     *
     */
    public void setCacheEntryType(CacheEntryType value) {
        this.cacheEntryType = value;
    }

    /**
     * Gets the value of the interval property.
     *
     * @return
     *     possible object is
     *     {@link Long }
     *
     */
    public Long getInterval() {
        return interval;
    }

    /**
     * Sets the value of the interval property.
     *
     * @param value
     *     allowed object is
     *     {@link Long }
     *
     */
    public void setInterval(Long value) {
        // No range check: zero or negative values are stored as given.
        this.interval = value;
    }

    /**
     * Gets the value of the polling property.
     *
     * @return
     *     possible object is
     *     {@link Long }
     *
     */
    public Long getPolling() {
        return polling;
    }

    /**
     * Sets the value of the polling property.
     *
     * @param value
     *     allowed object is
     *     {@link Long }
     *
     */
    public void setPolling(Long value) {
        this.polling = value;
    }

    /**
     * Gets the value of the property property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the property property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getProperty().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Property }
     *
     *
     */
    public List<Property> getProperty() {
        // Created lazily so callers always get a list; an evicter without Property elements reads
        // as empty.
        if (property == null) {
            property = new ArrayList<>();
        }
        return this.property;
    }

    /**
     * Gets the value of the className property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getClassName() {
        // The default is applied on read only. The field stays null, so marshalling leaves the
        // attribute out.
        if (className == null) {
            return "com.telriren.framework.cache.impl.evictionstrategies.LRUEvictionStrategy";
        } else {
            return className;
        }
    }

    /**
     * Sets the value of the className property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setClassName(String value) {
        // Null here brings back the LRUEvictionStrategy default on read.
        this.className = value;
    }

}
