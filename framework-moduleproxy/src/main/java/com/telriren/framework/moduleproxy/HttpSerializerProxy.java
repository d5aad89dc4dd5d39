/*
 * Client side of the HTTP module call. newInstance builds a dynamic proxy that implements a module
 * interface plus ModuleLifecycle. This handler turns each interface call into a
 * SerializableMethodCall, Base64-encodes it and posts it to the configured URL. initialize must
 * run before any remote call, because it loads the URL, remote JNDI name and retry settings and
 * creates the HTTPCommunicator. The decoded reply is returned, or thrown when it is a Throwable.
 * One SerializableMethodCall is kept per Method and shared by all threads calling it.
 */
package com.telriren.framework.moduleproxy;

import com.telriren.framework.http.HTTPCommunicator;
import com.telriren.framework.module.ModuleLifecycle;
import com.telriren.framework.module.configuration.ConfigurationLoader;
import com.telriren.framework.module.exceptions.InvalidConfigurationException;
import com.telriren.framework.module.exceptions.ModuleException;
import com.telriren.framework.moduleproxy.configuration.proxy.generated.http.HttpProxyConfiguration;
import com.telriren.framework.moduleproxy.exceptions.HttpConnectionException;
import com.telriren.framework.moduleproxy.util.Base64Utils;
import com.telriren.framework.util.ExceptionUtils;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HttpSerializerProxy implements ModuleLifecycle, InvocationHandler, Serializable {

    private static Log _log = LogFactory.getLog(HttpSerializerProxy.class);

    private Class _proxyClass;
    private URL _url;
    private String _remoteJNDIName;
    private int _retryDelay; // in milliseconds
    /**
     * Number of extra attempts after the first; a negative value means no limit.
     */
    private int _retryCount;
    /**
     * Maps each Method to its reusable SerializableMethodCall; it is read and filled only inside
     * synchronized getMethodCall.
     */
    private transient HashMap _methodMap;

    private transient HTTPCommunicator _communicator;
    private boolean _debug = false;

    private HttpSerializerProxy() {
        _methodMap = new HashMap();
    }

    private void setProxyClass(Class proxyInterface) {
        _proxyClass = proxyInterface;
    }

    public static Object newInstance(Class proxyInterface) {

        // ModuleLifecycle is added so callers can initialize and shut down the proxy through the
        // same object they call the module with.
        Class[] proxyInterfaces = {proxyInterface, ModuleLifecycle.class};
        HttpSerializerProxy proxy = new HttpSerializerProxy();
        proxy.setProxyClass(proxyInterface);

        return Proxy.newProxyInstance(proxyInterface.getClassLoader(), proxyInterfaces, proxy);
    }

    public void initialize(String configurationURL) throws ModuleException, InvalidConfigurationException {

        ConfigurationLoader loader = new ConfigurationLoader(HttpProxyConfiguration.class.getPackage().getName());

        HttpProxyConfiguration configuration = (HttpProxyConfiguration) loader.loadModuleConfiguration(configurationURL);

        try {

            _url = new URL(configuration.getUrl());
            _remoteJNDIName = configuration.getRemoteJNDIName();
            _retryDelay = configuration.getRetryDelay();
            _retryCount = configuration.getRetryCount();

        } catch (MalformedURLException mue) {
            throw new InvalidConfigurationException("Malformed url " + configuration.getUrl(), mue);
        }
        _communicator = new HTTPCommunicator();
        _communicator.setContentType("text/plain");
        _communicator.setUrl(_url);
        _communicator.setUseCookie(true);

        // Only the exact string "on" turns debug logging on; any other value, or null, leaves it
        // off.
        if ("on".equals(configuration.getDebug())) {
            _debug = true;
        }
    }

    public void shutdown() throws ModuleException {

    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        try {

            Object rv = null;
			if (_debug) {
                _log.info("proxy:   " + _proxyClass.getName());
                _log.info("method:  " + method.getName());
            }

            // if the proxy is the method's declaring class, or if the
            // proxy is a subclass of the method's declaring class, then
            // make the method call on the proxy's connection
            // This is a long way of saying method calls to the proxy itself
			// are not aimed at the proxy itself, but the remote module.
			if (_proxyClass.equals(method.getDeclaringClass())
					|| method.getDeclaringClass().isAssignableFrom(_proxyClass)) {

				if (_debug) {
					_log.info("Calling " + _url + " remote method "
							+ method.getName());
                    _log.info("Using args " + (args == null ? "null" : Arrays.asList(args).toString()));
                }
                // Methods declared by Object, such as toString and hashCode, also reach this
                // branch, since Object is assignable from any class.
                rv = remoteMethodCall(method, args);
            } else {
                // ModuleLifecycle methods run on this handler itself, unless the proxied interface
                // extends ModuleLifecycle, in which case the test above sends them remote.
                rv = method.invoke(this, args);
            }
            if (_debug) {
                if (rv != null && rv instanceof Collection) {
                    _log.info("Returning a " + rv.getClass().getName() + "(size=" + ((Collection) rv).size() + ")");
                } else if (rv != null && rv.getClass().isArray()) {
                    try {
                        // A primitive array such as int[] can't be cast to Object[], so the catch
                        // logs it without a size.
                        _log.info("Returning a " + rv.getClass().getName() + "(size=" + ((Object[]) rv).length + ")");
                    }
                    catch (Exception e) {
                        _log.info("Returning a " + rv.getClass().getName());
                    }
                } else if (rv != null) {
					_log.info("Returning a " + rv.getClass().getName() + ":  "
							+ rv);
                    _log.info("Returning " + rv);
                } else {
                    _log.info("No return value");
                }
            }

            return rv;

        } catch (InvocationTargetException e) {
            // Unwraps exceptions thrown by methods run on this handler.
            throw e.getCause();
        } catch (Throwable t) {
            // Logged and rethrown unchanged, including Throwables decoded from the server's reply.
            _log.warn("Barforama in HttpSerializerProxy", t);
            throw t;
        }
    }

    /**
     * Synchronized so concurrent first calls for one Method don't create two call objects; later
     * calls get the cached one.
     */
    private synchronized SerializableMethodCall getMethodCall(Method method) {
        SerializableMethodCall smc = (SerializableMethodCall) _methodMap.get(method);

        if (smc == null) {
            smc = SerializableMethodCall.newInstance(_remoteJNDIName, _proxyClass, method);
            _methodMap.put(method, smc);
        }
        
        return smc;
    }

    private Object remoteMethodCall(Method method, Object[] args) throws Throwable {
        SerializableMethodCall methodCall = getMethodCall(method);
        String payload;
        // the call object is shared by every caller of the method
        synchronized (methodCall) {
            methodCall.setArgs(args);
            payload = Base64Utils.convertObjectToBase64(methodCall);
        }
        String returnMessage = null;
        Object result = null;

        // attempts is compared before it is incremented, so with _retryCount 2 the checks see 0, 1
        // and 2 and the message is sent up to three times; with 0 it is sent once.
        int attempts = 0;
        boolean done = false;
        // a negative retry count means retry until the call succeeds
        while (!done && ((attempts++ <= _retryCount) || _retryCount < 0)) {
            try {
                returnMessage = _communicator.sendMessage(payload);
                if (returnMessage != null) {
                    // The decoded object may be an ordinary value or a Throwable that the server
                    // caught and serialized.
                    result = Base64Utils.convertBase64ToObject(returnMessage);
                } else {
                    result = null;
                }
                done = true;
            } catch (Throwable e) {
                _log.error(e, e);
                // Overwritten on each failure, so after the last failed attempt the caller gets a
                // connection exception carrying the root cause's message.
                result = new HttpConnectionException(ExceptionUtils.getCause(e).getMessage());

                try {
                    // The delay also runs after the final failed attempt, before the loop ends.
                    Thread.sleep(_retryDelay);
                } catch (InterruptedException e1) {
                    // the thread is asked to stop: no more attempts
                    Thread.currentThread().interrupt();
                    done = true;
                }
            }
        }

        // Server-side exceptions and connection failures both reach the caller as thrown
        // Throwables.
        if (result instanceof Throwable) {
            throw (Throwable) result;
        }

        return result;
    }


}
