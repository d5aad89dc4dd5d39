package com.telriren.framework.cache.impl.configuration.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CacheListenerWorkManager complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="CacheListenerWorkManager">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="numberOfThreads" type="{http://www.w3.org/2001/XMLSchema}int" default="1"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CacheListenerWorkManager", propOrder = {
    "numberOfThreads"
})
public class CacheListenerWorkManager {

    // Primitive int: if the element is missing and the XML is not validated, JAXB leaves 0 rather
    // than the default of 1.
    @XmlElement(defaultValue = "1")
    protected int numberOfThreads;

    /**
     * Gets the value of the numberOfThreads property.
     *
     */
    public int getNumberOfThreads() {
        // Never null, unlike the Long fields elsewhere.
        return numberOfThreads;
    }

    /**
     * Sets the value of the numberOfThreads property.
     *
     */
    public void setNumberOfThreads(int value) {
        // No check against zero or negative thread counts.
        this.numberOfThreads = value;
    }

}
