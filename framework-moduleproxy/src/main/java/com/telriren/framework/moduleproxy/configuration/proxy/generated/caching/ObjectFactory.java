package com.telriren.framework.moduleproxy.configuration.proxy.generated.caching;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the com.telriren.framework.moduleproxy.configuration.proxy.generated.caching package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {


    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.telriren.framework.moduleproxy.configuration.proxy.generated.caching
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link CachingProxyConfiguration }
     * 
     */
    public CachingProxyConfiguration createCachingProxyConfiguration() {
        // Returns a new instance with its list unset; the list is created on first access through
        // getCacheConfiguration.
        return new CachingProxyConfiguration();
    }

    /**
     * Create an instance of {@link CacheConfigurationFile }
     * 
     */
    public CacheConfigurationFile createCacheConfigurationFile() {
        // Returns an instance with value and cacheName both null. cacheName must be set before
        // marshalling for the output to match the schema.
        return new CacheConfigurationFile();
    }

}
