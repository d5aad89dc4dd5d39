/*
 * Operations SynchronousProxy exposes for inspection: its settings, the per-call timing switch and
 * a text-driven method call.
 */
package com.telriren.framework.moduleproxy;

import java.io.Serializable;

public interface SynchronousProxyMBean extends Serializable {

  String showProxySettings();

  boolean isLoggingOn();

  void turnLoggingOn();

  void turnLoggingOff();

  String describeLoggingOnStatus();

  String invokeProxyMethod(String methodName, String commaSeparatedParameters);
}
