package com.telriren.framework.moduleservice.bind;

import com.telriren.framework.jms.publish.impl.PublishProxyMBean;
import com.telriren.framework.jms.publish.impl.PublishQueuedProxyMBean;
import com.telriren.framework.module.ModuleLifecycle;
import com.telriren.framework.moduleproxy.CachingProxyMBean;
import com.telriren.framework.moduleproxy.JBoss7SynchronousProxyMBean;
import com.telriren.framework.moduleproxy.LocalJndiProxyMBean;
import com.telriren.framework.moduleproxy.MockProxyMBean;
import com.telriren.framework.moduleproxy.SynchronousProxyMBean;
import com.telriren.framework.moduleservice.BindCallback;
import com.telriren.framework.moduleservice.ModuleConfigurationException;
import com.telriren.framework.moduleservice.ModuleLoader;
import com.telriren.framework.moduleservice.ModuleServiceRecord;
import com.telriren.framework.moduleservice.impl.configuration.generated.CacheConfiguration;
import com.telriren.framework.moduleservice.impl.configuration.generated.CachingProxyConfiguration;
import com.telriren.framework.moduleservice.impl.configuration.generated.MockProxyConfiguration;
import com.telriren.framework.moduleservice.impl.configuration.generated.ModuleConfiguration;
import com.telriren.framework.moduleservice.impl.configuration.generated.ProxyConfiguration;
import com.telriren.framework.moduleservice.impl.configuration.generated.PublishProxyConfiguration;

import java.io.Serializable;
import java.util.EnumSet;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * AbstractBindCallback for simple stuff.
 *
 */
public abstract class AbstractBindCallback implements BindCallback {
    private static final Log _log = LogFactory.getLog(AbstractBindCallback.class);

    protected InitialContext _ctx;
    protected Context _moduleContext;
    /**
     * These three values are pushed in by ModuleLoaderService before the loader binds anything.
     */
    private String _jndiNamespacePrefix;
    private boolean _useJNDINamespacePrefix;
    private String _jndiNamespace;

    /**
     * Called at the start of every bind method so subclasses can prepare _ctx and _moduleContext.
     * unbind does not call it and relies on an earlier bind having done so.
     */
    protected abstract void setupJNDI();

    @Override
    public String getJNDINamespacePrefix() {
        return _jndiNamespacePrefix;
    }

    @Override
    public void setJNDINamespacePrefix(String prefix) {
        _jndiNamespacePrefix = prefix;
    }

    @Override
    public boolean isJNDINamespacePrefixInUse() {
        return _useJNDINamespacePrefix;
    }

    @Override
    public void setJNDINamespacePrefixInUse(boolean usePrefix) {
        _useJNDINamespacePrefix = usePrefix;
    }

    @Override
    public String getJNDINamespace() {
        return _jndiNamespace;
    }

    @Override
    public void setJNDINamespace(String namespace) {
        _jndiNamespace = namespace;
    }

    /**
     * Binds the module to JNDI using the JNDI-Name attribute, and JMX if required
     * using JMX-Name attribute.
     *
     * @param module              The module being bound (as LifeCycle or MBean)
     * @param moduleConfiguration The module configuration
     * @return The ModuleServiceRecord of this binding
     * @throws ModuleConfigurationException Thrown if there is a problem binding
     */
    @Override
    public ModuleServiceRecord bindModule(ModuleLifecycle module,
                                          ModuleConfiguration moduleConfiguration) throws ModuleConfigurationException {
        setupJNDI();

        try {
            _log.info("trying to bind " + moduleConfiguration.getJndiName() + " within " + _moduleContext.getNameInNamespace());
            // rebind replaces any existing binding under the same name instead of failing on a
            // duplicate.
            _moduleContext.rebind(moduleConfiguration.getJndiName(), module);
            // JMX is bound after JNDI, so if it fails the JNDI binding is left in place.
            bindJMX(moduleConfiguration.getJmxName(), module);
            return new ModuleServiceRecord(module, moduleConfiguration.getJndiName(),
                    moduleConfiguration.getJmxName(),
                    moduleConfiguration.getConfigurationUrl());
        } catch (NamingException ne) {
            throw new ModuleConfigurationException("Unable to bind module " + moduleConfiguration.getJndiName(), ne);
        }
    }

