/*
 * Forwards calls on a module interface to a remote EJB session bean through a dynamic proxy.
 * initialize reads a SynchronousProxyConfiguration, builds JNDI properties and calls setupEJB,
 * which looks up and narrows the home interface and caches its no-argument create method. Each
 * call on the interface passes through invoke, doInvoke, remoteMethodCall and getEJBReference: a
 * fresh bean is created, the same-signature method is called on it, and the bean is removed. If
 * creating the bean fails, the home is looked up once more and the call retried, with _inSetup and
 * _acquiredTime coordinating concurrent callers.
 */
package com.telriren.framework.moduleproxy;

import com.telriren.framework.module.ModuleLifecycle;
import com.telriren.framework.module.configuration.ConfigurationLoader;
import com.telriren.framework.module.exceptions.InvalidConfigurationException;
import com.telriren.framework.module.exceptions.ModuleException;
import com.telriren.framework.moduleproxy.configuration.proxy.generated.synchronous.SynchronousProxyConfiguration;
import com.telriren.framework.moduleproxy.util.ProxyInvokeMethodUtil;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.ejb.EJBObject;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Provides a caching proxy to a session bean.
 */
public class SynchronousProxy implements ModuleLifecycle, InvocationHandler, Serializable, SynchronousProxyMBean {
  protected final transient Log _log = LogFactory.getLog(getClass());
  protected final Log getLogger() { return _log; }
  protected final Class _proxyInterface;
  private Object _beanHome;
  private String _jndiName;
  private String _logPrefix;
  private String _ejbHomeInterfaceName;

  private Properties _jndiProperties;
  /**
   * True only while setupEJB is running; getEJBReference waits on it before reading the cached
   * home.
   */
  private AtomicBoolean _inSetup;
  private transient Method _ejbCreateMethod;

  private boolean _allowDeferredRemoteEjbConnect;
  /**
   * Time of the last successful home lookup; -1 until then, so the first setupEJB call always
   * performs the lookup.
   */
  private long _acquiredTime = -1;
  protected boolean _logging;

  private static final String EJB_CREATE_METHOD = "create";
  /**
   * Class.getMethod treats a null parameter-type array as empty, so this selects the no-argument
   * create.
   */
  private static final Class[] EJB_CREATE_ARGS = null;

  public static Object newInstance(Class proxyInterface) {
    Class[] proxyInterfaces = {proxyInterface, ModuleLifecycle.class};
    return Proxy.newProxyInstance(
        proxyInterface.getClassLoader(), proxyInterfaces,
        new SynchronousProxy(proxyInterface)
    );
  }

  /**
   * Constructor.
   *
   * @param proxyInterface The interface that will be wrapped by this proxy.
   */
  protected SynchronousProxy(Class proxyInterface) {
    _proxyInterface = proxyInterface;
    _inSetup = new AtomicBoolean(false);
    _logging = false;
  }

  public void initialize(String configurationURL) throws InvalidConfigurationException {
    ConfigurationLoader loader = new ConfigurationLoader(SynchronousProxyConfiguration.class.getPackage().getName());
    SynchronousProxyConfiguration configuration = (SynchronousProxyConfiguration) loader.loadModuleConfiguration(configurationURL);
    initialize(configuration);
  }

  private String parseProviderHost(String url) {
    int index = Math.min(url.length(), url.indexOf("//") + 2);
    int lastIndex = Math.max(0, url.lastIndexOf(":"));
    return lastIndex > index ? url.substring(index, lastIndex) : "";
  }

