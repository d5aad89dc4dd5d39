package com.telriren.framework.util.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/** A bound class for JAXBHelperTest: its schema requires a name. */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Item {
    @XmlElement(required = true)
    String name;
    int count;
}
