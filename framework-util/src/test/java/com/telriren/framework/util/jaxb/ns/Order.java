package com.telriren.framework.util.jaxb.ns;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/** A bound class for JAXBHelperTest whose schema spans several namespaces: it requires a line. */
@XmlRootElement(namespace = "urn:order")
@XmlAccessorType(XmlAccessType.FIELD)
public class Order {
    @XmlElement(namespace = "urn:line", required = true)
    public String line;
}