  protected void initialize(SynchronousProxyConfiguration configuration) throws InvalidConfigurationException {
    // add jndi configuration properties for the proxy
    _jndiProperties = new Properties();
    // Properties rejects null values, so these three configuration values must be present or a
    // NullPointerException escapes before the try.
    _jndiProperties.put(Context.INITIAL_CONTEXT_FACTORY, configuration.getInitialContextFactory());
    _jndiProperties.put(Context.PROVIDER_URL, configuration.getProviderUrl());
    _jndiProperties.put(Context.URL_PKG_PREFIXES, configuration.getUrlPackagePrefixes());
    String partitionName = configuration.getPartitionName();
    String discoveryGroup = configuration.getDiscoveryGroup();
    String discoveryPort = configuration.getDiscoveryPort();
    // add jboss multicast auto-discovery support parameters and partition name, if defined...
    if (partitionName != null && partitionName.length() > 0)
      _jndiProperties.put("jnp.partitionName", partitionName);
    if (discoveryGroup != null && discoveryGroup.length() > 0)
      _jndiProperties.put("jnp.discoveryGroup", discoveryGroup);
    if (discoveryPort != null && discoveryPort.length() > 0)
      _jndiProperties.put("jnp.discoveryPort", discoveryPort);
    // The element is optional; when it is absent, deferred connect stays off.
    _allowDeferredRemoteEjbConnect = Boolean.TRUE.equals(configuration.isAllowDeferredRemoteEjbConnect());
    // _jndiProperties is already set, so isInitialized holds even when the lookup below fails, and
    // later calls can retry it.
    try {
      _jndiName = configuration.getJndiName();
      _logPrefix = parseProviderHost(configuration.getProviderUrl()) + ":" + _jndiName + ":  ";
      _ejbHomeInterfaceName = configuration.getEjbHomeInterface();
      if (getLogger().isDebugEnabled()) {
        if ("".equals(configuration.getProviderUrl()))
          getLogger().debug("Setting up EJB proxy to ----> " + _jndiName + " using auto-discovery");
        else
          getLogger().debug("Setting up EJB proxy to ----> " + _jndiName + " on " + _jndiProperties.get(Context.PROVIDER_URL));
      }
      setupEJB(System.currentTimeMillis());
      if (getLogger().isDebugEnabled()) {
        getLogger().debug(_logPrefix + "Caching home interface ----> " + _beanHome);
        getLogger().debug(_logPrefix + "Caching ejb create method ----> " + _ejbCreateMethod);
      }
     } catch (CommunicationException e) {
        // CommunicationException is a NamingException, so it must be caught before the general
        // handler. Here it only logs: initialize returns normally with no home cached, and the
        // first call attempts setup.
        getLogger().warn(
            "****************************************************************************\n" +
            "COMMUNICATION EXCEPTION for " + _jndiName + " on " + _jndiProperties.get(Context.PROVIDER_URL) + "\n" +
            "JNDI server was not found.  Possible cause, EJB container is not running.\n" +
            "Synchronous proxy (" + _jndiName + ") is NOT initialized.\n" +
            "*****************************************************************************", e);
     } catch (NoSuchMethodException e) {
      String message = "Missing ejb create method, the impossible has occurred!";
      getLogger().error(_logPrefix + message, e);
      throw new InvalidConfigurationException(message, e);
    } catch (NamingException e) {
      String message = "Error looking up home interface (" + _ejbHomeInterfaceName + ") in JNDI under " + _jndiName;
      // With deferred connect allowed, a failed lookup only warns; _ejbCreateMethod stays null and
      // getEJBReference runs setupEJB on the first call.
      if (!_allowDeferredRemoteEjbConnect) {
        getLogger().error(_logPrefix + message, e);
        throw new InvalidConfigurationException(message, e);
      } else {
        getLogger().warn(_logPrefix + message, e);
      }
    } catch (ClassNotFoundException e) {
      String message = "Class was not found";
      getLogger().error(_logPrefix + message, e);
      throw new InvalidConfigurationException(message, e);
    }
  }

  protected final String getJndiName() {
    return _jndiName;
  }

  private boolean isInitialized() {
    return _jndiProperties != null;
  }

