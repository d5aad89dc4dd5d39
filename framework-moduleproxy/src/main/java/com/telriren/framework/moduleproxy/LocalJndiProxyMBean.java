/*
 * Management operations on a LocalJndiProxy: switching its info logging, starting, stopping and
 * reporting accumulated per-method timings, listing method names, and invoking a proxy method from
 * string parameters.
 */
package com.telriren.framework.moduleproxy;

import java.io.Serializable;

/**
 * MBean to control statistics logging and logging in the application.
 *
 */
public interface LocalJndiProxyMBean extends Serializable {


    String getProxyForJndiName();

    boolean isLoggingOn();

    void turnLoggingOn();

    void turnLoggingOff();

    String describeLoggingOnStatus();

    String showProxyMethodNames();

    void startAccumulatedLogging_methodNames(String methodNames);

    String stopAccumulatedLogging_methodNames(String methodNames);


    String showAccumulatedLogging();

    boolean isAccumulatedLoggingOn();


    String invokeProxyMethod(String methodName, String commaSeparatedParameters);

}
