package com.telriren.framework.cache.impl.configuration.generated;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each
 * Java content interface and Java element interface
 * generated in the com.telriren.framework.cache.impl.configuration.generated package.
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
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.telriren.framework.cache.impl.configuration.generated
     *
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link CacheConfiguration }
     *
     */
    public CacheConfiguration createCacheConfiguration() {
        // JAXB finds this package's schema types through this @XmlRegistry class. Each method
        // returns a new instance with every field unset, so no schema defaults are applied. A new
        // CacheConfiguration has null lists until first read, and its className getter returns the
        // default.
        return new CacheConfiguration();
    }

    /**
     * Create an instance of {@link CacheSize }
     *
     */
    public CacheSize createCacheSize() {
        return new CacheSize();
    }

    /**
     * Create an instance of {@link CacheStore }
     *
     */
    public CacheStore createCacheStore() {
        return new CacheStore();
    }

    /**
     * Create an instance of {@link CacheLoader }
     *
     */
    public CacheLoader createCacheLoader() {
        return new CacheLoader();
    }

    /**
     * Create an instance of {@link CacheEvicter }
     *
     */
    public CacheEvicter createCacheEvicter() {
        return new CacheEvicter();
    }

    /**
     * Create an instance of {@link CacheStatistician }
     *
     */
    public CacheStatistician createCacheStatistician() {
        return new CacheStatistician();
    }

    /**
     * Create an instance of {@link com.telriren.framework.cache.impl.configuration.generated.CacheListener }
     *
     */
    public com.telriren.framework.cache.impl.configuration.generated.CacheListener createCacheListener() {
        // Fully qualified to mean this package's generated CacheListener binding class, not the
        // api interface with the same simple name.
        return new com.telriren.framework.cache.impl.configuration.generated.CacheListener();
    }

    /**
     * Create an instance of {@link com.telriren.framework.cache.impl.configuration.generated.ScheduledCacheTask }
     *
     */
    public com.telriren.framework.cache.impl.configuration.generated.ScheduledCacheTask createScheduledCacheTask() {
        // Same reasoning as createCacheListener: this is the generated ScheduledCacheTask, not the
        // api interface.
        return new com.telriren.framework.cache.impl.configuration.generated.ScheduledCacheTask();
    }

    /**
     * Create an instance of {@link com.telriren.framework.cache.impl.configuration.generated.ModuleConfiguration }
     *
     */
    public com.telriren.framework.cache.impl.configuration.generated.ModuleConfiguration createModuleConfiguration() {
        // Used together with createEvictionRequestManager and createCacheListenerWorkManager to
        // build a ModuleConfiguration document.
        return new com.telriren.framework.cache.impl.configuration.generated.ModuleConfiguration();
    }

    /**
     * Create an instance of {@link com.telriren.framework.cache.impl.configuration.generated.EvictionRequestManager }
     *
     */
    public com.telriren.framework.cache.impl.configuration.generated.EvictionRequestManager createEvictionRequestManager() {
        return new com.telriren.framework.cache.impl.configuration.generated.EvictionRequestManager();
    }

    /**
     * Create an instance of {@link com.telriren.framework.cache.impl.configuration.generated.CacheListenerWorkManager }
     *
     */
    public com.telriren.framework.cache.impl.configuration.generated.CacheListenerWorkManager createCacheListenerWorkManager() {
        return new com.telriren.framework.cache.impl.configuration.generated.CacheListenerWorkManager();
    }

    /**
     * Create an instance of {@link com.telriren.framework.cache.impl.configuration.generated.Property }
     *
     */
    public Property createProperty() {
        // Property is shared by the property lists of every component type.
        return new Property();
    }

}
