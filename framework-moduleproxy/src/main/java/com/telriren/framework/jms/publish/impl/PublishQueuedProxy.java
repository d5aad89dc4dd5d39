/*
 * Makes the inherited publish fire-and-forget: callers only enqueue, and one publisher thread runs
 * the inherited deliver for each call. The handler's lock guards _publisher, while the STOP marker
 * in the queue ends the thread.
 */
package com.telriren.framework.jms.publish.impl;

import com.telriren.framework.module.exceptions.ModuleException;
import com.telriren.framework.moduleproxy.SerializableMethodCall;

import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A PublishProxy that queues each call and returns null at once; a thread that initialize starts
 * delivers the queued calls in order. shutdown delivers what is already queued and then stops the
 * thread. Calls made before initialize wait in the queue.
 */
public class PublishQueuedProxy extends PublishProxy implements PublishQueuedProxyMBean, Runnable {

    private static final Log _log = LogFactory.getLog(PublishQueuedProxy.class);

    /**
     * Queued by shutdown after the last call; the thread ends when it takes it.
     */
    private static final SerializableMethodCall STOP = new SerializableMethodCall();

    private final LinkedBlockingQueue<SerializableMethodCall> _queue = new LinkedBlockingQueue<SerializableMethodCall>();
    /**
     * Non-null while a publisher thread runs; it is read and written under this handler's lock.
     */
    private Thread _publisher;

    public static Object newInstance(Class proxyInterface, String jndiName, String jmsPublishJndiName, Object publishModule) {
        return newProxy(proxyInterface, new PublishQueuedProxy(proxyInterface, jndiName, jmsPublishJndiName, publishModule));
    }

    protected PublishQueuedProxy(Class proxyInterface, String jndiName, String jmsPublishJndiName, Object publishModule) {
        super(proxyInterface, jndiName, jmsPublishJndiName, publishModule);
    }

    @Override
    public synchronized void initialize(String configurationURL) throws ModuleException {
        // A repeated initialize starts no second thread; after shutdown, a new one can start.
        if (_publisher == null) {
            _publisher = new Thread(this, "PublishQueuedProxy " + _jndiName);
            // Daemon, so a proxy that is never shut down doesn't keep the JVM running.
            _publisher.setDaemon(true);
            _publisher.start();
        }
    }

    @Override
    public void shutdown() throws ModuleException {
        Thread publisher;
        // Taking and clearing the field under the lock means only one of several concurrent
        // shutdowns enqueues STOP and joins.
        synchronized (this) {
            publisher = _publisher;
            _publisher = null;
        }
        if (publisher != null) {
            // STOP goes behind the calls already queued, so those are delivered first; calls
            // published later stay queued.
            _queue.add(STOP);
            try {
                publisher.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new ModuleException("Interrupted while stopping " + this, e);
            }
        }
    }

    @Override
    protected Object publish(SerializableMethodCall call) {
        _queue.add(call);
        // The caller always gets null, whatever the method's return type.
        return null;
    }

    public void run() {
        try {
            SerializableMethodCall call;
            // Compared by identity, so only the STOP instance ends the loop.
            while ((call = _queue.take()) != STOP) {
                try {
                    deliver(call);
                } catch (Throwable t) {
                    _log.error(this + ": delivering " + call.getMethodName() + " failed: " + t.getMessage(), t);
                }
            }
        } catch (InterruptedException e) {
            _log.warn(this + " interrupted, " + _queue.size() + " calls left undelivered");
        }
    }
}
