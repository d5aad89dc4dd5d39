package com.telriren.framework.cache.impl.configuration.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for EvictionRequestManager complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="EvictionRequestManager">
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
@XmlType(name = "EvictionRequestManager", propOrder = {
    "numberOfThreads"
})
public class EvictionRequestManager {

    // Primitive int: a missing element without schema validation leaves 0, not the default 1.
    @XmlElement(defaultValue = "1")
    protected int numberOfThreads;

    /**
     * Gets the value of the numberOfThreads property.
     *
     */
    public int getNumberOfThreads() {
        // Cannot return null; an unset value reads as 0.
        return numberOfThreads;
    }

    /**
     * Sets the value of the numberOfThreads property.
     *
     */
    public void setNumberOfThreads(int value) {
        // Zero or negative values are stored without checks.
        this.numberOfThreads = value;
    }

}
