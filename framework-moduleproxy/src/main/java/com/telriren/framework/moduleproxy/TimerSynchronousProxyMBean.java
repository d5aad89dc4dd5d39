/*
 * Names the TimerSynchronousProxy MBean and adds nothing to SynchronousProxyMBean.
 */
package com.telriren.framework.moduleproxy;

public interface TimerSynchronousProxyMBean extends SynchronousProxyMBean {
}
