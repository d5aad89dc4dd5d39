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
 * Java class for MockProxyConfiguration complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MockProxyConfiguration", propOrder = { "interfaceName",
		"jmxName", "jndiName", "delegateClass", "configurationUrl", "property" })
public class MockProxyConfiguration {

	// Binding uses the fields, so element names equal field names. propOrder fixes their order,
	// with delegateClass between jndiName and configurationUrl. Each String here is required only
	// in the schema: without validation a missing element is simply null.
	@XmlElement(required = true)
	protected String interfaceName;
	@XmlElement(required = true)
	protected String jmxName;
	@XmlElement(required = true)
	protected String jndiName;
	// Only the class name text is held. Nothing in this class loads or checks it.
	@XmlElement(required = true)
	protected String delegateClass;
	// anyURI is a schema hint only, and the value stays an unparsed String.
	@XmlElement(required = true)
	@XmlSchemaType(name = "anyURI")
	protected String configurationUrl;
	// Entries are read from capitalised Property elements, which come last in the sequence.
	@XmlElement(name = "Property")
	protected List<Property> property;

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
	 * Gets the value of the delegateClass property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDelegateClass() {
		return delegateClass;
	}

	/**
	 * Sets the value of the delegateClass property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setDelegateClass(String value) {
		this.delegateClass = value;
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
		// Lazily created, so this never returns null. The returned list is the same one that gets
		// marshalled.
		if (property == null) {
			property = new ArrayList<Property>();
		}
		return this.property;
	}

}
