/*
 * Turns a list of parsed configuration objects into running modules. bind creates each module or
 * proxy according to its configuration type and hands it to the BindCallback, which returns a
 * ModuleServiceRecord that is kept in list order. initialize then calls initialize on each
 * recorded module with its configuration URL, and unbind removes each record from the namespace
 * and shuts its module down. The callback must be set before bind or unbind is called, and
 * initialize only walks the records collected by the last bind. Cache and asynchronous proxy
 * classes are loaded by name on first use, so they are only needed on the classpath when such
 * configurations appear.
 */
package com.telriren.framework.moduleservice;

import com.telriren.framework.jms.publish.impl.PublishProxy;
import com.telriren.framework.jms.publish.impl.PublishQueuedProxy;
import com.telriren.framework.module.ModuleLifecycle;
import com.telriren.framework.module.exceptions.ModuleException;
import com.telriren.framework.moduleproxy.CachingProxy;
import com.telriren.framework.moduleproxy.HttpSerializerProxy;
import com.telriren.framework.moduleproxy.JBoss7SynchronousProxy;
import com.telriren.framework.moduleproxy.LegacySynchronousProxy;
import com.telriren.framework.moduleproxy.LocalJndiProxy;
import com.telriren.framework.moduleproxy.MockProxy;
import com.telriren.framework.moduleproxy.SynchronousProxy;
import com.telriren.framework.moduleproxy.TimerSynchronousProxy;
import com.telriren.framework.moduleservice.impl.configuration.generated.CacheConfiguration;
import com.telriren.framework.moduleservice.impl.configuration.generated.CachingProxyConfiguration;
import com.telriren.framework.moduleservice.impl.configuration.generated.MockProxyConfiguration;
import com.telriren.framework.moduleservice.impl.configuration.generated.ModuleConfiguration;
import com.telriren.framework.moduleservice.impl.configuration.generated.Property;
import com.telriren.framework.moduleservice.impl.configuration.generated.ProxyConfiguration;
import com.telriren.framework.moduleservice.impl.configuration.generated.PublishProxyConfiguration;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ModuleLoader
{
	/**
	 * Loaded by name rather than imported, so only a cache configuration needs this class to be
	 * present at run time.
	 */
	private static final String CACHE_MODULE_CLASS_NAME = "com.telriren.framework.cachemodule.impl.CacheModule";
	private static final String ASYNC_PROXY_CLASS_NAME = "com.telriren.framework.jmsmodule.impl.AsynchronousJMSProxy";
	
	/**
	 * Records returned by the callback, in the same order as the configurations that bind
	 * processed successfully; initialize and unbind both walk this order.
	 */
	private ArrayList _moduleServiceRecords;
	/**
	 * Must be set before bind or unbind; bind only catches ModuleConfigurationException, so a null
	 * callback ends the whole loop with a NullPointerException.
	 */
	private BindCallback _bindCallback;
	private Class _cacheModuleClass;
	private Class _asynchronousProxyClass;
	private Method _asynchronousProxyMethod;

	/**
	 * Constants are lowercase with no hyphens because createProxy normalises the configured proxy
	 * type to that form before calling valueOf.
	 */
	public enum ProxyType
	{
		asynchronous,
		synchronous,
		jboss7synchronous,
		timersynchronous,
		localjndi,
		legacysynchronous,
		caching, 
		httpserializerproxy;
	}
		
	private Log _log = LogFactory.getLog(this.getClass());

	public ModuleLoader()
	{
		_moduleServiceRecords = new ArrayList();
	}

	public BindCallback getBindCallback()
	{
		return _bindCallback;
	}

	public void setBindCallback(BindCallback bindCallback)
	{
		_bindCallback = bindCallback;
	}

	/**
	 * Loads the class on the first call and keeps it; if it is not found, the trace is printed,
	 * null is returned and the next call tries again.
	 */
	public Class getCacheModuleClass()
	{
		if(_cacheModuleClass == null)
		{
			try
			{
				_cacheModuleClass = Class.forName(CACHE_MODULE_CLASS_NAME);
			}
			catch (ClassNotFoundException e)
			{
				e.printStackTrace();
			}
		}
		return _cacheModuleClass;
	}
	
	public Class getAsynchronousProxyClass()
	{
		if(_asynchronousProxyClass == null)
		{
			try
			{
				_asynchronousProxyClass = Class.forName(ASYNC_PROXY_CLASS_NAME);
			}
			catch (ClassNotFoundException e)
			{
				e.printStackTrace();
			}
		}
		return _asynchronousProxyClass;
	}
	
	/**
	 * Looks up a declared newInstance(Class) method on the asynchronous proxy class. If that class
	 * could not be loaded, getDeclaredMethod is called on null, and the NullPointerException is
	 * caught so that null is returned and the lookup is retried on the next call.
	 */
	public Method getAsynchronousProxyMethod()
	{
		if(_asynchronousProxyMethod == null)
		{
			try
			{
				_asynchronousProxyMethod = getAsynchronousProxyClass().getDeclaredMethod("newInstance", new Class[]{Class.class});
			}
			catch (NoSuchMethodException e)
			{
				e.printStackTrace();
			}
			catch (NullPointerException e)
			{
				e.printStackTrace();
			}
		}
		return _asynchronousProxyMethod;
	}

	/**
	 * Clears the record list first, so records from an earlier bind are no longer reached by
	 * initialize or unbind. Each configuration is created and bound before the next one is looked
	 * at, so proxies that look up another module by JNDI name can find modules listed earlier. A
	 * ModuleConfigurationException skips only that configuration; objects of any other type are
	 * ignored.
	 */
	public void bind(List moduleConfigurations)
	{
		_moduleServiceRecords.clear();
		for (int i = 0; i < moduleConfigurations.size(); i++)
		{
			Object configuration = moduleConfigurations.get(i);
			try
			{
				if (configuration instanceof ModuleConfiguration)
				{
					ModuleConfiguration moduleConfiguration = (ModuleConfiguration)configuration;
					ModuleLifecycle module = createModule(moduleConfiguration);
					// Only a successful bind adds a record, so a module that fails to bind is
					// never initialized or shut down by this loader.
					_moduleServiceRecords.add(_bindCallback.bindModule(module, moduleConfiguration));
				}
				else if (configuration instanceof ProxyConfiguration)
				{
					ProxyConfiguration proxyConfiguration = (ProxyConfiguration)configuration;
					ModuleLifecycle module = createProxy(proxyConfiguration);
					_moduleServiceRecords.add(_bindCallback.bindProxy(module, proxyConfiguration));
				}
				else if (configuration instanceof CachingProxyConfiguration)
				{
					CachingProxyConfiguration cachingProxyConfiguration = (CachingProxyConfiguration)configuration;
					ModuleLifecycle module = createCachingProxy(cachingProxyConfiguration);
					_moduleServiceRecords.add(_bindCallback.bindCachingProxy(module, cachingProxyConfiguration));					
				}				
				else if (configuration instanceof CacheConfiguration)
				{
					CacheConfiguration cacheConfiguration = (CacheConfiguration)configuration;
					ModuleLifecycle module = createCache(cacheConfiguration);
					_moduleServiceRecords.add(_bindCallback.bindCache(module, cacheConfiguration));					
				}
				else if (configuration instanceof PublishProxyConfiguration)
				{
					PublishProxyConfiguration publishConfiguration = (PublishProxyConfiguration)configuration;
					ModuleLifecycle module = createPublishProxy(publishConfiguration);
					_moduleServiceRecords.add(_bindCallback.bindPublishProxy(module, publishConfiguration));	
				}
				else if (configuration instanceof MockProxyConfiguration)
				{
					MockProxyConfiguration mockConfiguration = (MockProxyConfiguration)configuration;
					ModuleLifecycle module = createMockProxy(mockConfiguration);
					_moduleServiceRecords.add(_bindCallback.bindMockProxy(module, mockConfiguration));
				}
			}
			catch (ModuleConfigurationException mce)
			{
				mce.printStackTrace();
			}
		}
	}

	/**
	 * Requires an accessible no-argument constructor, since Class.newInstance is used; the class
	 * is loaded with Class.forName.
	 */
	public ModuleLifecycle createModule(ModuleConfiguration moduleConfiguration) throws ModuleConfigurationException
	{
		try
		{
			Class moduleClass = Class.forName(moduleConfiguration.getClassName());
			Object moduleInstance = moduleClass.newInstance();
			if (!(moduleInstance instanceof ModuleLifecycle))
			{
				throw new ModuleConfigurationException("Module "+moduleConfiguration.getClassName() + " doesnt implement ModuleLifecycle");
			}
			return (ModuleLifecycle)moduleInstance;
		}
		catch (ClassNotFoundException cnfe)
		{
			String msg = cnfe.getMessage();
			// Prefers the message of the cause when there is one, so the thrown message names the
			// underlying loading problem.
			if(cnfe.getCause() != null)
			{
				msg = cnfe.getCause().getMessage();
			}
			throw new ModuleConfigurationException("Module "+moduleConfiguration.getClassName() + " CLASS NOT FOUND " + msg);
		}
		catch (InstantiationException ie)
		{
			throw new ModuleConfigurationException("Module "+moduleConfiguration.getClassName() + " couldnt be instantiated", ie);
		}
		catch (IllegalAccessException iae)
		{
			throw new ModuleConfigurationException("Module "+moduleConfiguration.getClassName() + " couldnt be instantiated", iae);
		}
	}

	/**
	 * Picks a proxy implementation from the configured proxy type and builds it for the configured
	 * interface. For example "Timer-Synchronous" becomes "timersynchronous" and selects
	 * TimerSynchronousProxy. An unknown type makes valueOf throw IllegalArgumentException, and a
	 * null type a NullPointerException; neither is caught here or in bind.
	 */
	public ModuleLifecycle createProxy(ProxyConfiguration proxyConfiguration) throws ModuleConfigurationException
	{
		try
		{
			Object proxy = null;
			Class proxyInterface = Class.forName(proxyConfiguration.getInterfaceName());
			String proxyType = proxyConfiguration.getProxyType();
			
			//strip out hyphens and make lowercase to match the ProxyType constants
			proxyType = proxyType.replaceAll("-", "").toLowerCase();
			
			// The caching constant has no case here, so proxy stays null and the instanceof check
			// below throws ModuleConfigurationException.
			switch(ProxyType.valueOf(proxyType))
			{
				case asynchronous:
					proxy = getAsynchronousProxyInstance(proxyInterface);
					break;
				case timersynchronous:
					proxy = TimerSynchronousProxy.newInstance(proxyInterface);
					break;
				case synchronous:
					proxy = SynchronousProxy.newInstance(proxyInterface);
					break;
				case jboss7synchronous:
					proxy = JBoss7SynchronousProxy.newInstance(proxyInterface);
					break;
				case legacysynchronous:
					proxy = LegacySynchronousProxy.newInstance(proxyInterface);
					break;
				case httpserializerproxy:
					proxy = HttpSerializerProxy.newInstance(proxyInterface);
					break;					
				case localjndi:
					try
					{
						// The configuration URL is used as the JNDI name of the target module,
						// which must already have been bound by an earlier entry in the list.
						ModuleLifecycle proxyFor = ModuleLookupService.getInstance().lookupModule(proxyConfiguration.getConfigurationUrl());
						proxy = LocalJndiProxy.newInstance(proxyInterface, proxyFor, makePropertiesMap(proxyConfiguration.getProperty()));
						break;
					}
					catch(ModuleLookupException e)
					{
						throw new ModuleConfigurationException("Invalid local jndi proxy -- "+proxyConfiguration.getConfigurationUrl()+" module must be available (i.e. created and binded) before this proxy is created.");
					}
			}
			if (!(proxy instanceof ModuleLifecycle))
			{
				throw new ModuleConfigurationException("Proxy "+proxyConfiguration.getInterfaceName() + " doesnt implement ModuleLifecycle");
			}
			return (ModuleLifecycle)proxy;
		}
		catch (ClassNotFoundException e)
		{
			throw new ModuleConfigurationException("Proxy "+proxyConfiguration.getInterfaceName() + " not found");
		}
	}
	
	/**
	 * Returns null, not an empty map, when the list is null or empty. Each element must be a
	 * Property; if two share a name, the later value replaces the earlier one.
	 */
	private Map<String, String> makePropertiesMap(List propertyList)
	{
		Map<String, String> map = null;
		
		if(propertyList != null && !propertyList.isEmpty())
		{
			map = new HashMap<String, String>(propertyList.size());
			for(Object property: propertyList)
			{
				map.put(((Property)property).getName(), ((Property)property).getValue());
			}
		}
		return map;
	}
	
	/**
	 * Any failure becomes a ModuleConfigurationException saying the proxy was not found. This
	 * includes a missing class, where the method is null and invoke throws NullPointerException,
	 * as well as an exception thrown by newInstance itself. The cause is not attached.
	 */
	private Object getAsynchronousProxyInstance(Class proxyInterface) throws ModuleConfigurationException
	{
		try
		{
			return getAsynchronousProxyMethod().invoke(getAsynchronousProxyClass(), proxyInterface);
		}
		catch(Throwable e)
		{
			throw new ModuleConfigurationException("Proxy "+proxyInterface.getName() + " not found");
		}
	}

	/**
	 * If the cache class could not be loaded, getCacheModuleClass returns null and newInstance
	 * throws NullPointerException, which is caught here. It then surfaces as the same
	 * ModuleConfigurationException as a failed constructor.
	 */
	public ModuleLifecycle createCache(CacheConfiguration cacheConfiguration) throws ModuleConfigurationException
	{
		Object cacheModule;
		try
		{
			cacheModule = getCacheModuleClass().newInstance();
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			throw new ModuleConfigurationException("Cache module implementation could not be instantiated (jndi="+cacheConfiguration.getJndiName() + ")");
		}
		if (cacheModule instanceof ModuleLifecycle)
		{
			return (ModuleLifecycle)cacheModule;
		}
		throw new ModuleConfigurationException("Cache (jndi="+cacheConfiguration.getJndiName() + ") doesnt implement ModuleLifecycle");
	}
	
	/**
	 * Looks up the delegate by its JNDI name and wraps it, so the delegate configuration must
	 * appear earlier in the list than this one. Any failure in loading, lookup or construction is
	 * printed and rethrown without its cause.
	 */
	public ModuleLifecycle createCachingProxy(CachingProxyConfiguration cachingProxyConfiguration) throws ModuleConfigurationException
	{
		Object cachingProxy;
		try
		{
			Class proxyInterface = Class.forName(cachingProxyConfiguration.getInterfaceName());
			
			Object delegate = ModuleLookupService.getInstance().lookupModule(cachingProxyConfiguration.getDelegateJndiName());

			cachingProxy = CachingProxy.newInstance(proxyInterface, cachingProxyConfiguration.getJndiName(), delegate, cachingProxyConfiguration.getDelegateJndiName(), cachingProxyConfiguration.isLogTimings());
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			throw new ModuleConfigurationException("Caching proxy implementation could not be instantiated (jndi="+cachingProxyConfiguration.getJndiName() + ")");
		}
		if (cachingProxy instanceof ModuleLifecycle)
		{
			return (ModuleLifecycle)cachingProxy;
		}
		throw new ModuleConfigurationException("Cache (jndi="+cachingProxyConfiguration.getJndiName() + ") doesn't implement ModuleLifecycle");
	}
	
	public ModuleLifecycle createPublishProxy(PublishProxyConfiguration publishConfiguraiton) throws ModuleConfigurationException
	{
		Object publishProxy;
		try
		{
			Class proxyInterface = Class.forName(publishConfiguraiton.getInterfaceName());
			
			// The publish module named by the JMS publish JNDI name must already be bound, because
			// it is looked up before either proxy is built.
			Object publishModule = ModuleLookupService.getInstance().lookupModule(publishConfiguraiton.getJmsPublishJndiName());
			
			// isQueued returns a Boolean; a null value throws NullPointerException, which the
			// catch below turns into ModuleConfigurationException. True selects the queued publish
			// proxy.
			if(publishConfiguraiton.isQueued().booleanValue())
			{
				publishProxy = PublishQueuedProxy.newInstance(proxyInterface, publishConfiguraiton.getJndiName(), publishConfiguraiton.getJmsPublishJndiName(), publishModule);
			}
			else
			{
				publishProxy = PublishProxy.newInstance(proxyInterface, publishConfiguraiton.getJndiName(), publishConfiguraiton.getJmsPublishJndiName(), publishModule);
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			throw new ModuleConfigurationException("Publish Proxy implementation could not be instantiated (jndi="+publishConfiguraiton.getJndiName() + ")");
		}
		if (publishProxy instanceof ModuleLifecycle)
		{
			return (ModuleLifecycle)publishProxy;
		}
		throw new ModuleConfigurationException("Publish (jndi="+publishConfiguraiton.getJndiName() + ") doesnt implement ModuleLifecycle");
	}
	
	public ModuleLifecycle createMockProxy(MockProxyConfiguration mockProxyConfiguration) throws ModuleConfigurationException
	{
		Object mockProxy;
		try
		{
			Class proxyInterface = Class.forName(mockProxyConfiguration.getInterfaceName());
							
			// The delegate class name from the configuration is passed to the mock proxy
			// unchanged; it is not loaded or checked here.
			mockProxy = MockProxy.newInstance(proxyInterface, mockProxyConfiguration.getJndiName(), mockProxyConfiguration.getDelegateClass());
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			throw new ModuleConfigurationException("Mock proxy implementation could not be instantiated (jndi="+mockProxyConfiguration.getJndiName() + ")");
		}
		if (mockProxy instanceof ModuleLifecycle)
		{
			return (ModuleLifecycle)mockProxy;
		}
		throw new ModuleConfigurationException("Mock (jndi="+mockProxyConfiguration.getJndiName() + ") doesn't implement ModuleLifecycle");
	}

	/**
	 * Initializes the modules in bind order and stops at the first failure. Modules before the
	 * failing one stay initialized, and those after it are not initialized.
	 */
	public void initialize() throws ModuleConfigurationException
	{
		for (int i = 0; i < _moduleServiceRecords.size(); i++)
		{
			ModuleServiceRecord moduleServiceRecord = (ModuleServiceRecord)_moduleServiceRecords.get(i);
			try
			{
				moduleServiceRecord.module.initialize(moduleServiceRecord.configurationURL);
			}
			catch (ModuleException me)
			{
				_log.error("Module init error: " + me.getMessage(), me);
				throw new ModuleConfigurationException("Failed to initialize module " + moduleServiceRecord + " due to exception: " + me.getMessage());
			}
		}
	}

	/**
	 * Unbinds each record from its namespace and then shuts its module down. A failure in either
	 * step is printed and the loop moves on, so shutdown still runs when unbinding fails. The list
	 * is emptied afterwards, so a second call does nothing.
	 */
	public void unbind()
	{
		for (int i = 0; i < _moduleServiceRecords.size(); i++)
		{
			ModuleServiceRecord moduleServiceRecord = (ModuleServiceRecord)_moduleServiceRecords.get(i);
			try
			{
				_bindCallback.unbind(moduleServiceRecord);
			}
			catch (ModuleConfigurationException mce)
			{
				mce.printStackTrace();
			}
			try
			{
				moduleServiceRecord.module.shutdown();
			}
			catch (ModuleException me)
			{
				me.printStackTrace();
			}
		}
		_moduleServiceRecords.clear();
	}

}