  /**
   * Synchronized so one thread at a time performs the lookup; the callTime test lets a caller
   * reuse a home that another thread acquired after this caller started.
   */
  private synchronized void setupEJB(long callTime) throws ClassNotFoundException, NoSuchMethodException, NamingException, CommunicationException {
    if (!isInitialized()) {
      throw new RuntimeException("Proxy has not been initialized yet and cannot be used (try reordering it in your module configuration list)!");
    }
    // Example: two threads stamped 1000 both need setup; the first sets _acquiredTime to 1010, so
    // the second finds 1010 < 1000 false and keeps the new home.
    if (_acquiredTime < callTime) {
      // Cleared in finally on every exit, so callers waiting in getEJBReference are released even
      // when the lookup throws.
      _inSetup.getAndSet(true);
      InitialContext context = null;
      try {
        // create bean (e.g. <ejbName>Home) container object used to create interface
        Class homeInterface = Class.forName(_ejbHomeInterfaceName);
        Log log = getLogger();
        log.debug("setupEJB:  home interface is " + homeInterface);
        log.debug("setupEJB:  jndi properties are " + _jndiProperties);

        context = new InitialContext(_jndiProperties);

        log.debug("setupEJB:  context is " + context);

        // create bean interface
        Object remoteObj = context.lookup(_jndiName);
        log.debug("setupEJB:  remote object is " + remoteObj);

        // narrow converts the looked-up object to the home interface type as RMI-IIOP requires,
        // throwing ClassCastException if it cannot.
        _beanHome = PortableRemoteObject.narrow(remoteObj, homeInterface);
        log.debug("setupEJB:  bean home is " + _beanHome);

        _ejbCreateMethod = _beanHome.getClass().getMethod(EJB_CREATE_METHOD, EJB_CREATE_ARGS);
        log.debug("setupEJB:  create method is " + _ejbCreateMethod);

        // Stamped only after the create method is found, so a failed setup keeps the previous time
        // and the next caller retries.
        _acquiredTime = System.currentTimeMillis();
      } catch (CommunicationException ce) {
        if (getLogger().isWarnEnabled()) {
          getLogger().warn("Failed to find interface using context env " + (context == null ? "null" : context.getEnvironment()));
        }
        throw ce;
      } finally {
        _inSetup.getAndSet(false);
        if (context != null) {
          context.close();
        }
      }
    }
  }

