/*
 * Implements the bind callback for an application server's own naming service. setupJNDI creates a
 * default InitialContext and the module context directly beneath it. Each JMX method looks up the
 * MBeanServer at java:comp/env/jmx/MBeanServer on every call through _ctx, which setupJNDI
 * assigns, so JNDI setup has to happen before any bind or unbind. bindJMX turns every failure into
 * a RuntimeException carrying only the message. The other JMX methods do the same for naming
 * failures but wrap JMX failures in ModuleConfigurationException with the cause attached.
 */
package com.telriren.framework.moduleservice.bind;

import com.telriren.framework.module.ModuleLifecycle;
import com.telriren.framework.moduleservice.ModuleConfigurationException;
import com.telriren.framework.moduleservice.util.JNDIUtils;

import java.io.Serializable;
import java.lang.reflect.Proxy;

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
 * BindCallback implementation to handle native JNDI implementations from App Server
 * Registers MBeans with the javax.management.MBeanServer looked up through JNDI
 * 
 */
public class NativeBindCallback extends AbstractBindCallback
{

	/**
	 * Set only after both contexts are created, so a failed setup is attempted again on the next
	 * call.
	 */
	private boolean _initialized = false;

	public NativeBindCallback()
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
			_ctx = new InitialContext();
			// No namespace prefix is applied here; the module context is created directly under
			// the initial context.
			_moduleContext = JNDIUtils.createModuleContext(_ctx,getJNDINamespace());
		}
		catch ( NamingException ne )
		{
			// The NamingException is dropped, and only this fixed message reaches the caller.
			throw new RuntimeException("JNDI Failed to retrieve InitialContext");
		}
		_initialized = true;
	}

	

	@Override
	public void bindJMX(String jmxName, ModuleLifecycle module ) throws ModuleConfigurationException
	{
		try
		{
			// Looked up on each call, so whatever server is bound at this name when the call runs
			// is the one used.
			MBeanServer server = (MBeanServer) _ctx.lookup("java:comp/env/jmx/MBeanServer");
			ObjectName name = new ObjectName(jmxName);
			server.registerMBean(module, name);
			return;
		}
		catch( NamingException ne )
		{
			// The lookup name is fixed, so an environment with no MBeanServer bound there fails on
			// every call through this path.
			throw new RuntimeException("JMX failed on naming exception (is your JNDIModuleLoader in Module configurations supposed to be using native?)" + ne.getMessage());
		}
		catch( NotCompliantMBeanException e )
		{
			// Each JMX failure in this method loses its exception type and cause and keeps only
			// the message text.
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
			MBeanServer server = (MBeanServer) _ctx.lookup("java:comp/env/jmx/MBeanServer");
			ObjectName jmxObjectName = new ObjectName(jmxName);
			// module must be a Proxy, and its invocation handler, which must implement
			// interfaceClass, is what gets registered.
			StandardMBean mbean = new StandardMBean(Proxy.getInvocationHandler(module), interfaceClass);

			server.registerMBean(mbean, jmxObjectName);
			return;
		}
		catch( NamingException ne )
		{
			// Naming failures stay unchecked here, while the JMX failures below become
			// ModuleConfigurationException, so a caller catching only the checked type will not
			// see a missing server.
			throw new RuntimeException("JMX failed " + ne.getMessage());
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
			MBeanServer server = (MBeanServer) _ctx.lookup("java:comp/env/jmx/MBeanServer");
			ObjectName jmxObjectName = new ObjectName(jmxName);
			// Wrapping exposes only interfaceClass's methods, and StandardMBean rejects an object
			// that does not implement it.
			StandardMBean mbean = new StandardMBean(object, interfaceClass);

			server.registerMBean(mbean, jmxObjectName);
			return;
		}
		catch( NamingException ne )
		{
			throw new RuntimeException("JMX failed " + ne.getMessage());
		}
		catch( MalformedObjectNameException mone )
		{
			throw new ModuleConfigurationException("Failed to create JMX Name for module " + object.getClass().getName() + " (" + jmxName + ")" , mone);
		}
		catch( MBeanRegistrationException mbre )
		{
			throw new ModuleConfigurationException("Failed to register MBean for module " + object.getClass().getName() + " (" + jmxName + ")",mbre);
		}
		catch( NotCompliantMBeanException ncmbe )
		{
			throw new ModuleConfigurationException("MBean not compliant for module " + object.getClass().getName() + " (" + jmxName + ")",ncmbe);
		}
		catch( InstanceAlreadyExistsException iaee )
		{
			throw new ModuleConfigurationException("MBean instance already exists for module " + object.getClass().getName() + " (" + jmxName + ")",iaee);
		}
	}
	
	@Override
	public void unbindJMX(String jmxName) throws ModuleConfigurationException
	{
		try
		{
			MBeanServer server = (MBeanServer) _ctx.lookup("java:comp/env/jmx/MBeanServer");
			ObjectName jmxObjectName = new ObjectName(jmxName);

			// The name is removed from whichever server the lookup returned, which must be the
			// server that registered it.
			server.unregisterMBean(jmxObjectName);
			return;
		}
		catch( NamingException ne )
		{
			throw new RuntimeException("JMX failed " + ne.getMessage());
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
			// Removing a name that is not registered is an error, not a no-op.
			throw new ModuleConfigurationException("MBean instance didnt exist for module (" + jmxName + ")",infe);
		}
	}


}
