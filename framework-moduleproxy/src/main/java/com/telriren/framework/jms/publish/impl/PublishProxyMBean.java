package com.telriren.framework.jms.publish.impl;

/**
 * Management interface under which a PublishProxy is registered.
 */
public interface PublishProxyMBean {
}