  /**
   * Dropping the cached create method makes the next getEJBReference run setupEJB again; the JNDI
   * properties stay, so the proxy remains initialized.
   */
  public void shutdown() {
    _beanHome = null;
    _ejbCreateMethod = null;
  }

  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
    // Timing runs only when the flag is set and info logging is enabled, the same test isLoggingOn
    // reports.
    if (!_logging || !_log.isInfoEnabled()) {
      return doInvoke(proxy, method, args);
    } else {
      String name = method.getDeclaringClass().getName() + "::" + method.getName();
      // Keeps the simple class name: "com.x.Foo::bar" becomes "Foo::bar".
      if (name.indexOf(".") > 0) {
        name = name.substring(name.lastIndexOf(".") + 1);
      }

      long before = System.currentTimeMillis();
      Object retval = doInvoke(proxy, method, args);
      long after = System.currentTimeMillis();
      // Logged only when doInvoke returns; a call that throws skips the timing line.
      _log.info("*** " + name + ": " + (after - before) + "ms");
      return retval;
    }
  }

  protected Object doInvoke(Object proxy, Method m, Object[] args) throws Throwable {
    try {
      // Interface methods, its supertypes and Object's toString go to the EJB; equals and hashCode
      // answer for the proxy itself; ModuleLifecycle calls run on this handler.
      if (m.getDeclaringClass() == Object.class && !m.getName().equals("toString")) {
        // equals compares proxy identity with args[0]; hashCode and the other Object methods run
        // on this handler.
        return m.getName().equals("equals") ? Boolean.valueOf(proxy == args[0]) : m.invoke(this, args);
      }
      // Object is assignable from every interface, so toString passes this test too and goes
      // remote.
      if (_proxyInterface.equals(m.getDeclaringClass()) ||
        m.getDeclaringClass().isAssignableFrom(_proxyInterface)) {
        if (getLogger().isDebugEnabled()) {
          getLogger().debug(_logPrefix + "Calling remote method " + m + " Using args " +
            (args == null ? "null" : Arrays.asList(args).toString()));
        }
        return remoteMethodCall(m, args);
      }
      return m.invoke(SynchronousProxy.this, args);
    } catch (RemoteException e) {
      throw new ModuleException("RemoteException occurred", e);
    } catch (InvocationTargetException e) {
      // Reached when a reflective call throws, including the bean method invoked in
      // remoteMethodCall. A cause assignable to an exception the interface method declares is
      // rethrown as is; anything else is logged and wrapped.
      Class[] exceptionTypes = m.getExceptionTypes();
      for (Class exceptionType : exceptionTypes) {
        if (exceptionType.isAssignableFrom(e.getCause().getClass())) {
          throw e.getCause();
        }
      }
      logThrowable(e);
      throw new ModuleException("InvocationTargetException occurred", e);
    } catch (Throwable t) {
      // Only exceptions from the try body arrive here; the ModuleExceptions thrown by the handlers
      // above are not caught again.
      logThrowable(t);
      throw t;
    }
  }

  /**
   * Logs the throwable with the proxy prefix, then each cause in its chain without it.
   */
  private void logThrowable(Throwable t) {
    getLogger().warn(_logPrefix + t.getMessage(), t);
    Throwable cause = t.getCause();
    while (cause != null) {
      getLogger().warn(cause.getMessage(), cause);
      if (cause.getCause() == cause) {
        // a throwable that names itself as its cause would otherwise loop forever
        cause = null;
      } else {
        cause = cause.getCause();
      }
    }
  }

  private Method getRemoteMethod(Object ejbReference, Method localMethod, Object[] args) throws NoSuchMethodException {
    // Matches by name and exact parameter types on the bean reference's class, so the remote
    // interface must declare the same signature. Otherwise NoSuchMethodException reaches doInvoke,
    // which logs and rethrows it.
    return ejbReference.getClass().getMethod(localMethod.getName(), localMethod.getParameterTypes());
  }

  private Object getEJBReference() throws Throwable {
    long callTime = System.currentTimeMillis();
    try {
      // wait until a concurrent setup has finished
      while (_inSetup.get()) {
        synchronized (this) {
          callTime = System.currentTimeMillis();
        }
      }
      if (_ejbCreateMethod == null) {
        setupEJB(callTime);
      }
      // Method.invoke treats null arguments as none; each call creates a new bean from the cached
      // home.
      return _ejbCreateMethod.invoke(_beanHome, null);
    } catch (CommunicationException e) {
      getLogger().warn(_logPrefix + "EJB reference could not be retrieved due to communication exception: " + e.getMessage(), e);
      throw e;
    } catch (Throwable t) {
      // Any other failure, such as a stale home after a container restart, leads to one
      // reacquisition using the original callTime, so concurrent failures reuse the first new
      // home. An exception from the retry propagates.
      StringBuilder message = new StringBuilder();
      message.append("*************************************************************************************************************\n");
      message.append(_logPrefix).append("UNCHECKED EXCEPTION:\t").append(t.getMessage() != null ? t.getMessage() : t.getClass().getName());
      message.append("\nRetrieving ejb reference failed on home interface, possible restart of EJB container.");
      message.append("\nSystem security manager: ").append(System.getSecurityManager() == null ? "null" : System.getSecurityManager().getClass().getName());
      message.append("\n*************************************************************************************************************");
      getLogger().warn(message, t);
      setupEJB(callTime);
      getLogger().warn(_logPrefix + "EJB home interface reacquired (" + _proxyInterface.getName() + ")");
      return _ejbCreateMethod.invoke(_beanHome, null);
    }
  }

  private Object remoteMethodCall(Method method, Object[] args) throws Throwable {
    try {
      Object ejbReference = getEJBReference();
      Method remoteMethod = getRemoteMethod(ejbReference, method, args);
      if (getLogger().isDebugEnabled()) {
        getLogger().debug(_logPrefix + "Invoking " + method.getDeclaringClass().getName() + ":" +
          method.getName() + " on ejb reference instance of " + ejbReference.getClass().getName() + " with interfaces: " +
          Arrays.asList(ejbReference.getClass().getInterfaces()));
      }
      // The EJB object is removed after each call; it must implement EJBObject.
      Object result;
      try {
        // A failure of the bean method comes out as InvocationTargetException, which is not caught
        // here and is unwrapped in doInvoke.
        result = remoteMethod.invoke(ejbReference, args);
      } finally {
        // Runs whether the call returned or threw. Removal errors, including a reference that is
        // not an EJBObject, are only logged, so the call's own result or exception is kept.
        try {
          ((EJBObject)ejbReference).remove();
        } catch (Exception e) {
          getLogger().warn(_logPrefix + "Removing the ejb reference failed", e);
        }
      }
      return result;
    } catch (CommunicationException e) {
      // A CommunicationException raised while setting up or creating the bean reaches the caller
      // as a ModuleException.
      getLogger().warn(_logPrefix + "EJB reference was not obtained, possible cause is EJB container is not running.  Ignoring request.");
      throw new ModuleException("EJB container does not appear to be running, request was ignored.", e);
    } catch (RuntimeException e) {
      // Lets toString answer even when the proxy is unusable: before initialize, setupEJB throws
      // RuntimeException and _logPrefix is still null, so the class name is returned.
      if (method.getName().equals("toString")) {
        return _logPrefix == null ? getClass().getName() : _logPrefix;
      } else {
        throw e;
      }
    }
  }

  public String showProxySettings() {
    StringBuilder sb = new StringBuilder();
    sb.append("Proxy Interface: ").append(_proxyInterface != null ? _proxyInterface.getName() : "");
    sb.append("\nBean Home: ").append(_beanHome != null ? _beanHome.getClass().getName() : "");
    sb.append("\nJndi Name: ").append(_jndiName);
    sb.append("\nLog Prefix: ").append(_logPrefix);
    sb.append("\nEjb Home Interface Name: ").append(_ejbHomeInterfaceName);
    if (_jndiProperties != null) {
      sb.append("\nJndi Properties: ");
      for (Object key : _jndiProperties.keySet()) {
        sb.append("\n\t- ").append(key).append(": ").append(_jndiProperties.get(key));
      }
    }
    return sb.toString();
  }

  public String invokeProxyMethod(String methodName, String commaSeparatedParameters) {
    try {
      // Failures are rethrown as RuntimeException, whereas MockProxy.invokeMethod returns them as
      // text.
      return ProxyInvokeMethodUtil.invokeProxyMethod(getProxyName(), this, _proxyInterface, methodName, commaSeparatedParameters);
    } catch (Exception e) {
      throw new RuntimeException(e.getMessage(), e);
    }
  }

  @Override
  public String toString() {
    return getProxyName();
  }

  private String getProxyName() {
    try {
      // Example: "SynchronousProxy on host1:MyBean:  " after initialize, or "SynchronousProxy on
      // MyService" before it; a subclass shows its own simple name.
      return getClass().getSimpleName() + " on " + (_logPrefix != null ? _logPrefix : _proxyInterface != null ?
        _proxyInterface.getSimpleName() : "unknown");
    } catch (Throwable e) {
      return "Unknown Proxy Name (" + e.getMessage() + ")";
    }
  }

  public boolean isLoggingOn() {
    return _logging && _log.isInfoEnabled();
  }

  /**
   * Sets only the flag; nothing is timed unless info logging is also enabled.
   */
  public void turnLoggingOn() {
    _logging = true;
  }

  public void turnLoggingOff() {
    _logging = false;
  }

  /**
   * Shows both inputs of isLoggingOn and their combined result.
   */
  public String describeLoggingOnStatus() {
    StringBuilder sb = new StringBuilder();
    sb.append("Logging flag on:            ").append(_logging);
    sb.append("\nLogging level info enabled: ").append(_log.isInfoEnabled());
    sb.append("\n__________________________________________\n");
    sb.append("Logging:                    ").append(isLoggingOn() ? "on" : "off");
    return sb.toString();
  }

}
