/*
 * Forwards calls made on a Java dynamic proxy to a local ModuleLifecycle object, with optional
 * per-call info logging and accumulated timing that can be switched at runtime through
 * LocalJndiProxyMBean. invoke decides whether to time a call and hands it to invokeNoTiming, which
 * sends methods of the proxied interface to makeObjectCall; makeObjectCall runs the same-named
 * public method on the target's runtime class. Start, stop and show timing share
 * _accummulatedMethodTimes and _accummulatedTimingOn, keyed by names of the form
 * "SimpleClassName::methodName". A checked exception is rethrown unwrapped only when its class
 * exactly equals a type the method declares; otherwise it is logged and wrapped in
 * ModuleException.
 */
package com.telriren.framework.moduleproxy;

import com.telriren.framework.module.ModuleLifecycle;
import com.telriren.framework.module.exceptions.InvalidConfigurationException;
import com.telriren.framework.module.exceptions.ModuleException;
import com.telriren.framework.moduleproxy.util.ProxyInvokeMethodUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This proxy is used locally to perform modifications on local components.
 *
 */
public class LocalJndiProxy implements ModuleLifecycle, InvocationHandler, LocalJndiProxyMBean {

    /**
     * Keys read from the constructor's property map; their values are parsed by getBoolean.
     */
    public static final String LOGGING_ON_PROPERTY = "loggingOn";
    public static final String TIMING_ON_PROPERTY = "accumulatedTimingOn";

    protected final Class _proxyInterface;
    private ModuleLifecycle _proxyForObject;

    //
    // proxy identification and error handling capabilities.
    //
    private String _proxyForJndiName;
    /**
     * Null until initialize runs, so log lines and getProxyName must cope with that state.
     */
    private String _logPrefix;  // prefix for logging


    /*
     * This new instance will create a local proxy that forwards
     * calls to the given object.
     *
     * @param proxyInterface -- interface class for the proxy, this interface gets routed over to proxyFor.
     * @return Object a proxy for the proxyInterface interface
     */
    public static Object newInstance(Class proxyInterface, ModuleLifecycle proxyFor, Map<String, String> properties) {
        // ModuleLifecycle is exposed as well, so lifecycle calls reach this handler even when the
        // proxied interface does not extend it.
        Class[] proxyInterfaces = new Class[]{proxyInterface,
                ModuleLifecycle.class}; // put all the interfaces the proxy needs to expose

        return java.lang.reflect.Proxy.newProxyInstance(
                proxyInterface.getClassLoader(),
                proxyInterfaces,
                new LocalJndiProxy(proxyInterface, proxyFor, properties));
    }


    //
    // transient logger
    //
    private transient Log _log = LogFactory.getLog(getClass());

    //
    // name of method and the accumulated call time in milliseconds
    //
    private Map<String, AtomicLong> _accummulatedMethodTimes;

    //
    // timing enabled if true
    //
    private boolean _accummulatedTimingOn;

    //
    // flags read from the construction properties
    //
    private boolean _logging;
    /**
     * Read only by initialize, which starts timing for every interface method when this is true.
     */
    private boolean _initialAccummulatedTimingOn;

    //
    // internal constructor
    //
    /**
     * Constructor used to create proxy.
     *
     * @param proxyInterface -- interface to mimic.
     */
    protected LocalJndiProxy(Class proxyInterface, ModuleLifecycle proxyFor, Map<String, String> props) {
        _proxyInterface = proxyInterface;
        _proxyForObject = proxyFor;
        // A null property map leaves both flags off.
        _logging = getBoolean(props != null ? props.get(LOGGING_ON_PROPERTY) : null);
        _initialAccummulatedTimingOn = getBoolean(props != null ? props.get(TIMING_ON_PROPERTY) : null);
    }


    private boolean getBoolean(String value) {
        // Null or blank gives false; otherwise only "true", in any case, gives true, so "yes" or
        // "1" give false.
        return value == null || value.trim().length() == 0 ? false : Boolean.parseBoolean(value.toLowerCase());
    }

    protected Log getLog() {
        return _log;
    }


    public void initialize(String configurationURL) throws InvalidConfigurationException {
        // The configuration URL is not loaded; it is kept as the JNDI name and used to build the
        // log prefix.
        _proxyForJndiName = configurationURL;
        _logPrefix = _proxyForJndiName + ":  ";

        // A null argument makes timing cover every method name of the proxied interface.
        if (_initialAccummulatedTimingOn) startAccumulatedLogging_methodNames(null);
    }

    public String getProxyForJndiName() {
        return _proxyForJndiName;
    }

    /**
     * Does nothing, and the target object is not shut down.
     */
    public void shutdown() {

    }


    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Fast path: if nothing is accumulating and info logging is not active, the call is not
        // measured at all.
        if (!_accummulatedTimingOn && (!_logging || !_log.isInfoEnabled())) return invokeNoTiming(proxy, method, args);

