package com.telriren.framework.moduleservice;

import com.telriren.framework.module.ModuleLifecycle;
import com.telriren.framework.moduleservice.impl.configuration.generated.CacheConfiguration;
import com.telriren.framework.moduleservice.impl.configuration.generated.CachingProxyConfiguration;
import com.telriren.framework.moduleservice.impl.configuration.generated.MockProxyConfiguration;
import com.telriren.framework.moduleservice.impl.configuration.generated.ModuleConfiguration;
import com.telriren.framework.moduleservice.impl.configuration.generated.ProxyConfiguration;
import com.telriren.framework.moduleservice.impl.configuration.generated.PublishProxyConfiguration;

import java.io.Serializable;

/**
 * The BindCallback interface allows users of the framework to bind modules into a target namespace. 
 */
public interface BindCallback
{
	/**
	 * Obtain a string containing directory prefix (ie contexts) that will be prepended to
	 * the configured JNDI name.
	 * 
	 * @return JNDI namespace prefix
	 */
	public String getJNDINamespacePrefix();
	
	/**
	 * Set a string containing directory prefix (ie contexts) that will be prepended to 
	 * the configured JNDI name.
	 * 
	 * @param prefix JNDI directory prefix
	 */
	public void setJNDINamespacePrefix(String prefix);
	
	/**
	 * Obtain the flag indicating if a string containing name space prefix should be
	 * prepended to all JNDI binded objects.
	 * 
	 * @return boolean true if the JNDI namespace prefix should be prepended
	 */
	public boolean isJNDINamespacePrefixInUse();
	/**
	 * Set a flag indicating if a string containing name space prefix should be
	 * prepended to all JNDI binded objects.
	 * 
	 * @param usePrefix true if the JNDI namespace prefix should be prepended
	 */
	public void setJNDINamespacePrefixInUse(boolean usePrefix);
		
	
	/**
	 * Obtain a string containing directory prefix (ie contexts) that will be prepended to
	 * the configured JNDI name
	 * 
	 * @return JNDI namespace
	 */
	public String getJNDINamespace();
	
	/**
	 * Set a string containing directory prefix (ie contexts) that will be prepended to
	 * the configured JNDI name.
	 * 
	 * @param namespace JNDI directory prefix
	 */
	public void setJNDINamespace(String namespace);
	
	
	/**
	 * Bind a ModuleLifeCycle implementation into a target namespace
	 * 
	 * @param module instance of the ModuleLifeCycle to be binded to a target namespace
	 * @param moduleConfiguration parsed configuration binded to this at startup
	 * @return ModuleServiceRecord An annotated holder containing the binded module and the configuration URL (if set)
	 * @throws ModuleConfigurationException if the binding operation fails
	 */
	public ModuleServiceRecord bindModule(ModuleLifecycle module, ModuleConfiguration moduleConfiguration) throws ModuleConfigurationException;
	
	/**
	 * Bind a ModuleLifecycle implementation, that is an automatically generated proxy 
	 * implementation of a user provided interface, into a target namespace.
	 * 
	 * @param proxyModule instance of the ModuleLifeCycle to be binded to a target namespace
	 * @param proxyConfiguration parsed configuration binded to this at startup
	 * @return ModuleServiceRecord An annotated holder containing the binded module and the configuration URL (if set)
	 * @throws ModuleConfigurationException if the binding operation fails
	 */
	public ModuleServiceRecord bindProxy(ModuleLifecycle proxyModule, ProxyConfiguration proxyConfiguration) throws ModuleConfigurationException;
	
	/**
	 * Bind a ModuleLifeCycle implementation, that is an automatically generated cache implementation,
	 * into a target namespace.
	 * 
	 * @param cacheModule instance of the ModuleLifeCycle to be binded to a target namespace
	 * @param cacheConfiguration parsed configuration binded to this at startup
	 * @return ModuleServiceRecord An annotated holder containing the binded module and the configuration URL (if set)
	 * @throws ModuleConfigurationException if the binding operation fails
	 */
	public ModuleServiceRecord bindCache(ModuleLifecycle cacheModule, CacheConfiguration cacheConfiguration) throws ModuleConfigurationException;
	
