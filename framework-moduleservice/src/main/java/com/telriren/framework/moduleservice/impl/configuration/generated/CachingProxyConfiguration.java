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
 * Java class for CachingProxyConfiguration complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CachingProxyConfiguration", propOrder = { "interfaceName",
		"delegateJndiName", "jmxName", "jndiName", "configurationUrl",
		"logTimings", "property" })
public class CachingProxyConfiguration {

	// Binding is by field, so element names follow field names. Every field must appear in
	// propOrder, which also sets the order the elements are written in. The five String elements
	// are required only in the schema: unmarshalling without validation leaves a missing one null.
	@XmlElement(required = true)
	protected String interfaceName;
	@XmlElement(required = true)
	protected String delegateJndiName;
	@XmlElement(required = true)
	protected String jmxName;
	@XmlElement(required = true)
	protected String jndiName;
	@XmlElement(required = true)
	@XmlSchemaType(name = "anyURI")
	protected String configurationUrl;
	// defaultValue does not apply when the element is absent. The field then stays null, so
	// isLogTimings() can return null, and unboxing that result to boolean would throw
	// NullPointerException.
	@XmlElement(defaultValue = "false")
	protected Boolean logTimings;
	// Property elements come after logTimings in the document and are kept here in document order.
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
	 * Gets the value of the delegateJndiName property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDelegateJndiName() {
		return delegateJndiName;
	}

	/**
	 * Sets the value of the delegateJndiName property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setDelegateJndiName(String value) {
		this.delegateJndiName = value;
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
	 * Gets the value of the logTimings property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isLogTimings() {
		// Returns Boolean, not boolean, because the element is optional and may never have been
		// set.
		return logTimings;
	}

	/**
	 * Sets the value of the logTimings property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setLogTimings(Boolean value) {
		this.logTimings = value;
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
		// The list is created on first use, so callers can add to it without a null check. Every
		// later call returns that same list.
		if (property == null) {
			property = new ArrayList<Property>();
		}
		return this.property;
	}

}