        String name = method.getDeclaringClass().getName() + "::" + method.getName();
        // The name is cut back to the simple class name, matching getProxyMethodNames:
        // "com.acme.Foo::bar" becomes "Foo::bar".
        if (name.indexOf(".") > 0) name = name.substring(name.lastIndexOf(".") + 1);

        // Time is in milliseconds; if the call throws, nothing is logged or added to the totals.
        long time = System.currentTimeMillis();
        Object retval = invokeNoTiming(proxy, method, args);
        time = System.currentTimeMillis() - time;
        if (_logging)
            _log.info("*** " + _logPrefix + name + ": " + time + "ms");

        // The map is nulled when another thread stops the last accumulated timing.
        Map<String, AtomicLong> methodTimes = _accummulatedMethodTimes;
        // Only names already registered by startAccumulatedLogging_methodNames get time added;
        // calls to other methods are measured but discarded.
        if (_accummulatedTimingOn && methodTimes != null) {
            AtomicLong times = methodTimes.get(name);
            if (times != null) times.addAndGet(time);
        }
        return retval;
    }

    protected Object invokeNoTiming(Object proxy, Method m, Object[] args) throws Throwable {
        try {

            // Methods declared by the interface or by one of its supertypes go to the target;
            // anything else runs on this handler.
            if (_proxyInterface.equals(m.getDeclaringClass()) ||
                    m.getDeclaringClass().isAssignableFrom(_proxyInterface)) {
                // method of the proxied interface -- forward it to the proxied object
                if (getLog().isDebugEnabled())
                    getLog().debug(_logPrefix + "Calling remote method " + m +
                            " Using args " + (args == null ? "null" : Arrays.asList(args).toString()));

                return makeObjectCall(m, args);
            } else {
                // Any exception thrown here arrives as InvocationTargetException and is unwrapped
                // below.
                return m.invoke(this, args);
            }
        } catch (InvocationTargetException e) {
            // if direct call throws exception, then pass it back to caller
            Class[] exceptionTypes = m.getExceptionTypes();
            // Matching uses exact class equality, so a subclass of a declared exception is wrapped
            // rather than passed through.
            for (Class exceptionType : exceptionTypes) {
                if (exceptionType.equals(e.getCause().getClass())) throw e.getCause(); // pass on exception
            }
            logThrowable(e);  // have logging layers deal with exception
            throw new ModuleException("InvocationTargetException occurred", e); // otherwise throw as endpoint exception

        } catch (Throwable t) {
            logThrowable(t);  // have logging layers deal with exception
            throw t;
        }
    }

    /**
     * Logging counts as on only when the flag is set and the logger has info enabled.
     */
    public boolean isLoggingOn() {
        return _logging && _log.isInfoEnabled();
    }

    public void turnLoggingOn() {
        this._logging = true;
    }

    public void turnLoggingOff() {
        this._logging = false;
    }

    public String describeLoggingOnStatus() {
        StringBuilder sb = new StringBuilder();
        sb.append("Logging flag on:            ").append(_logging);
        sb.append("\nLogging level info enabled: ").append(_log.isInfoEnabled());
        sb.append("\n__________________________________________\n");
        sb.append("Logging:                    ").append(isLoggingOn() ? "on" : "off");
        return sb.toString();
    }

    /**
     * Lists each interface method name on its own line, prefixed with a tab and a dash.
     */
    public String showProxyMethodNames() {
        StringBuilder sb = new StringBuilder();

        Set<String> methods = this.getProxyMethodNames();
        for (String name : methods) {
            sb.append("\n\t- ").append(name);
        }
        return sb.toString();
    }

    /**
     * A comma-separated list is split and each name trimmed: "Foo::bar, Foo::baz" registers both.
     * Names must use the "SimpleClass::method" form to match invoke. Totals already present are
     * kept, not reset, and unknown names are registered but never accumulate.
     */
    public void startAccumulatedLogging_methodNames(String methodNames) {
        if (_accummulatedMethodTimes == null) {
            _accummulatedMethodTimes = new HashMap<String, AtomicLong>();
        }
        Set<String> methods;
        if (methodNames == null || methodNames.length() == 0) methods = getProxyMethodNames();
        else {
            String[] methodSet = methodNames.split(",");
            methods = new HashSet<String>(methodSet.length);
            for (String name : methodSet) {
                methods.add(name.trim());
            }
        }
        for (String name : methods) {
            AtomicLong times = _accummulatedMethodTimes.get(name);
            if (times == null) _accummulatedMethodTimes.put(name, new AtomicLong(0));
        }
        // Set only after the map has its entries, so invoke never sees the flag without the map.
        _accummulatedTimingOn = true;
    }


    /**
     * Removes each named counter and reports it in seconds: 2500 ms gives "2.5s.". Names that were
     * not being timed are skipped silently.
     */
    public String stopAccumulatedLogging_methodNames(String methodNames) {
        StringBuilder sb = new StringBuilder();
        Set<String> methods;
        if (methodNames == null || methodNames.length() == 0) methods = getProxyMethodNames();
        else {
            String[] methodSet = methodNames.split(",");
            methods = new HashSet<String>(methodSet.length);
            for (String name : methodSet) {
                methods.add(name.trim());
            }
        }
        if (_accummulatedMethodTimes != null) {
            for (String name : methods) {
                AtomicLong count = _accummulatedMethodTimes.remove(name);
                if (count != null) {
                    sb.append("\n\t- ").append(name).append(": ").append((count.get()) / 1000.0).append("s.");
                }
            }
            _log.info(sb.toString());
            // When the last counter is removed, timing stops and the map is dropped; invoke reads
            // the field into a local to cope with this.
            if (_accummulatedMethodTimes.isEmpty()) {
                _accummulatedTimingOn = false;
                _accummulatedMethodTimes = null;
            }
        } else sb.append("No timings turned on!");
        return sb.toString();
    }

    public String showAccumulatedLogging() {
        StringBuilder sb = new StringBuilder();
        if (_accummulatedMethodTimes != null) {
            // Iterates over a copy of the keys, and totals are shown without being reset.
            Set<String> methods = new HashSet<String>(_accummulatedMethodTimes.keySet());
            for (String name : methods) {
                AtomicLong count = _accummulatedMethodTimes.get(name);
                if (count != null) {
                    sb.append("\n\t- ").append(name).append(": ").append((count.get()) / 1000.0).append("s.");
                }
            }
        } else sb.append("No timings turned on!");
        return sb.toString();
    }

    public boolean isAccumulatedLoggingOn() {
        return _accummulatedTimingOn;
    }

    /**
     * getMethods includes methods inherited from superinterfaces; overloaded methods collapse into
     * a single name, so their times share one counter.
     */
    private Set<String> getProxyMethodNames() {
        Set<String> names = new HashSet<String>();
        for (Method m : _proxyInterface.getMethods()) {
            if (m.getDeclaringClass() == Object.class) continue;
            String name = m.getDeclaringClass().getName() + "::" + m.getName();
            if (name.indexOf(".") > 0) name = name.substring(name.lastIndexOf(".") + 1);
            names.add(name);
        }
        return names;
    }


    /**
     * Logs the throwable and then each cause in its chain, stopping when a cause refers to itself.
     */
    private void logThrowable(Throwable t) {
        getLog().warn(_logPrefix + t.getMessage(), t);
        Throwable cause = t.getCause();
        while (cause != null) {
            getLog().warn(cause.getMessage(), cause);
            if (cause.getCause() == cause)
                cause = null;
            else
                cause = cause.getCause();
        }
    }


    public Class getProxyInterface() {
        return _proxyInterface;
    }

    public ModuleLifecycle getProxyForObject() {
        return _proxyForObject;
    }

    private Object makeObjectCall(Method method, Object[] args) throws Throwable {
        try {
            if (getProxyInterface().equals(method.getDeclaringClass()) ||
                    method.getDeclaringClass().isAssignableFrom(getProxyInterface())) {
                // Looks up a public method with the same name and parameter types on the target's
                // runtime class, so the target need not implement the interface, only match its
                // signatures.
                Method proxyForObjectMethod = getProxyForObjectMethod(method);
                return proxyForObjectMethod.invoke(getProxyForObject(), args);
            } else {
                return method.invoke(this, args);
            }
        } catch (Throwable t) {
            // Same handling as invokeNoTiming: declared exceptions are rethrown, others logged and
            // wrapped.
            if (t instanceof InvocationTargetException) {
                // if direct call throws exception, then pass it back to caller
                Class[] exceptionTypes = method.getExceptionTypes();
                for (Class exceptionType : exceptionTypes) {
                    if (exceptionType.equals(t.getCause().getClass())) throw t.getCause(); // pass on exception
                }
                logThrowable(t);  // have logging layers deal with exception
                throw new ModuleException("InvocationTargetException occurred", t); // otherwise throw as endpoint exception

            }
            logThrowable(t);  // have logging layers deal with exception
            throw t;
        }
    }

    private Method getProxyForObjectMethod(Method localMethod) throws NoSuchMethodException {
        return getProxyForObject().getClass().getMethod(
                localMethod.getName(), localMethod.getParameterTypes());
    }


    /**
     * Delegates to ProxyInvokeMethodUtil with this handler and the interface; any checked failure
     * becomes a RuntimeException that carries the same message.
     */
    public String invokeProxyMethod(String methodName, String commaSeparatedParameters) {
        try {
            return ProxyInvokeMethodUtil.invokeProxyMethod(getProxyName(), this, _proxyInterface, methodName, commaSeparatedParameters);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    @Override
    public String toString() {
        return getProxyName();
    }

    private String getProxyName() {
        try {
            // Before initialize this falls back to the interface's simple name, for example
            // "LocalJndiProxy on Foo".
            return this.getClass().getSimpleName() + " on " + (_logPrefix != null ? _logPrefix : _proxyInterface != null ? _proxyInterface.getSimpleName() : "unknown");
        } catch (Throwable t) {
            return "Unknown Proxy Name (" + t.getMessage() + ")";
        }
    }


}
