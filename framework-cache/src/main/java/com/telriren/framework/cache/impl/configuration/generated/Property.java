/*
 * JAXB binding of one named configuration property: the element's text goes into value and its
 * required name attribute into name. With field access, JAXB reads and writes the fields directly
 * rather than through the accessors.
 */
package com.telriren.framework.cache.impl.configuration.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * <p>Java class for the Property element: a named value, written as
 * &lt;property name="..."&gt;value&lt;/property&gt; inside the component that owns it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Property", propOrder = {
    "value"
})
@XmlRootElement(name = "Property")
public class Property {

    // The element's text content.
    @XmlValue
    protected String value;
    @XmlAttribute(name = "name", required = true)
    protected String name;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }
}
