package com.telriren.framework.moduleproxy;

import java.io.Serializable;

// Mended: it was empty, so the JMX console got none of the SynchronousProxyMBean operations that
// JBoss7SynchronousProxy has.
public interface JBoss7SynchronousProxyMBean extends Serializable, SynchronousProxyMBean {
	
}
