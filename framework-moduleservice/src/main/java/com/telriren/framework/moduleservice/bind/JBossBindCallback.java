/*
 * Implements the JBoss flavour of the bind callback. setupJNDI builds the module's naming context,
 * and the JMX methods register or remove MBeans directly on the JVM's platform MBeanServer. Each
 * JMX method first turns the name string into an ObjectName, so a malformed name fails before
 * anything is registered. Each checked JMX exception is rewrapped as a
 * ModuleConfigurationException that carries the module or object class, the JMX name and the
 * original cause.
 */
package com.telriren.framework.moduleservice.bind;

import com.telriren.framework.module.ModuleLifecycle;
import com.telriren.framework.moduleservice.ModuleConfigurationException;
import com.telriren.framework.moduleservice.util.JNDIUtils;

import java.io.Serializable;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Proxy;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * BindCallback implementation to handle JBoss
 * Registers MBeans with the platform javax.management.MBeanServer
 * 
 */
public class JBossBindCallback extends AbstractBindCallback
{

	/**
	 * Per-instance guard, so a setupJNDI call after a successful one returns early without
	 * creating new contexts.
	 */
	private boolean _initialized = false;
	/**
	 * Static, so every instance shares it; each constructor call assigns it again, with the same
	 * platform server each time.
	 */
	private static MBeanServer _server = null;
	
	public JBossBindCallback()
	{
		_server = ManagementFactory.getPlatformMBeanServer();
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
			_ctx = new InitialContext();

			// Starts at the root context and is replaced by the prefix subcontext only when a
			// namespace prefix is in use, so the module context is created beneath that prefix.
			Context prefixContext = _ctx; 
			if( isJNDINamespacePrefixInUse() )
			{
				// A prefix that names something other than a Context raises ClassCastException
				// here, which is handled below.
				prefixContext = (Context) _ctx.lookup(getJNDINamespacePrefix());
			}
			
			_moduleContext = JNDIUtils.createModuleContext(prefixContext,getJNDINamespace());
		}
		catch ( NamingException ne )
		{
			System.out.println("bindConfiguration failed to get InitialContext " + ne.toString());
			// Wrapped unchecked so callers need not declare NamingException; the cause is kept.
			throw new RuntimeException(ne);
		}
		catch( ClassCastException cce )
		{
			System.out.println("JNDI Context didnt cast");
			// The same exception is rethrown after printing, so callers see the original type.
			throw cce;
		}
		// Reached only when setup succeeded, so a failed setup is tried again on the next call.
		_initialized = true;
	}

	

	@Override
	public void bindJMX(String jmxName, ModuleLifecycle module ) throws ModuleConfigurationException
	{
		try
		{
			ObjectName jmxObjectName = new ObjectName(jmxName);
			// The module object itself is registered, so it must follow the JMX MBean rules or
			// NotCompliantMBeanException results.
			_server.registerMBean(module, jmxObjectName);
			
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
			// Registering a second time under the same name lands here; unbindJMX has to remove a
			// name before it can be reused.
			throw new ModuleConfigurationException("MBean instance already exists for module " + module.getClass().getName() + " (" + jmxName + ")",iaee);
		}
	}
	
	@Override
	public void bindJMXForDynamicProxy(String jmxName, ModuleLifecycle module, Class interfaceClass ) throws ModuleConfigurationException
	{
		try
		{
			ObjectName jmxObjectName = new ObjectName(jmxName);
			// module must be a java.lang.reflect.Proxy, or getInvocationHandler throws
			// IllegalArgumentException. The handler, not the proxy, becomes the MBean, exposing
			// only interfaceClass's methods, and StandardMBean rejects a handler that does not
			// implement that interface.
			StandardMBean mbean = new StandardMBean(Proxy.getInvocationHandler(module), interfaceClass);

			_server.registerMBean(mbean, jmxObjectName);
			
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
			ObjectName jmxObjectName = new ObjectName(jmxName);
			// Wrapping makes interfaceClass the management interface, instead of an interface
			// found by naming convention on the object's class.
			StandardMBean mbean = new StandardMBean(object, interfaceClass);

			_server.registerMBean(mbean, jmxObjectName);
			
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
		try
		{
			// A null name counts as nothing to unbind, and the method returns without touching the
			// server.
			if( jmxName != null )
			{
				ObjectName jmxObjectName = new ObjectName(jmxName);
				_server.unregisterMBean(jmxObjectName);
			}
		}
		catch( MalformedObjectNameException mone )
		{
			throw new ModuleConfigurationException("Failed to create JMX Name for module " + jmxName, mone);
		}
		catch( InstanceNotFoundException infe )
		{
			// A name that was never registered, or was already removed, is reported as a
			// configuration error rather than ignored.
			throw new ModuleConfigurationException("Couldnt unbind " + jmxName + " wasnt found",infe);
		}
		catch( MBeanRegistrationException mbre )
		{
			throw new ModuleConfigurationException("Couldnt deregister " + jmxName,mbre);
		}
	}


}
