/*
 * JAXB binds the SampleConfiguration root element to this class by field, with name and size both
 * marked required; size has to parse as an int.
 */
package com.telriren.framework.module.configuration.sample;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A small JAXB configuration for the loader tests.
 */
@XmlRootElement(name = "SampleConfiguration")
@XmlAccessorType(XmlAccessType.FIELD)
public class SampleConfiguration {
	@XmlElement(required = true)
	public String name;

	@XmlElement(required = true)
	public int size;
}