    /**
     * Binds the implmenting proxy to JMX using the JMX attribute on the Proxy (if necessary), and
     * JNDI using the configuration's JNDI-Name attribute.
     * <p/>
     * @param proxy                   The proxy interface (created reflectively) to bind
     * @param proxyConfiguration The proxy's configuration object
     * @return The ModuleServiceRecord detailing this registration
     */
    @Override
    public ModuleServiceRecord bindProxy(ModuleLifecycle proxy, ProxyConfiguration proxyConfiguration)
            throws ModuleConfigurationException {
        setupJNDI();
        try {
            _moduleContext.rebind(proxyConfiguration.getJndiName(), proxy);
            // The configured type is normalized to an enum constant name, for example
            // "jboss7-synchronous" becomes "jboss7synchronous". An unknown type throws
            // IllegalArgumentException, which is not caught here, after the JNDI binding has
            // already been made.
            ModuleLoader.ProxyType proxyType = ModuleLoader.ProxyType.valueOf(proxyConfiguration.getProxyType().replaceAll("-", "").toLowerCase());
            // JMX registration is skipped when no JMX name is given, and proxy types without a
            // case below get none.
            if ((proxyConfiguration.getJmxName() != null) && (proxyConfiguration.getJmxName().length() > 0)) {
                switch (proxyType) {
                    case synchronous :
                        bindJMXForDynamicProxy(proxyConfiguration.getJmxName(), proxy, SynchronousProxyMBean.class);
                        break;
                    case jboss7synchronous :
                        bindJMXForDynamicProxy(proxyConfiguration.getJmxName(), proxy, JBoss7SynchronousProxyMBean.class);
                        break;
                    case localjndi:
                        bindJMXForDynamicProxy(proxyConfiguration.getJmxName(), proxy, LocalJndiProxyMBean.class);
                        break;
                }
            }
            // The record carries the JMX name of a proxy registered above, so unbind unregisters it
            // and the same configuration can be bound again in this JVM.
            String registeredJmxName = EnumSet.of(ModuleLoader.ProxyType.synchronous, ModuleLoader.ProxyType.jboss7synchronous, ModuleLoader.ProxyType.localjndi).contains(proxyType) ? proxyConfiguration.getJmxName() : null;
            return new ModuleServiceRecord(proxy, proxyConfiguration.getJndiName(), registeredJmxName, proxyConfiguration.getConfigurationUrl());
        } catch (NamingException e) {
            throw new ModuleConfigurationException("Error binding proxy " + proxyConfiguration.getInterfaceName(), e);
        }
    }

    /**
     * Binds an implementing caching proxy to JMX using the JMX attribute on the caching proxy configuration, and
     * JNDI using the configuration's JNDI-Name attribute.
     * <p/>
     * @param cachingProxy              The proxy interface (created reflectively) to bind
     * @param cachingProxyConfiguration The proxy's configuration object
     * @return The ModuleServiceRecord detailing this registration
     */
    @Override
    public ModuleServiceRecord bindCachingProxy(ModuleLifecycle cachingProxy, CachingProxyConfiguration cachingProxyConfiguration)
            throws ModuleConfigurationException {
        setupJNDI();
        try {
            _moduleContext.rebind(cachingProxyConfiguration.getJndiName(), cachingProxy);
            // Unlike bindProxy, the JMX binding is attempted even when the JMX name is empty.
            bindJMXForDynamicProxy(cachingProxyConfiguration.getJmxName(), cachingProxy, CachingProxyMBean.class);
            return new ModuleServiceRecord(cachingProxy, cachingProxyConfiguration.getJndiName(), cachingProxyConfiguration.getJmxName(), cachingProxyConfiguration.getConfigurationUrl());
        } catch (NamingException e) {
            throw new ModuleConfigurationException("Error binding caching proxy " + cachingProxyConfiguration.getInterfaceName(), e);
        }
    }

