/*
 * Holds a method call as plain strings and an argument array so it can be serialized. newInstance
 * fills in the JNDI name, the interface's class name, the method name and the parameter type
 * names. Arguments are left for setArgs.
 */
package com.telriren.framework.moduleproxy;

import java.io.Serializable;
import java.lang.reflect.Method;

public class SerializableMethodCall implements Serializable {

  public static SerializableMethodCall newInstance(String jndiName, Class proxyInterface, Method method) {
    SerializableMethodCall smc = new SerializableMethodCall();
    smc.setRemoteJNDIName(jndiName);
    smc.setModuleInterfaceName(proxyInterface.getName());
    smc.setMethodName(method.getName());
    Class[] parameterTypes = method.getParameterTypes();
    // For foo(String, int) the names are {"java.lang.String", "int"}; a method with no parameters
    // leaves _parameterClasses null rather than an empty array.
    if (parameterTypes != null && parameterTypes.length != 0) {
      String[] parameters = new String[parameterTypes.length];
      for (int i = 0; i < parameters.length; i++) {
        parameters[i] = parameterTypes[i].getName();
      }
      smc.setParameterClasses(parameters);
    }
    return smc;
  }
  private String _remoteJNDIName;
  private String _moduleInterfaceName;
  private String _methodName;
  private String[] _parameterClasses;
  private Object[] _args;

  public String getRemoteJNDIName() {
    return _remoteJNDIName;
  }

  public void setRemoteJNDIName(String remoteJNDIName) {
    _remoteJNDIName = remoteJNDIName;
  }

  public String getModuleInterfaceName() {
    return _moduleInterfaceName;
  }

  public void setModuleInterfaceName(String moduleInterfaceName) {
    _moduleInterfaceName = moduleInterfaceName;
  }

  public String getMethodName() {
    return _methodName;
  }

  public void setMethodName(String methodName) {
    _methodName = methodName;
  }

  public String[] getParameterClasses() {
    return _parameterClasses;
  }

  public void setParameterClasses(String[] parameterClasses) {
    _parameterClasses = parameterClasses;
  }

  public Object[] getArgs() {
    return _args;
  }

  public void setArgs(Object[] args) {
    _args = args;
  }
}
