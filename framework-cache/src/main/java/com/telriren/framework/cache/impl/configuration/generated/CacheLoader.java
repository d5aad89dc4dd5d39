package com.telriren.framework.cache.impl.configuration.generated;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CacheLoader complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="CacheLoader">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="useLoadGroupOnGet" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" minOccurs="0"/>
 *         &lt;element name="trackGroupLoadKeys" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" minOccurs="0"/>
 *         &lt;element ref="Property" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="className" type="{http://www.w3.org/2001/XMLSchema}string" default="com.telriren.framework.cache.impl.loaders.NullCacheLoader" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CacheLoader", propOrder = {
    "useLoadGroupOnGet",
    "trackGroupLoadKeys",
    "property"
})
public class CacheLoader {

    // Boolean, not boolean: null when the element is absent, since the false default applies only
    // to an empty element.
    @XmlElement(defaultValue = "false")
    protected Boolean useLoadGroupOnGet;
    @XmlElement(defaultValue = "false")
    protected Boolean trackGroupLoadKeys;
    // Property entries in document order.
    protected List<Property> property;
    // An attribute, hence not in propOrder.
    @XmlAttribute(name = "className")
    protected String className;

    /**
     * Gets the value of the useLoadGroupOnGet property.
     *
     * @return
     *     possible object is
     *     {@link Boolean }
     *
     */
    public Boolean isUseLoadGroupOnGet() {
        // Returns a Boolean, so using it directly in an if throws NullPointerException when it is
        // null; compare with Boolean.TRUE.
        return useLoadGroupOnGet;
    }

    /**
     * Sets the value of the useLoadGroupOnGet property.
     *
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *
     */
    public void setUseLoadGroupOnGet(Boolean value) {
        // Null is accepted and reads back as null, not false.
        this.useLoadGroupOnGet = value;
    }

    /**
     * Gets the value of the trackGroupLoadKeys property.
     *
     * @return
     *     possible object is
     *     {@link Boolean }
     *
     */
    public Boolean isTrackGroupLoadKeys() {
        // Same null rule as isUseLoadGroupOnGet.
        return trackGroupLoadKeys;
    }

    /**
     * Sets the value of the trackGroupLoadKeys property.
     *
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *
     */
    public void setTrackGroupLoadKeys(Boolean value) {
        this.trackGroupLoadKeys = value;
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
        // Created on first call, so the result is never null, and changes to the list change this
        // object.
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
        // Falls back to NullCacheLoader when no className attribute was given; the field itself
        // stays null.
        if (className == null) {
            return "com.telriren.framework.cache.impl.loaders.NullCacheLoader";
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
        // Passing null makes reads return the NullCacheLoader default again.
        this.className = value;
    }

}