    /**
     * Binds an implementing publish proxy to JMX using the JMX attribute on the publish proxy configuration, and
     * JNDI using the configuration's JNDI-Name attribute.
     * <p/>
     * @param publishProxy              The proxy interface (created reflectively) to bind
     * @param publishProxyConfiguration The proxy's configuration object
     * @return The ModuleServiceRecord detailing this registration
     */
    @Override
    public ModuleServiceRecord bindPublishProxy(ModuleLifecycle publishProxy, PublishProxyConfiguration publishProxyConfiguration) throws ModuleConfigurationException {
        setupJNDI();
        try {
            _moduleContext.rebind(publishProxyConfiguration.getJndiName(), publishProxy);
            // The queued flag picks which management interface the proxy is exposed through.
            bindJMXForDynamicProxy(publishProxyConfiguration.getJmxName(), publishProxy,
                    publishProxyConfiguration.isQueued().booleanValue() ? PublishQueuedProxyMBean.class : PublishProxyMBean.class);
            return new ModuleServiceRecord(publishProxy, publishProxyConfiguration.getJndiName(), publishProxyConfiguration.getJmxName(), publishProxyConfiguration.getConfigurationUrl());
        } catch (NamingException e) {
            throw new ModuleConfigurationException("Error binding publish proxy " + publishProxyConfiguration.getInterfaceName(), e);
        }
    }

    /**
     * Binds an implementing mock proxy to JMX using the JMX attribute on the mock proxy configuration, and
     * JNDI using the configuration's JNDI-Name attribute.
     * <p/>
     * @param mockProxy              The proxy interface (created reflectively) to bind
     * @param mockProxyConfiguration The proxy's configuration object
     * @return The ModuleServiceRecord detailing this registration
     */
    @Override
    public ModuleServiceRecord bindMockProxy(ModuleLifecycle mockProxy,
                                             MockProxyConfiguration mockProxyConfiguration) throws ModuleConfigurationException {
        setupJNDI();
        try {
            _moduleContext.rebind(mockProxyConfiguration.getJndiName(), mockProxy);
            bindJMXForDynamicProxy(mockProxyConfiguration.getJmxName(), mockProxy, MockProxyMBean.class);
            return new ModuleServiceRecord(mockProxy, mockProxyConfiguration.getJndiName(), mockProxyConfiguration.getJmxName(),
                    mockProxyConfiguration.getConfigurationUrl());
        } catch (NamingException e) {
            throw new ModuleConfigurationException("Error binding mock proxy " + mockProxyConfiguration.getInterfaceName(), e);
        }
    }

    /**
     * Binds a cache under JNDI within the application server
     * <p/>
     * @param cache              The cache instance (created reflectively) to bind
     * @param cacheConfiguration The cache's configuration object
     * @return The ModuleServiceRecord detailing this registration
     */
    @Override
    public ModuleServiceRecord bindCache(ModuleLifecycle cache, CacheConfiguration cacheConfiguration)
            throws ModuleConfigurationException {
        setupJNDI();
        try {
            // Caches get a JNDI binding only, and the record has no JMX name.
            _moduleContext.rebind(cacheConfiguration.getJndiName(), cache);
            return new ModuleServiceRecord(cache, cacheConfiguration.getJndiName(), null, cacheConfiguration.getConfigurationUrl());
        } catch (NamingException e) {
            throw new ModuleConfigurationException("Error binding cache (jndi=" + cacheConfiguration.getJndiName() + ")", e);
        }
    }

    @Override
    public void unbind(ModuleServiceRecord moduleServiceRecord)
            throws ModuleConfigurationException {
        try {
            // JNDI is unbound first. JMX is unbound only when the record has a non-empty name, and
            // a JNDI failure skips it.
            _moduleContext.unbind(moduleServiceRecord.jndiName);
            if ((moduleServiceRecord.jmxName != null) && (moduleServiceRecord.jmxName.length() > 0))
                unbindJMX(moduleServiceRecord.jmxName);
        } catch (NamingException ne) {
            throw new ModuleConfigurationException("Unable to unbind " +
                    moduleServiceRecord.jndiName, ne);
        }
    }

    /**
     * The JMX methods do nothing here; subclasses that support JMX override them.
     */
    @Override
    public void bindJMX(String jmxName, ModuleLifecycle module)
            throws ModuleConfigurationException {
        // no-op
    }

    @Override
    public void bindJMXForDynamicProxy(String jmxName, ModuleLifecycle module, Class interfaceClass)
            throws ModuleConfigurationException {
        // no-op
    }

    @Override
    public void bindJMXForObject(String jmxName, Serializable object, Class interfaceClass)
            throws ModuleConfigurationException {
        // no-op
    }

    @Override
    public void unbindJMX(String jmxName)
            throws ModuleConfigurationException {
        // no-op
    }
}
