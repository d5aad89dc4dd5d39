/*
 * Implements the bind callback for the in-memory Tyrex naming service. setupJNDI builds an
 * InitialContext from explicit Tyrex properties rather than the environment's defaults, then
 * creates the module context beneath it. The JMX methods fetch the JVM's platform MBeanServer on
 * each call and do not use the naming context, so they work whether or not setupJNDI has run.
 * bindJMX reports failures as RuntimeException carrying only the message. The other JMX methods
 * wrap JMX failures in ModuleConfigurationException with the cause, and unbindJMX first skips null
 * or empty names.
 */
package com.telriren.framework.moduleservice.bind;

import com.telriren.framework.module.ModuleLifecycle;
import com.telriren.framework.moduleservice.ModuleConfigurationException;
import com.telriren.framework.moduleservice.util.JNDIUtils;

import java.io.Serializable;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Proxy;
import java.util.Properties;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * BindCallback implementation to handle Tyrex
 * Registers MBeans with the platform javax.management.MBeanServer
 * 
 */
public class TyrexBindCallback extends AbstractBindCallback
{

	
	/**
	 * Set only at the end of a successful setup, so later calls return early and a failed setup is
	 * tried again.
	 */
	private boolean _initialized = false;

	public TyrexBindCallback()
	{
	}

	@Override
	protected void setupJNDI()
	{
		if (_initialized)
		{
			return;
		}
		try
		{
			// Properties passed to the InitialContext constructor take precedence over system
			// properties and jndi.properties, so the context is always built by the Tyrex factory.
			Properties properties = new Properties();
			// Factory that creates the initial in-memory context.
			properties.setProperty("java.naming.factory.initial","tyrex.naming.MemoryContextFactory");
			// Package prefix searched for URL context factories when a name carries a URL scheme.
			properties.setProperty("java.naming.factory.url.pkgs","tyrex.naming");
			properties.setProperty("java.naming.provider.url","/");
			
			_ctx = new InitialContext(properties);
			
			_moduleContext = JNDIUtils.createModuleContext(_ctx,getJNDINamespace());

			_initialized = true;
			return;
		}
		catch ( NamingException ne )
		{
			// Wrapped unchecked with the cause kept; _initialized stays false, so the next call
			// retries.
			throw new RuntimeException(ne);
		}
	}

	

	@Override
	public void bindJMX(String jmxName, ModuleLifecycle module ) throws ModuleConfigurationException
	{
		try
		{
			// getPlatformMBeanServer returns the same server on each call, so an MBean registered
			// here can later be removed by unbindJMX.
			MBeanServer server = ManagementFactory.getPlatformMBeanServer();
			ObjectName name = new ObjectName(jmxName);
			// The module object itself is registered, so it must follow the JMX MBean rules.
			server.registerMBean(module, name);
			return;
		}
		catch( NotCompliantMBeanException e )
		{
			// Each JMX failure in this method keeps only its message; the exception type and cause
			// are lost.
			throw new RuntimeException("JMX failed " + e.getMessage());
		}
		catch( MBeanRegistrationException e )
		{
			throw new RuntimeException("JMX failed " + e.getMessage());
		}
		catch( MalformedObjectNameException e )
		{
			throw new RuntimeException("JMX failed " + e.getMessage());
		}
		catch( InstanceAlreadyExistsException e )
		{
			throw new RuntimeException("JMX failed " + e.getMessage());
		}
	}
	
	@Override
	public void bindJMXForDynamicProxy(String jmxName, ModuleLifecycle module, Class interfaceClass ) throws ModuleConfigurationException
	{
		try
		{
			MBeanServer server = ManagementFactory.getPlatformMBeanServer();
			ObjectName jmxObjectName = new ObjectName(jmxName);
			// module must be a Proxy, or getInvocationHandler throws IllegalArgumentException. Its
			// handler must implement interfaceClass and is registered in place of the proxy.
			StandardMBean mbean = new StandardMBean(Proxy.getInvocationHandler(module), interfaceClass);

			server.registerMBean(mbean, jmxObjectName);
			return;
		}
		catch( MalformedObjectNameException mone )
		{
			throw new ModuleConfigurationException("Failed to create JMX Name for module " + module.getClass().getName() + " (" + jmxName + ")" , mone);
		}
		catch( MBeanRegistrationException mbre )
		{
			throw new ModuleConfigurationException("Failed to register MBean for module " + module.getClass().getName() + " (" + jmxName + ")",mbre);
		}
		catch( NotCompliantMBeanException ncmbe )
		{
			throw new ModuleConfigurationException("MBean not compliant for module " + module.getClass().getName() + " (" + jmxName + ")",ncmbe);
		}
		catch( InstanceAlreadyExistsException iaee )
		{
			throw new ModuleConfigurationException("MBean instance already exists for module " + module.getClass().getName() + " (" + jmxName + ")",iaee);
		}
	}
	
	@Override
	public void bindJMXForObject(String jmxName, Serializable object, Class interfaceClass ) throws ModuleConfigurationException
	{
		try
		{
			MBeanServer server = ManagementFactory.getPlatformMBeanServer();
			ObjectName jmxObjectName = new ObjectName(jmxName);
			// Wrapping makes interfaceClass the management interface, and StandardMBean rejects an
			// object that does not implement it.
			StandardMBean mbean = new StandardMBean(object, interfaceClass);

			server.registerMBean(mbean, jmxObjectName);
			return;
		}
		catch( MalformedObjectNameException mone )
		{
			throw new ModuleConfigurationException("Failed to create JMX Name for object " + object.getClass().getName() + " (" + jmxName + ")" , mone);
		}
		catch( MBeanRegistrationException mbre )
		{
			throw new ModuleConfigurationException("Failed to register MBean for object " + object.getClass().getName() + " (" + jmxName + ")",mbre);
		}
		catch( NotCompliantMBeanException ncmbe )
		{
			throw new ModuleConfigurationException("MBean not compliant for object " + object.getClass().getName() + " (" + jmxName + ")",ncmbe);
		}
		catch( InstanceAlreadyExistsException iaee )
		{
			throw new ModuleConfigurationException("MBean instance already exists for object " + object.getClass().getName() + " (" + jmxName + ")",iaee);
		}
	}
	
	@Override
	public void unbindJMX(String jmxName) throws ModuleConfigurationException
	{
		// A null or empty name means there is nothing to unbind, so unbindJMX("") returns without
		// touching the server or throwing.
		if( jmxName == null || jmxName.length()<=0)
		{
			return;
		}
		try
		{
			MBeanServer server = ManagementFactory.getPlatformMBeanServer();
			ObjectName jmxObjectName = new ObjectName(jmxName);

			// A name that was never registered raises InstanceNotFoundException, which is reported
			// below as a configuration error.
			server.unregisterMBean(jmxObjectName);
			return;
		}
		catch( MalformedObjectNameException mone )
		{
			throw new ModuleConfigurationException("Failed to create JMX Name for module (" + jmxName + ")" , mone);
		}
		catch( MBeanRegistrationException mbre )
		{
			throw new ModuleConfigurationException("Failed to unregister MBean for module ("  + jmxName + ")",mbre);
		}
		catch( InstanceNotFoundException infe )
		{
			throw new ModuleConfigurationException("MBean instance didnt exist for module (" + jmxName + ")",infe);
		}
	}


}
