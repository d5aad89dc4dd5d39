package com.telriren.framework.moduleproxy;

import com.telriren.framework.module.ModuleLifecycle;
import com.telriren.framework.module.configuration.ConfigurationLoader;
import com.telriren.framework.module.exceptions.InvalidConfigurationException;
import com.telriren.framework.module.exceptions.ModuleException;
import com.telriren.framework.moduleproxy.configuration.proxy.generated.jboss7synchronous.SynchronousProxyConfiguration;
import com.telriren.framework.moduleproxy.util.ProxyInvokeMethodUtil;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jboss.naming.remote.client.InitialContextFactory;

public class JBoss7SynchronousProxy implements ModuleLifecycle,
		InvocationHandler, Serializable, JBoss7SynchronousProxyMBean {

	protected final transient Log _log = LogFactory.getLog(getClass());
	protected final Class _proxyInterface;

	private Context _context;

	private Object _beanHome;
	private String _jndiName;
	private Properties _ejbProperties = new Properties();
	private boolean _inJBoss;
	private AtomicBoolean _initialized;
	private long _acquiredTime = -1l;
	protected boolean _logging;

	public JBoss7SynchronousProxy(Class proxyInterface) {
		_proxyInterface = proxyInterface;
		_initialized = new AtomicBoolean(false);
		_logging = false;
		_inJBoss = areWeInsideJBoss7();
	}

	/*
	 * Our Jboss7 library client jar contains ninth level dependencies on other
	 * jboss libraries so attempt to eliminate these is hard. Use a bit of a
	 * trick for determining if we are running inside JBoss 7 to avoid these
	 * dependencies from needing to be explicitly on the classpath
	 */
	private boolean areWeInsideJBoss7() {
		try {
			// has there been some interaction with a
			// java.lang.management.MxBeanServer?
			Class managementFactory = Class
					.forName("java.lang.management.ManagementFactory");

			Method platformMBeanServer = managementFactory
					.getMethod("getPlatformMBeanServer");

			Object mbeanServer = platformMBeanServer.invoke(null);
			_log.info("Found MBeanServer::"
					+ mbeanServer.getClass().getName());
			return mbeanServer.getClass().getName().startsWith("org.jboss");

		} catch (ClassNotFoundException cnfe) {
		} catch (NoSuchMethodException nsme) {
		} catch (InvocationTargetException ite) {
		} catch (IllegalAccessException iae) {
		}
		return false;
	}

	public static Object newInstance(Class proxyInterface) {
		Class[] proxyInterfaces = { proxyInterface, ModuleLifecycle.class };
		return Proxy.newProxyInstance(proxyInterface
				.getClassLoader(), proxyInterfaces, new JBoss7SynchronousProxy(
				proxyInterface));
	}

	public void initialize(String configurationURL)
			throws InvalidConfigurationException {

		ConfigurationLoader loader = new ConfigurationLoader(
				SynchronousProxyConfiguration.class.getPackage().getName());

		SynchronousProxyConfiguration configuration = (SynchronousProxyConfiguration) loader
				.loadModuleConfiguration(configurationURL);
		initialize(configuration);
	}

	public void initialize(SynchronousProxyConfiguration configuration)
			throws InvalidConfigurationException {
		if (_log.isInfoEnabled()) {
			_log.info("InJBoss is " + _inJBoss);
		}

		if (_inJBoss == false) {
			String[] hosts = configuration.getHost().split(",");
			String[] hostPort = hosts[0].split(":");
			String host = hostPort[0];
			String port;

			if (hostPort.length == 2) {
				port = hostPort[1];
			} else {
				port = "4447";
			}

			_ejbProperties = new Properties();
			_ejbProperties.put(Context.INITIAL_CONTEXT_FACTORY,
					InitialContextFactory.class.getName());
			_ejbProperties.put(Context.PROVIDER_URL, "remote://" + host + ":"
					+ port);
			_ejbProperties.put("jboss.naming.client.ejb.context", true);

			_jndiName = configuration.getAppName() + "/"
					+ configuration.getModuleName() + "/"
					+ configuration.getDistinctName() + "/"
					+ configuration.getBeanName() + "!"
					+ _proxyInterface.getName();
		} else {
			_jndiName = "ejb:" + configuration.getAppName() + "/"
					+ configuration.getModuleName() + "/"
					+ configuration.getDistinctName() + "/"
					+ configuration.getBeanName() + "!"
					+ _proxyInterface.getName();
		}

		if (_log.isInfoEnabled()) {
			_log.info("Setting jndiName to " + _jndiName);
		}
	}

	protected final String getJndiName() {
		return _jndiName;
	}

	private boolean isInitialized() {
		return _initialized.get();
	}

	private synchronized void setupEJB(long callTime)
			throws ClassNotFoundException, NoSuchMethodException,
			NamingException, CommunicationException {
		if (_acquiredTime < callTime) {
			try {
				if (_inJBoss) {
					_ejbProperties.put(Context.URL_PKG_PREFIXES,
							"org.jboss.ejb.client.naming");
				}

				if (_context != null) {
					_context.close();
				}
				_context = new InitialContext(_ejbProperties);
				_beanHome = _context.lookup(_jndiName);

				_acquiredTime = System.currentTimeMillis();
				// a failed lookup leaves the flag clear, so the next call sets up again
				_initialized.set(true);
			} catch (CommunicationException ce) {
				if (_log.isWarnEnabled()) {
					_log.warn("Failed to find interface using context env "
							+ (_context == null ? "null" : _context
									.getEnvironment()));
				}

				throw ce;

			}
		}
	}

	private synchronized void cleanupEjb() throws NamingException {

		try {
			_context.close();
			_acquiredTime = 0l;
		} finally {
			_initialized.set(false);
		}
	}

	public void shutdown() {
		// Clear all references to help with GC
		_beanHome = null;
		try {
			if (_context != null) {
				cleanupEjb();
			}
		} catch (NamingException e) {
			_log.warn("Closing the naming context failed", e);
		}
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

		if ((_logging == true)
		&& _log.isInfoEnabled()) {
			String name = method.getDeclaringClass().getName() + "::"
					+ method.getName();
			if (name.indexOf(".") > 0) {
				name = name.substring(name.lastIndexOf(".") + 1);
			}
			long before = System.currentTimeMillis();
			Object retval = doInvoke(proxy, method, args);
			long after = System.currentTimeMillis();
			_log.info("*** " + name + ": " + (after - before) + "ms");
			return retval;
		} else {
			return doInvoke(proxy, method, args);
		}
	}

	protected Object doInvoke(Object proxy, Method m, Object[] args)
			throws Throwable {
		int attempts = 11;

		// use this boolean rather than a recursive call so that the
		// exception catching loops already in place can kick in.
		boolean reConnect = true;

		while (reConnect) {
			reConnect = false;
			try {
				// if the proxy is the method's declaring class, or if the
				// proxy is a subclass of the method's declaring class, then
				// make the method call on the proxy's connection
				// This is a long way of saying method calls to the proxy itself
				// are not aimed at the proxy itself, but the remote module.
				if (_proxyInterface.equals(m.getDeclaringClass())
						|| m.getDeclaringClass().isAssignableFrom(
								_proxyInterface)) {
					if (_log.isDebugEnabled()) {
						_log.debug("Calling remote method " + m
								+ " Using args "
								+ (args == null ? "null" : Arrays
										.asList(args).toString()));
					}

					if (_initialized.get() == false) {
						setupEJB(System.currentTimeMillis());
					}

					return m.invoke(_beanHome, args);
				} else {
					return m.invoke(this, args);
				}
			} catch (InvocationTargetException e) {
				if ((e.getCause().getMessage() != null
						&& e.getCause().getMessage().indexOf("No EJB receiver") > -1)
						&& (attempts++ < 2)) {
					reConnect = true;

					// Looks like this may be an unrecoverable error -
					// JBoss7
					// client seems to get confused ending up in the
					// thread directory, so JNDI bindings bust.
					// Anyway give this a try
					_initialized.set(false);
					if (_log.isDebugEnabled()) {
						_log.debug("Clearing initialized flag to recover ejb handle",
								e);
					}
				} else {
					// Do we need to rewrap the exception if the interface
					// declares those thrown by the method?
					Class[] exceptionTypes = m.getExceptionTypes();
					for (Class exceptionType : exceptionTypes) {
						if (exceptionType.isAssignableFrom(e.getCause()
								.getClass())) {
							throw e.getCause();
						}
					}

					// If we make it here we are going to have to catch the
					// Throwable, rethrow the wrapped exception and log anyway.
					logThrowable(e);

					throw new ModuleException(
							"InvocationTargetException occurred", e);

				}
			} catch (Throwable t) {
				logThrowable(t);
				throw t;
			}
		}

		// Impossible case to return
		throw new UnsupportedOperationException("Method logic failed");
	}

	private void logThrowable(Throwable t) {
		_log.warn(t.getMessage(), t);

		Throwable cause = t.getCause();
		while (cause != null) {
			_log.warn(cause.getMessage(), cause);

			if (cause.getCause() == cause) {
				cause = null;
			} else {
				cause = cause.getCause();
			}
		}
	}

	public String showProxySettings() {
		StringBuilder sb = new StringBuilder();

		sb.append("Proxy Interface: ").append(
				_proxyInterface != null ? _proxyInterface.getName() : "");
		sb.append("\nBean Home: ").append(
				_beanHome != null ? _beanHome.getClass().getName() : "");
		sb.append("\nJndi Name: ").append(_jndiName);
		sb.append("\nInterface Name: ").append(_proxyInterface.getName());

		return sb.toString();

	}

	public String invokeProxyMethod(String methodName,
			String commaSeparatedParameters) {
		try {
			return ProxyInvokeMethodUtil.invokeProxyMethod(getProxyName(),
					this, _proxyInterface, methodName, commaSeparatedParameters);
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	public String toString() {
		return getProxyName();
	}

	private String getProxyName() {
		try {
			return getClass().getSimpleName() + " on " + (_proxyInterface != null ? _proxyInterface
					.getSimpleName() : "unknown");
		} catch (Throwable e) {
			return "Unknown Proxy Name (" + e.getMessage() + ")";
		}
	}
	
	public boolean isLoggingOn() {
		return _logging && _log.isInfoEnabled();
	}
	
	
	public void turnLoggingOn() {
		_logging = true;
	}
	
	public void turnLoggingOff() {
		_logging = false;
	}
	
	public String describeLoggingOnStatus() {
		StringBuilder sb = new StringBuilder();
		sb.append("Logging flag on:            ").append(_logging);
		sb.append("\nLogging level info enabled: ").append(_log.isInfoEnabled());
		sb.append("\n__________________________________________\n");
		sb.append("Logging:                    ").append(isLoggingOn() ? "on" : "off");
		return sb.toString();
	}

}
