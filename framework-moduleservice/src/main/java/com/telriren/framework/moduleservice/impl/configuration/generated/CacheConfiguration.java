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
 * Java class for CacheConfiguration complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CacheConfiguration", propOrder = { "jndiName",
		"configurationUrl", "property" })
public class CacheConfiguration {

	// Binding is by field, so each field name is its XML element name and must stay listed in
	// propOrder, which also fixes the element order. required only shapes the schema: without
	// schema validation a missing element leaves the field null.
	@XmlElement(required = true)
	protected String jndiName;
	// anyURI sets only the schema type. The value stays a plain String that nothing here parses or
	// checks.
	@XmlElement(required = true)
	@XmlSchemaType(name = "anyURI")
	protected String configurationUrl;
	// Entries come from capitalised Property elements, unlike the lowercase names above.
	@XmlElement(name = "Property")
	protected List<Property> property;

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
		// Callers never get null. The list is created on first use and the same instance is
		// returned afterwards.
		if (property == null) {
			property = new ArrayList<Property>();
		}
		return this.property;
	}

}
