package com.telriren.framework.moduleservice.impl.configuration.generated;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ProxyConfiguration complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProxyConfiguration", propOrder = { "proxyType",
		"interfaceName", "jmxName", "jndiName", "configurationUrl", "property",
		"deserializeClassName" })
public class ProxyConfiguration {

	// Binding is by field, so element names come from field names, and proxyType must be the first
	// child element. proxyType, interfaceName, jndiName and configurationUrl are required only in
	// the schema: without validation a missing one unmarshals as null.
	@XmlElement(required = true)
	protected String proxyType;
	@XmlElement(required = true)
	protected String interfaceName;
	// Unlike the same field in the other configuration classes, jmxName has no @XmlElement here.
	// It is therefore optional in the schema and may be null.
	protected String jmxName;
	@XmlElement(required = true)
	protected String jndiName;
	// anyURI sets only the schema type, and the value stays an unparsed String.
	@XmlElement(required = true)
	@XmlSchemaType(name = "anyURI")
	protected String configurationUrl;
	@XmlElement(name = "Property")
	protected List<Property> property;
	// Without @XmlElement, each entry is its own deserializeClassName element. These elements
	// follow all Property elements, as propOrder requires.
	protected List<String> deserializeClassName;

	/**
	 * Gets the value of the proxyType property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getProxyType() {
		return proxyType;
	}

	/**
	 * Sets the value of the proxyType property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setProxyType(String value) {
		this.proxyType = value;
	}

	/**
	 * Gets the value of the interfaceName property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getInterfaceName() {
		return interfaceName;
	}

	/**
	 * Sets the value of the interfaceName property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setInterfaceName(String value) {
		this.interfaceName = value;
	}

	/**
	 * Gets the value of the jmxName property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getJmxName() {
		return jmxName;
	}

	/**
	 * Sets the value of the jmxName property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setJmxName(String value) {
		this.jmxName = value;
	}

	/**
	 * Gets the value of the jndiName property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getJndiName() {
		return jndiName;
	}

	/**
	 * Sets the value of the jndiName property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setJndiName(String value) {
		this.jndiName = value;
	}

	/**
	 * Gets the value of the configurationUrl property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getConfigurationUrl() {
		return configurationUrl;
	}

	/**
	 * Sets the value of the configurationUrl property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setConfigurationUrl(String value) {
		this.configurationUrl = value;
	}

	/**
	 * Gets the value of the property property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
	 * for the property property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getProperty().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link Property }
	 * 
	 * 
	 */
	public List<Property> getProperty() {
		// The list is created on first use, so this never returns null.
		if (property == null) {
			property = new ArrayList<Property>();
		}
		return this.property;
	}

	/**
	 * Gets the value of the deserializeClassName property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
	 * for the deserializeClassName property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getDeserializeClassName().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link String }
	 * 
	 * 
	 */
	public List<String> getDeserializeClassName() {
		// Same lazy creation as getProperty(): never null, and the same list is returned on every
		// call, so additions are kept.
		if (deserializeClassName == null) {
			deserializeClassName = new ArrayList<String>();
		}
		return this.deserializeClassName;
	}

}
