package com.telriren.framework.cache.impl.configuration.generated;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CacheStore complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="CacheStore">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="initialCapacity" type="{http://www.w3.org/2001/XMLSchema}int" default="5000" minOccurs="0"/>
 *         &lt;element name="growthFactor" type="{http://www.w3.org/2001/XMLSchema}float" default="0" minOccurs="0"/>
 *         &lt;element ref="Property" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CacheStore", propOrder = {
    "initialCapacity",
    "growthFactor",
    "property"
})
public class CacheStore {

    // Integer, so null when absent; 5000 is applied by JAXB only for an empty element.
    @XmlElement(defaultValue = "5000")
    protected Integer initialCapacity;
    // Float with a schema default of 0; an absent element still means null, so 0 and null are
    // distinct states for callers.
    @XmlElement(defaultValue = "0")
    protected Float growthFactor;
    // Unlike most sibling types, CacheStore has no className attribute.
    protected List<Property> property;

    /**
     * Gets the value of the initialCapacity property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getInitialCapacity() {
        // May be null; unboxing to int throws NullPointerException.
        return initialCapacity;
    }

    /**
     * Sets the value of the initialCapacity property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setInitialCapacity(Integer value) {
        // No range check; zero or negative capacities are stored as given.
        this.initialCapacity = value;
    }

    /**
     * Gets the value of the growthFactor property.
     * 
     * @return
     *     possible object is
     *     {@link Float }
     *     
     */
    public Float getGrowthFactor() {
        return growthFactor;
    }

    /**
     * Sets the value of the growthFactor property.
     * 
     * @param value
     *     allowed object is
     *     {@link Float }
     *     
     */
    public void setGrowthFactor(Float value) {
        // No range check on the growth factor either.
        this.growthFactor = value;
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
        // Created on first call, so callers never see null.
        if (property == null) {
            property = new ArrayList<>();
        }
        return this.property;
    }

}
