/*
 * Marker MBean type joining Serializable and SynchronousProxyMBean for this proxy.
 */
package com.telriren.framework.moduleproxy;

import java.io.Serializable;

public interface JBoss7SynchronousProxyMBean extends Serializable, SynchronousProxyMBean {
	
}
