package com.telriren.framework.jms.publish.impl;

/**
 * Management interface under which a PublishQueuedProxy is registered.
 */
public interface PublishQueuedProxyMBean {
}
