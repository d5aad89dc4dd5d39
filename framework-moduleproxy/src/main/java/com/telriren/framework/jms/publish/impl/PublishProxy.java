package com.telriren.framework.jms.publish.impl;

import com.telriren.framework.module.ModuleLifecycle;
import com.telriren.framework.module.exceptions.ModuleException;
import com.telriren.framework.moduleproxy.SerializableMethodCall;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Publishes each call on the proxied interface, as a SerializableMethodCall, to the publish module
 * bound under the JMS publish JNDI name. That module carries the call out on its own
 * implementation of the interface, here while the caller waits, and its result is returned.
 */
public class PublishProxy implements ModuleLifecycle, InvocationHandler, PublishProxyMBean {

    private static final Log _log = LogFactory.getLog(PublishProxy.class);

    protected final Class _proxyInterface;
    protected final String _jndiName;
    protected final String _jmsPublishJndiName;
    private final Object _publishModule;

    public static Object newInstance(Class proxyInterface, String jndiName, String jmsPublishJndiName, Object publishModule) {
        return newProxy(proxyInterface, new PublishProxy(proxyInterface, jndiName, jmsPublishJndiName, publishModule));
    }

    protected static Object newProxy(Class proxyInterface, PublishProxy handler) {
        // ModuleLifecycle is added so initialize and shutdown reach the handler through the proxy.
        Class[] proxyInterfaces = {proxyInterface, ModuleLifecycle.class};
        return Proxy.newProxyInstance(proxyInterface.getClassLoader(), proxyInterfaces, handler);
    }

    protected PublishProxy(Class proxyInterface, String jndiName, String jmsPublishJndiName, Object publishModule) {
        _proxyInterface = proxyInterface;
        _jndiName = jndiName;
        _jmsPublishJndiName = jmsPublishJndiName;
        _publishModule = publishModule;
    }

    public void initialize(String configurationURL) throws ModuleException {
    }

    public void shutdown() throws ModuleException {
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Class declaringClass = method.getDeclaringClass();
        // ModuleLifecycle and Object methods act on this handler; everything else is published.
        if (declaringClass == ModuleLifecycle.class || declaringClass == Object.class) {
            try {
                return method.invoke(this, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
        SerializableMethodCall call = SerializableMethodCall.newInstance(_jmsPublishJndiName, _proxyInterface, method);
        call.setArgs(args);
        return publish(call);
    }

    protected Object publish(SerializableMethodCall call) throws Throwable {
        return deliver(call);
    }

    /**
     * Carries the call out on the publish module: the method of the named interface with the
     * call's name and parameter types, on the module's implementation of it.
     */
    protected Object deliver(SerializableMethodCall call) throws Throwable {
        if (!_proxyInterface.isInstance(_publishModule)) {
            throw new ModuleException("Module " + call.getRemoteJNDIName() + " doesnt implement " + call.getModuleInterfaceName());
        }
        Method method = findMethod(call);
        if (_log.isDebugEnabled()) {
            _log.debug(_jndiName + ": publishing " + method + " to " + call.getRemoteJNDIName());
        }
        try {
            return method.invoke(_publishModule, call.getArgs());
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    private Method findMethod(SerializableMethodCall call) throws ModuleException {
        String[] parameterClasses = call.getParameterClasses() == null ? new String[0] : call.getParameterClasses();
        Method[] methods = _proxyInterface.getMethods();
        for (int i = 0; i < methods.length; i++) {
            Class[] parameterTypes = methods[i].getParameterTypes();
            if (!methods[i].getName().equals(call.getMethodName()) || parameterTypes.length != parameterClasses.length) {
                continue;
            }
            boolean same = true;
            for (int j = 0; j < parameterTypes.length && same; j++) {
                same = parameterTypes[j].getName().equals(parameterClasses[j]);
            }
            if (same) {
                return methods[i];
            }
        }
        throw new ModuleException("No method " + call.getMethodName() + " in " + call.getModuleInterfaceName());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + _jndiName + " to " + _jmsPublishJndiName;
    }
}
