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
 * Java class for PublishProxyConfiguration complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PublishProxyConfiguration", propOrder = { "queued",
		"jmsPublishJndiName", "interfaceName", "jmxName", "jndiName",
		"configurationUrl", "property" })
public class PublishProxyConfiguration {

	// queued comes first in propOrder. defaultValue does not apply when the element is absent, so
	// the field then stays null, isQueued() returns null, and the result cannot be unboxed
	// unchecked.
	@XmlElement(defaultValue = "false")
	protected Boolean queued;
	// Binding is by field, so these names are the element names and must stay listed in propOrder.
	// required applies to the schema only: without validation, missing elements unmarshal as null.
	@XmlElement(required = true)
	protected String jmsPublishJndiName;
	@XmlElement(required = true)
	protected String interfaceName;
	@XmlElement(required = true)
	protected String jmxName;
	@XmlElement(required = true)
	protected String jndiName;
	// anyURI is for the schema. The value stays a plain String that nothing here parses.
	@XmlElement(required = true)
	@XmlSchemaType(name = "anyURI")
	protected String configurationUrl;
	// The repeated Property elements close the sequence.
	@XmlElement(name = "Property")
	protected List<Property> property;

	/**
	 * Gets the value of the queued property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isQueued() {
		return queued;
	}

	/**
	 * Sets the value of the queued property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setQueued(Boolean value) {
		this.queued = value;
	}

	/**
	 * Gets the value of the jmsPublishJndiName property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getJmsPublishJndiName() {
		return jmsPublishJndiName;
	}

	/**
	 * Sets the value of the jmsPublishJndiName property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setJmsPublishJndiName(String value) {
		this.jmsPublishJndiName = value;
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
		// Returns the stored list, creating it on first use so the result is never null and
		// changes to it are kept.
		if (property == null) {
			property = new ArrayList<Property>();
		}
		return this.property;
	}

}
