package com.telriren.framework.cache.impl.configuration.generated;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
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
 *         &lt;element name="maximumLoadWaitInMilliseconds" type="{http://www.w3.org/2001/XMLSchema}long" default="60000" minOccurs="0"/>
 *         &lt;element name="maximumClearWaitInMilliseconds" type="{http://www.w3.org/2001/XMLSchema}long" default="60000" minOccurs="0"/>
 *         &lt;element name="timeToLiveInSeconds" type="{http://www.w3.org/2001/XMLSchema}long" default="3600" minOccurs="0"/>
 *         &lt;element ref="CacheSize"/>
 *         &lt;element ref="CacheStore"/>
 *         &lt;element ref="CacheLoader"/>
 *         &lt;element ref="CacheEvicter"/>
 *         &lt;element ref="CacheStatistician" minOccurs="0"/>
 *         &lt;element ref="CacheListener" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="ScheduledCacheTask" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="className" type="{http://www.w3.org/2001/XMLSchema}string" default="com.telriren.framework.cache.impl.caches.ConcurrentHashMapCache" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "maximumLoadWaitInMilliseconds",
    "maximumClearWaitInMilliseconds",
    "timeToLiveInSeconds",
    "cacheSize",
    "cacheStore",
    "cacheLoader",
    "cacheEvicter",
    "cacheStatistician",
    "cacheListener",
    "scheduledCacheTask"
})
@XmlRootElement(name = "CacheConfiguration")
public class CacheConfiguration {

    // JAXB applies defaultValue only when the element is present but empty. If the element is
    // absent the field stays null, so callers must supply 60000 (one minute) themselves.
    @XmlElement(defaultValue = "60000")
    protected Long maximumLoadWaitInMilliseconds;
    // Same default rule as the load wait: 60000 only for an empty element, null when absent.
    @XmlElement(defaultValue = "60000")
    protected Long maximumClearWaitInMilliseconds;
    // Seconds, not milliseconds like the two wait fields; the default of 3600 is one hour.
    @XmlElement(defaultValue = "3600")
    protected Long timeToLiveInSeconds;
    // required = true marks the element in the schema, but unmarshalling without schema validation
    // still leaves the field null when it is missing.
    @XmlElement(required = true)
    protected CacheSize cacheSize;
    // Required like cacheSize; the same null-when-missing rule applies without validation.
    @XmlElement(required = true)
    protected CacheStore cacheStore;
    @XmlElement(required = true)
    protected CacheLoader cacheLoader;
    // The evicter's className defaults to LRUEvictionStrategy, but only if this element itself is
    // present.
    @XmlElement(required = true)
    protected CacheEvicter cacheEvicter;
    // Optional (minOccurs 0), so null when absent, unlike the two lists below, which read as
    // empty.
    protected CacheStatistician cacheStatistician;
    protected List<CacheListener> cacheListener;
    protected List<ScheduledCacheTask> scheduledCacheTask;
    // An attribute, not an element, so it is not listed in propOrder.
    @XmlAttribute(name = "className")
    protected String className;

    /**
     * Gets the value of the maximumLoadWaitInMilliseconds property.
     *
     * @return
     *     possible object is
     *     {@link Long }
     *
     */
    public Long getMaximumLoadWaitInMilliseconds() {
        return maximumLoadWaitInMilliseconds;
    }

    /**
     * Sets the value of the maximumLoadWaitInMilliseconds property.
     *
     * @param value
     *     allowed object is
     *     {@link Long }
     *
     */
    public void setMaximumLoadWaitInMilliseconds(Long value) {
        // Accepts null, which later reads back as null rather than 60000.
        this.maximumLoadWaitInMilliseconds = value;
    }

    /**
     * Gets the value of the maximumClearWaitInMilliseconds property.
     *
     * @return
     *     possible object is
     *     {@link Long }
     *
     */
    public Long getMaximumClearWaitInMilliseconds() {
        return maximumClearWaitInMilliseconds;
    }

    /**
     * Sets the value of the maximumClearWaitInMilliseconds property.
     *
     * @param value
     *     allowed object is
     *     {@link Long }
     *
     */
    public void setMaximumClearWaitInMilliseconds(Long value) {
        this.maximumClearWaitInMilliseconds = value;
    }

