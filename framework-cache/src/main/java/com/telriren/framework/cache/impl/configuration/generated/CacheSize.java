package com.telriren.framework.cache.impl.configuration.generated;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CacheSize complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="CacheSize">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="maximumSize" type="{http://www.w3.org/2001/XMLSchema}long" default="20000" minOccurs="0"/>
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
@XmlType(name = "CacheSize", propOrder = {
    "maximumSize",
    "property"
})
public class CacheSize {

    // If the element is absent the field is null; JAXB uses the 20000 default only for an empty
    // element.
    @XmlElement(defaultValue = "20000")
    protected Long maximumSize;
    // This type has no className attribute; it carries only the size limit and its properties.
    protected List<Property> property;

    /**
     * Gets the value of the maximumSize property.
     *
     * @return
     *     possible object is
     *     {@link Long }
     *
     */
    public Long getMaximumSize() {
        // May be null; unboxing to long throws NullPointerException.
        return maximumSize;
    }

    /**
     * Sets the value of the maximumSize property.
     *
     * @param value
     *     allowed object is
     *     {@link Long }
     *
     */
    public void setMaximumSize(Long value) {
        // No check for zero, negative or null values.
        this.maximumSize = value;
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
        // Lazy creation keeps this getter from returning null, so an absent list reads as empty.
        if (property == null) {
            property = new ArrayList<>();
        }
        return this.property;
    }

}