	/**
	 * Bind a ModuleLifecycle implementation, that is an automatically generated caching proxy,
	 * into a target namespace.
	 *  
	 * @param cachingProxyModule instance of the ModuleLifeCycle to be binded to a target namespace
	 * @param cachingProxyConfiguration parsed configuration binded to this at startup
	 * @return ModuleServiceRecord An annotated holder containing the binded module and the configuration URL (if set)
	 * @throws ModuleConfigurationException if the binding operation fails
	 */
	public ModuleServiceRecord bindCachingProxy(ModuleLifecycle cachingProxyModule, CachingProxyConfiguration cachingProxyConfiguration) throws ModuleConfigurationException;
	
	/**
	 * Bind a ModuleLifecycle implementation, that is an automatically generated publish proxy,
	 * into a target namespace.
	 * 
	 * @param proxyModule instance of the ModuleLifeCycle to be binded to a target namespace
	 * @param publishConfiguration parsed configuration binded to this at startup
	 * @return ModuleServiceRecord An annotated holder containing the binded module and the configuration URL (if set)
	 * @throws ModuleConfigurationException if the binding operation fails
	 */
	public ModuleServiceRecord bindPublishProxy(ModuleLifecycle proxyModule, PublishProxyConfiguration publishConfiguration) throws ModuleConfigurationException;

	/**
	 * Bind a ModuleLifecycle implementation, that is an automatically generated Mock Proxy,
	 * into a target namespace.
	 * 
	 * @param proxyModule instance of the ModuleLifeCycle to be binded to a target namespace
	 * @param mockConfiguration parsed configuration binded to this at startup
	 * @return ModuleServiceRecord An annotated holder containing the binded module and the configuration URL (if set)
	 * @throws ModuleConfigurationException if the binding operation fails
	 */
	public ModuleServiceRecord bindMockProxy(ModuleLifecycle proxyModule, MockProxyConfiguration mockConfiguration) throws ModuleConfigurationException;

	/**
	 * Remove a binded ModuleServiceRecord from a its target namespace
	 * 
	 * @param record An annotated holder containing the binded module and the configuration URL (if set)
	 * @throws ModuleConfigurationException if the unbinding operation fails
	 */
	public void unbind(ModuleServiceRecord record) throws ModuleConfigurationException;


	/**
	 * Create and register module jmx MBeans.
	 * 
	 * @param jmxName module's jmx name
	 * @param module module to create a JMX mbean for
	 * @throws ModuleConfigurationException
	 */
	public void bindJMX(String jmxName, ModuleLifecycle module)throws ModuleConfigurationException;
	

	/**
	 * Create and register module proxy jmx MBeans.
	 * 
	 * @param jmxName module's jmx name
	 * @param module module to create a JMX mbean for
	 * @param moduleInterface the interface of the module
	 * @throws ModuleConfigurationException
	 */
	public void bindJMXForDynamicProxy(String jmxName, ModuleLifecycle module, Class moduleInterface)throws ModuleConfigurationException;
	
	/**
	 * Create and register module  jmx MBean for this object
	 * 
	 * @param jmxName module's jmx name
	 * @param object object to create a JMX mbean for
	 * @param moduleInterface the interface of the module
	 * @throws ModuleConfigurationException
	 */
	public void bindJMXForObject(String jmxName, Serializable object, Class moduleInterface)throws ModuleConfigurationException;
	
	/**
	 * remove module a jmx MBeans.
	 * 
	 * @param jmxName module's jmx name
	 * @throws ModuleConfigurationException
	 */
	public void unbindJMX(String jmxName)throws ModuleConfigurationException;	

}
