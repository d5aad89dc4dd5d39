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
 * Java class for ModuleConfiguration complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ModuleConfiguration", propOrder = { "className", "jmxName",
		"jndiName", "configurationUrl", "property" })
public class ModuleConfiguration {

	// Binding is by field, so each name here is the XML element name. Each must be listed in
	// propOrder, in this order: className, jmxName, jndiName, configurationUrl, then the Property
	// entries.
	@XmlElement(required = true)
	protected String className;
	@XmlElement(required = true)
	protected String jmxName;
	@XmlElement(required = true)
	protected String jndiName;
	// required marks the element mandatory in the schema only. Unmarshalling without a schema
	// leaves the field null when the element is absent. anyURI does not change the Java type.
	@XmlElement(required = true)
	@XmlSchemaType(name = "anyURI")
	protected String configurationUrl;
	// These are repeated Property elements, capitalised unlike the other element names.
	@XmlElement(name = "Property")
	protected List<Property> property;

	/**
	 * Gets the value of the className property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getClassName() {
		return className;
	}

	/**
	 * Sets the value of the className property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setClassName(String value) {
		this.className = value;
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
		// Never returns null. The first call creates the list, and every later call hands back
		// that same instance.
		if (property == null) {
			property = new ArrayList<Property>();
		}
		return this.property;
	}

}
