/*
 * Management view of MockProxy: delegate details, JNDI name and text-driven method calls.
 */
package com.telriren.framework.moduleproxy;

import java.io.Serializable;

public interface MockProxyMBean extends Serializable {

  String showDelegateClass();

  String showJndiName();

  String invokeMethod(String methodName, String commaSeparatedParameters);
}
