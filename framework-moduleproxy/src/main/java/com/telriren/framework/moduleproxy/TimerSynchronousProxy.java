/*
 * A SynchronousProxy whose constructor turns timing on, so each call is timed at info level from
 * the start; newInstance builds the same dynamic proxy with this handler.
 */
package com.telriren.framework.moduleproxy;

import com.telriren.framework.module.ModuleLifecycle;

import java.lang.reflect.Proxy;

public class TimerSynchronousProxy extends SynchronousProxy implements TimerSynchronousProxyMBean {
  protected TimerSynchronousProxy(Class proxyInterface) {
    super(proxyInterface);
    _logging = true;
  }

  public static Object newInstance(Class proxyInterface) {
    Class[] proxyInterfaces = { proxyInterface, ModuleLifecycle.class };
    return Proxy.newProxyInstance(
      proxyInterface.getClassLoader(), proxyInterfaces,
      new TimerSynchronousProxy(proxyInterface)
    );
  }

}
