package com.telriren.framework.moduleservice.impl.configuration.generated;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "jndiNamespacePrefix",
		"useJNDINamespacePrefix", "jndiNamespace", "jndiModuleLoader",
		"moduleConfigurationOrProxyConfigurationOrCacheConfiguration" })
@XmlRootElement(name = "ModuleConfigurations")
public class ModuleConfigurations {

	// This is the document root, ModuleConfigurations, with an anonymous type. The JNDI fields
	// name their elements explicitly in upper case, so renaming these fields does not change the
	// XML.
	@XmlElement(name = "JNDINamespacePrefix")
	protected String jndiNamespacePrefix;
	// Without @XmlElement, this element takes the field name, useJNDINamespacePrefix. It is
	// optional, so isUseJNDINamespacePrefix() returns null when the element is absent.
	protected Boolean useJNDINamespacePrefix;
	@XmlElement(name = "JNDINamespace")
	protected String jndiNamespace;
	@XmlElement(name = "JNDIModuleLoader")
	protected String jndiModuleLoader;
	// One list holds all six entry kinds. On reading, the element name picks the class; on
	// writing, the object's class picks the element name. Entries keep document order, and
	// different kinds may be interleaved.
	@XmlElements({
			@XmlElement(name = "ModuleConfiguration", type = ModuleConfiguration.class),
			@XmlElement(name = "ProxyConfiguration", type = ProxyConfiguration.class),
			@XmlElement(name = "CacheConfiguration", type = CacheConfiguration.class),
			@XmlElement(name = "CachingProxyConfiguration", type = CachingProxyConfiguration.class),
			@XmlElement(name = "PublishProxyConfiguration", type = PublishProxyConfiguration.class),
			@XmlElement(name = "MockProxyConfiguration", type = MockProxyConfiguration.class) })
	protected List<Object> moduleConfigurationOrProxyConfigurationOrCacheConfiguration;

	/**
	 * Gets the value of the jndiNamespacePrefix property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getJNDINamespacePrefix() {
		return jndiNamespacePrefix;
	}

	/**
	 * Sets the value of the jndiNamespacePrefix property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setJNDINamespacePrefix(String value) {
		this.jndiNamespacePrefix = value;
	}

	/**
	 * Gets the value of the useJNDINamespacePrefix property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isUseJNDINamespacePrefix() {
		// Returns Boolean rather than boolean, so callers must handle null before unboxing.
		return useJNDINamespacePrefix;
	}

	/**
	 * Sets the value of the useJNDINamespacePrefix property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setUseJNDINamespacePrefix(Boolean value) {
		this.useJNDINamespacePrefix = value;
	}

	/**
	 * Gets the value of the jndiNamespace property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getJNDINamespace() {
		return jndiNamespace;
	}

	/**
	 * Sets the value of the jndiNamespace property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setJNDINamespace(String value) {
		this.jndiNamespace = value;
	}

	/**
	 * Gets the value of the jndiModuleLoader property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getJNDIModuleLoader() {
		return jndiModuleLoader;
	}

	/**
	 * Sets the value of the jndiModuleLoader property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setJNDIModuleLoader(String value) {
		this.jndiModuleLoader = value;
	}

	/**
	 * Gets the value of the
	 * moduleConfigurationOrProxyConfigurationOrCacheConfiguration property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
	 * for the
	 * moduleConfigurationOrProxyConfigurationOrCacheConfiguration property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getModuleConfigurationOrProxyConfigurationOrCacheConfiguration().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link ModuleConfiguration } {@link ProxyConfiguration }
	 * {@link CacheConfiguration } {@link CachingProxyConfiguration }
	 * {@link PublishProxyConfiguration } {@link MockProxyConfiguration }
	 * 
	 * 
	 */
	public List<Object> getModuleConfigurationOrProxyConfigurationOrCacheConfiguration() {
		// Callers must test each entry with instanceof to tell the kinds apart. The list is
		// created empty on the first call and never replaced afterwards.
		if (moduleConfigurationOrProxyConfigurationOrCacheConfiguration == null) {
			moduleConfigurationOrProxyConfigurationOrCacheConfiguration = new ArrayList<Object>();
		}
		return this.moduleConfigurationOrProxyConfigurationOrCacheConfiguration;
	}

}
