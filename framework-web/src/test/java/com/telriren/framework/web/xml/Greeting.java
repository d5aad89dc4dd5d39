/*
 * JAXB request element greeting, whose single name child is required, so schema-validated parsing
 * rejects a greeting without it.
 */
package com.telriren.framework.web.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/** The request message of the greeting service. */
@XmlRootElement(name = "greeting")
@XmlAccessorType(XmlAccessType.FIELD)
public class Greeting {
	@XmlElement(required = true)
	public String name;
}
