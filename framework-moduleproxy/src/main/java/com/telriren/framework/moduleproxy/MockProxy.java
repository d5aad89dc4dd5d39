/*
 * Stands in for a module interface with a dynamic proxy whose calls never leave the process.
 * newInstance wraps the interface plus ModuleLifecycle around a MockProxy handler. The constructor
 * may load a MockProxyDelegate by class name, and initialize passes it the JNDI name, the
 * interface and the configuration URI. invoke then hands calls on the interface to the delegate,
 * or without one returns ProxyInvokeMethodUtil.getValue for the return type and an empty string.
 */
package com.telriren.framework.moduleproxy;

import com.telriren.framework.module.ModuleLifecycle;
import com.telriren.framework.module.exceptions.ModuleException;
import com.telriren.framework.moduleproxy.util.ProxyInvokeMethodUtil;
import com.telriren.framework.util.ExceptionUtils;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MockProxy implements ModuleLifecycle, InvocationHandler, Serializable, MockProxyMBean {

  private final transient Class _proxyInterface;
  private String _jndiName;
  public static Object newInstance(Class proxyInterface, String jndiName, String delegateClass) {
    Class[] proxyInterfaces = { proxyInterface, ModuleLifecycle.class };
    return Proxy.newProxyInstance(
      proxyInterface.getClassLoader(),   proxyInterfaces,
      new MockProxy(proxyInterface, jndiName, delegateClass)
    );
  }
  private transient Log _log = LogFactory.getLog(getClass());
  private transient String _delegateClassName;
  private transient MockProxyDelegate _delegate;

  public MockProxy(Class proxyInterface, String jndiName, String delegateClass) {
    _proxyInterface = proxyInterface;
    _jndiName = jndiName;
    // Blank or whitespace-only names mean no delegate; otherwise surrounding spaces are dropped,
    // so " a.B " loads a.B.
    _delegateClassName = delegateClass == null || delegateClass.trim().length() == 0 ? null : delegateClass.trim();
    if (_delegateClassName != null) {
      try {
        // Needs a public no-argument constructor; a missing class, a failed construction or a
        // class that is not a MockProxyDelegate all become RuntimeException, so newInstance fails
        // too.
        _delegate = (MockProxyDelegate) Class.forName(_delegateClassName).newInstance();
      } catch (Exception e) {
        throw new RuntimeException(e.getMessage(), e);
      }
    }
  }

  @Override
  public void initialize(String configurationUri) throws ModuleException {
    if (_delegate != null) {
      try {
        _delegate.initialize(_jndiName, _proxyInterface, configurationUri);
      } catch (Exception e) {
        throw new ModuleException(e.getMessage(), e);
      }
    }
  }

  @Override
  public void shutdown() throws ModuleException {

  }

  @Override
  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
    try {
      // Object.class is assignable from any interface, so equals, hashCode and toString also take
      // the first branch and reach the delegate or default; only methods of types the interface
      // does not inherit run on this handler.
      return (_proxyInterface.equals(method.getDeclaringClass()) || method.getDeclaringClass().isAssignableFrom(_proxyInterface)) ?
        method.getReturnType() == null ? null : (_delegate != null ? _delegate.invoke(method, args) :
        ProxyInvokeMethodUtil.getValue(method.getReturnType(), "")) :
        method.invoke(MockProxy.this, args);
    } catch (RemoteException e) {
      throw new ModuleException("RemoteException occurred", e);
    } catch (InvocationTargetException e) {
      // The cause is rethrown only when its class exactly equals a declared exception type, so a
      // subclass of a declared type is still wrapped.
      Class[] exceptionTypes = method.getExceptionTypes();
      for (Class exceptionType : exceptionTypes) {
        if (exceptionType.equals(e.getCause().getClass())) {
          throw e.getCause();
        }
      }
      throw new ModuleException("InvocationTargetException occurred...exception: " + e.getMessage(), e);
    }
  }

  public MockProxyDelegate getDelegate() {
    return _delegate;
  }

  public String getProxyName() {
    return _jndiName != null ? _jndiName : "Unknown";
  }

  public String showDelegateClass() {
    return String.valueOf(_delegateClassName) + ": \n\t" + String.valueOf(_delegate);
  }

  public String showJndiName() {
    return _jndiName;
  }

  /**
   * Errors come back as message plus stack trace text instead of being thrown.
   */
  public String invokeMethod(String methodName, String commaSeparatedParameters) {
    try {
      return ProxyInvokeMethodUtil.invokeProxyMethod(getProxyName(), this, _proxyInterface, methodName, commaSeparatedParameters);
    } catch (Throwable e) {
      return e.getMessage() + "\n" + ExceptionUtils.getStackTrace(e);
    }
  }

  @Override
  public String toString() {
    return getProxyName();
  }

  /**
   * initialize is called from MockProxy.initialize; invoke supplies the result of each call on the
   * proxy interface.
   */
  public static interface MockProxyDelegate {

    void initialize(String jndiName, Class proxyInterface, String configurationUri) throws Exception;
    Object invoke(Method m, Object[] args) throws Exception;
  }
}
