package com.telriren.framework.moduleservice.impl.configuration.generated;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in this package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * Create a new ObjectFactory that can be used to create new instances of
	 * schema derived classes for this package.
	 * 
	 */
	public ObjectFactory() {
	}

	/**
	 * Create an instance of {@link ModuleConfigurations }
	 * 
	 */
	public ModuleConfigurations createModuleConfigurations() {
		// When a JAXBContext is created for this package, JAXB locates the bound types through
		// this @XmlRegistry class. Every object returned here starts with all fields null, and its
		// lists appear on the first getter call.
		return new ModuleConfigurations();
	}

	/**
	 * Create an instance of {@link ModuleConfiguration }
	 * 
	 */
	public ModuleConfiguration createModuleConfiguration() {
		return new ModuleConfiguration();
	}

	/**
	 * Create an instance of {@link ProxyConfiguration }
	 * 
	 */
	public ProxyConfiguration createProxyConfiguration() {
		return new ProxyConfiguration();
	}

	/**
	 * Create an instance of {@link CacheConfiguration }
	 * 
	 */
	public CacheConfiguration createCacheConfiguration() {
		return new CacheConfiguration();
	}

	/**
	 * Create an instance of {@link CachingProxyConfiguration }
	 * 
	 */
	public CachingProxyConfiguration createCachingProxyConfiguration() {
		return new CachingProxyConfiguration();
	}

	/**
	 * Create an instance of {@link PublishProxyConfiguration }
	 * 
	 */
	public PublishProxyConfiguration createPublishProxyConfiguration() {
		return new PublishProxyConfiguration();
	}

	/**
	 * Create an instance of {@link MockProxyConfiguration }
	 * 
	 */
	public MockProxyConfiguration createMockProxyConfiguration() {
		return new MockProxyConfiguration();
	}

	/**
	 * Create an instance of {@link Property }
	 * 
	 */
	public Property createProperty() {
		// Gives a fresh, empty Property to add to the Property list of any configuration class.
		return new Property();
	}

}