    /**
     * Gets the value of the timeToLiveInSeconds property.
     *
     * @return
     *     possible object is
     *     {@link Long }
     *
     */
    public Long getTimeToLiveInSeconds() {
        // Can be null; unboxing it straight into a long throws NullPointerException.
        return timeToLiveInSeconds;
    }

    /**
     * Sets the value of the timeToLiveInSeconds property.
     *
     * @param value
     *     allowed object is
     *     {@link Long }
     *
     */
    public void setTimeToLiveInSeconds(Long value) {
        this.timeToLiveInSeconds = value;
    }

    /**
     * Gets the value of the cacheSize property.
     *
     * @return
     *     possible object is
     *     {@link CacheSize }
     *
     */
    public CacheSize getCacheSize() {
        return cacheSize;
    }

    /**
     * Sets the value of the cacheSize property.
     *
     * @param value
     *     allowed object is
     *     {@link CacheSize }
     *
     */
    public void setCacheSize(CacheSize value) {
        this.cacheSize = value;
    }

    /**
     * Gets the value of the cacheStore property.
     *
     * @return
     *     possible object is
     *     {@link CacheStore }
     *
     */
    public CacheStore getCacheStore() {
        return cacheStore;
    }

    /**
     * Sets the value of the cacheStore property.
     *
     * @param value
     *     allowed object is
     *     {@link CacheStore }
     *
     */
    public void setCacheStore(CacheStore value) {
        this.cacheStore = value;
    }

    /**
     * Gets the value of the cacheLoader property.
     *
     * @return
     *     possible object is
     *     {@link CacheLoader }
     *
     */
    public CacheLoader getCacheLoader() {
        return cacheLoader;
    }

    /**
     * Sets the value of the cacheLoader property.
     *
     * @param value
     *     allowed object is
     *     {@link CacheLoader }
     *
     */
    public void setCacheLoader(CacheLoader value) {
        this.cacheLoader = value;
    }

    /**
     * Gets the value of the cacheEvicter property.
     *
     * @return
     *     possible object is
     *     {@link CacheEvicter }
     *
     */
    public CacheEvicter getCacheEvicter() {
        return cacheEvicter;
    }

    /**
     * Sets the value of the cacheEvicter property.
     *
     * @param value
     *     allowed object is
     *     {@link CacheEvicter }
     *
     */
    public void setCacheEvicter(CacheEvicter value) {
        this.cacheEvicter = value;
    }

    /**
     * Gets the value of the cacheStatistician property.
     *
     * @return
     *     possible object is
     *     {@link CacheStatistician }
     *
     */
    public CacheStatistician getCacheStatistician() {
        return cacheStatistician;
    }

    /**
     * Sets the value of the cacheStatistician property.
     *
     * @param value
     *     allowed object is
     *     {@link CacheStatistician }
     *
     */
    public void setCacheStatistician(CacheStatistician value) {
        this.cacheStatistician = value;
    }

    /**
     * Gets the value of the cacheListener property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the cacheListener property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getCacheListener().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link CacheListener }
     *
     *
     */
    public List<CacheListener> getCacheListener() {
        // Created on first access, so the result is never null and an absent element reads as an
        // empty list.
        if (cacheListener == null) {
            cacheListener = new ArrayList<>();
        }
        return this.cacheListener;
    }

    /**
     * Gets the value of the scheduledCacheTask property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the scheduledCacheTask property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getScheduledCacheTask().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ScheduledCacheTask }
     *
     *
     */
    public List<ScheduledCacheTask> getScheduledCacheTask() {
        // Same lazy creation as getCacheListener: never null, and empty when no tasks are
        // configured.
        if (scheduledCacheTask == null) {
            scheduledCacheTask = new ArrayList<>();
        }
        return this.scheduledCacheTask;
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
        // A missing className attribute falls back to the default only here in the getter. The
        // field itself stays null, so marshalling leaves the attribute out.
        if (className == null) {
            return "com.telriren.framework.cache.impl.caches.ConcurrentHashMapCache";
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
        // Setting null brings back the ConcurrentHashMapCache default on read.
        this.className = value;
    }

}
