package com.telriren.framework.moduleproxy;

import com.telriren.framework.cache.api.Cache;
import com.telriren.framework.cache.api.ScheduledCacheTask;
import com.telriren.framework.cache.api.annotations.Cacheable;
import com.telriren.framework.cache.impl.loaders.InvocationCacheKey;
import com.telriren.framework.cache.impl.loaders.InvocationGroupLoadRequest;
import com.telriren.framework.cache.impl.util.InvocationHandlerCachingDescriptor;
import com.telriren.framework.javax.cache.CacheException;
import com.telriren.framework.javax.cache.CacheLoader;
import com.telriren.framework.javax.cache.CacheManager;
import com.telriren.framework.javax.cache.CacheStatistics;
import com.telriren.framework.module.ModuleLifecycle;
import com.telriren.framework.module.configuration.ConfigurationLoader;
import com.telriren.framework.module.exceptions.InvalidConfigurationException;
import com.telriren.framework.module.exceptions.ModuleException;
import com.telriren.framework.moduleproxy.configuration.proxy.generated.caching.CacheConfigurationFile;
import com.telriren.framework.moduleproxy.configuration.proxy.generated.caching.CachingProxyConfiguration;
import com.telriren.framework.moduleproxy.util.ProxyInvokeMethodUtil;
import com.telriren.framework.util.dates.DateTime;
import com.telriren.framework.util.dates.IntegerDateConversion;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A proxy that wraps the operations of a delegate with a caching layer.
 */
public class CachingProxy implements ModuleLifecycle, InvocationHandler, Serializable, CachingProxyMBean {


    /**
     * The interface that is proxied.
     */
    private final transient Class _delegateInterface;


    /**
     * The JNDI name used for resolution
     */
    private String _jndiName;

    /**
     * The JNDI name of the delegate proxy for which this proxy delegates
     * to unless the cache has the data.
     */
    private String _delegateJndiName;


    /**
     * The local wrapper for the delegate.
     */
    private transient Object _delegate;

    /**
     * Flag to say if logging is currently on or not.
     */
    private boolean _logging;

    /**
     * @return the log for this class
     */
    protected final Log getLog() {
        return _log;
    }

    /**
     * Creates a proxy for the interface that is backed by a new CachingProxy.
     *
     * @param proxyInterface
     * @param jndiName
     * @param delegate
     * @param delegateJndiName
     * @param logTimings
     * @return
     */
    public static Object newInstance(Class proxyInterface, String jndiName, Object delegate, String delegateJndiName, boolean logTimings) {
        // ModuleLifecycle is added so the proxy can be initialized and shut down through the same
        // reference. Unless the delegate interface extends it, those calls run on this handler
        // rather than the delegate.
        Class[] proxyInterfaces = new Class[2];
        proxyInterfaces[0] = proxyInterface;
        proxyInterfaces[1] = ModuleLifecycle.class;

        return Proxy.newProxyInstance(proxyInterface.getClassLoader(), proxyInterfaces,
                                      new CachingProxy(proxyInterface, jndiName, delegate, delegateJndiName, logTimings));
    }

    /**
     * For this class.
     */
    private transient Log _log = LogFactory.getLog(this.getClass());

    /**
     * Text prefix for log entries.
     */
    private String _logPrefix;

    /**
     * The object which encapsulates various caching meta information.
     */
    private transient InvocationHandlerCachingDescriptor _cachingDescriptor;


    /**
     * Map of methods used for cloning.
     */
    private transient Map<Class, Method> _cloneMethods;

    /**
     * These fields are typically used by monitoring.
     */
    private HashMap<String, Cache> _cachesByName;


    /**
     * Creates the proxy for the given delegate.
     *
     * @param proxyInterface
     * @param jndiName
     * @param delegate
     * @param delegateJndiName
     * @param logTimings
     */
    public CachingProxy(Class proxyInterface, String jndiName, Object delegate, String delegateJndiName, boolean logTimings) {
        super();

        _delegateInterface = proxyInterface;
        _jndiName = jndiName;
        _delegateJndiName = delegateJndiName;
        _delegate = delegate;
        _cloneMethods = Collections.synchronizedMap(new IdentityHashMap<Class, Method>());
        // The descriptor gets its cache configuration only later, in initialize(Map).
        _cachingDescriptor = new InvocationHandlerCachingDescriptor(_delegateInterface);
        _logging = logTimings;
    }


    /**
     * Sets up the cache instances that this proxy possesses.
     *
     * @param configurationURL
     * @throws ModuleException
     * @throws InvalidConfigurationException
     */
    public void initialize(String configurationURL) throws ModuleException, InvalidConfigurationException {

        // The loader is given the package of the generated configuration classes.
        ConfigurationLoader loader = new ConfigurationLoader(CachingProxyConfiguration.class.getPackage().getName());
        CachingProxyConfiguration configuration = (CachingProxyConfiguration) loader.loadModuleConfiguration(configurationURL);

        //build the name to configuration file lookup
        HashMap<String, String> cacheConfigurationsByName = new HashMap<String, String>(configuration.getCacheConfiguration().size());
        for (CacheConfigurationFile cfg : configuration.getCacheConfiguration()) {
            // When a cache name is listed twice, the later file is kept.
            cacheConfigurationsByName.put(cfg.getCacheName(), cfg.getValue());
        }

        //now process the configuration
        initialize(cacheConfigurationsByName);
    }

    /**
     * Protected implementation of the initialization method which does the actual configuration.
     *
     * @param cacheConfigurationsByName
     * @throws ModuleException
     * @throws InvalidConfigurationException
     */
    protected final void initialize(Map<String, String> cacheConfigurationsByName) throws ModuleException, InvalidConfigurationException {

        try {
            _cachingDescriptor.initialize(_jndiName, this, cacheConfigurationsByName);
            // The prefix is set only after the caches are set up. Timing lines logged before then
            // start with "null".
            _logPrefix = _jndiName + ":  ";
        } catch (CacheException e) {
            getLog().error(e.getMessage(), e);
            // The cause is logged here because only its message is carried into the thrown
            // exception.
            throw new InvalidConfigurationException("Could not set up caches in caching proxy due to exception: " + e.getMessage());
        }
    }


    /**
     * Nothing is released here, and the caches keep their contents.
     */
    public void shutdown() throws ModuleException {

    }

    public final String getJndiName() {

        return _jndiName;
    }

    public final Class getDelegateInterface() {

        return _delegateInterface;
    }

    public Object getDelegate() {
        return _delegate;
    }

    /**
     * Routes the call to its cache when the method is cached, otherwise to the delegate.
     *
     * @param proxy
     * @param method
     * @param args
     * @return
     * @throws Throwable
     */
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // The proxy is a CacheLoader only when the proxied interface extends it. Then every call
        // on it, not just loads, bypasses the caches and goes straight to the delegate.
        if (proxy != null && proxy instanceof CacheLoader) {
            //cache loader requests go straight to the delegate
            return invokeOnDelegateWrapper(method, args);
        }

        Cache cache = _cachingDescriptor.getCacheForMethod(method);
        if (cache != null) {
            return loadFromCacheWrapper(method, args, cache);
        }

        //next, try group
        cache = _cachingDescriptor.getCacheForGroupLoadMethod(method);
        if (cache != null) {
            return loadGroupFromCacheWrapper(method, args, cache);
        }

        //not cacheable method, just call the delegation.
        return invokeOnDelegateWrapper(method, args);
    }

    /**
     * Invokes the method on the delegate, or on this proxy for methods the delegate interface does not declare.
     *
     * @param method
     * @param args
     * @throws Throwable
     */
    private Object invokeOnDelegate(Method method, Object[] args) throws Throwable {
        try {
            // Object methods such as toString, equals and hashCode pass this test, since Object is
            // assignable from any interface, so they reach the delegate. Methods of other
            // interfaces, such as ModuleLifecycle, run on this handler unless the delegate
            // interface extends them.
            if (getDelegateInterface().equals(method.getDeclaringClass()) ||
                method.getDeclaringClass().isAssignableFrom(getDelegateInterface())) {
                return delegateMethodCall(method, args);
            }

            return method.invoke(this, args);
        } catch (Throwable t) {
            // Exceptions thrown by the delegate arrive here as InvocationTargetException; other
            // failures of the delegate call arrive wrapped in ModuleException by delegateMethodCall.
            if (t instanceof RemoteException) {
                //just report it
                throw new ModuleException("RemoteException occurred", t);
            } else if (t instanceof InvocationTargetException) {
                //could be that the declared exceptions are thrown as a cause to an "InvocationTargetException
                Class[] exceptionTypes = method.getExceptionTypes();

                for (Class exceptionType : exceptionTypes) {
                    // Only an exact class match is unwrapped; a subclass of a declared exception
                    // stays wrapped in ModuleException.
                    if (exceptionType.equals(t.getCause().getClass())) {
                        //then throw the expected exception
                        throw t.getCause();
                    }
                }

                //need to indicate this more specifically.
                logThrowable(t);
                throw new ModuleException("InvocationTargetException occurred", t);
            } else {
                logThrowable(t);

                //can't handle it so just throw
                throw t;
            }
        }
    }

    /**
     * Wrapper method to do logging, if logging is not on, just call the regular invocation.
     *
     * @param method
     * @param args
     * @return What to return from the delegate.
     * @throws Throwable
     */
    private Object invokeOnDelegateWrapper(Method method, Object[] args) throws Throwable {
        // Timing needs both the flag and info level. A call that throws logs no timing.
        if (_logging && _log.isInfoEnabled()) {
            //need to get the method call text.
            String name = method.getDeclaringClass().getName() + "::" + method.getName();
            // Keeps the simple class name, so "com.telriren.Foo::bar" becomes "Foo::bar".
            if (name.indexOf(".") > 0) {
                name = name.substring(name.lastIndexOf(".") + 1);
            }

            long before = System.currentTimeMillis();
            Object retval = invokeOnDelegate(method, args);
            long after = System.currentTimeMillis();

            _log.info("*** " + _logPrefix + name + " invoke: " + (after - before) + "ms");
            return retval;

        }

        //else just invoke it.
        return invokeOnDelegate(method, args);
    }

    /**
     * This calls the "local" method's EJB method.
     *
     * @param localMethod
     * @param args
     * @return
     * @throws Throwable the InvocationTargetException of an exception the delegate threw, or a
     *                   ModuleException wrapping whatever else the call threw.
     */
    private Object delegateMethodCall(Method localMethod, Object[] args) throws Throwable {

        // Stays null when the lookup itself fails, and then the argument details are not logged.
        Method delegateMethod = null;
        //the delegate method is looked up by the name and parameter types of the local method.
        try {
            delegateMethod = getDelegateMethod(localMethod);
            return delegateMethod.invoke(getDelegate(), args);
        } catch (Throwable e) {
            //check for an illegal argument exception
            Throwable cause = e;
            // Walks the cause chain only to log extra detail for an IllegalArgumentException. It
            // does not change what is thrown.
            while (cause != null) {
                if (cause instanceof IllegalArgumentException) {
                    if (delegateMethod != null) {
                        getLog().warn("Illegal argument exception made on call to: "
                                      + delegateMethod.getDeclaringClass() + ":" + delegateMethod.getName()
                                      + "\n\t\twith parameters expected: " + getClassNames(delegateMethod.getParameterTypes())
                                      + "\n\t\tand return type: " + delegateMethod.getReturnType()
                                      + "\n\ton instance: " + getDelegate().getClass().getName()
                                      + "\n\t\twith parameters: " + getClassNameAndValue(args)
                                      + "\n\t\tfor proxy method: " + localMethod.getDeclaringClass() + ":" + localMethod.getName()
                                      + "\n\t\twith parameters expected: " + getClassNames(localMethod.getParameterTypes())
                                      + "\n\t\tand return type: " + localMethod.getReturnType()
                                      + "\n\t delegateMethod paramter classes == parameter value classes is "
                                      + compareClasses(delegateMethod.getParameterTypes(), args));
                    }
                    cause = null;
                    break;
                } else {
                    cause = cause.getCause();
                }
            }

            // invokeOnDelegate passes on the delegate's declared exceptions
            if (e instanceof InvocationTargetException) {
                throw e;
            }
            getLog().warn("EJB reference was not obtained, possible cause is EJB container is not running.  Ignoring request.");

            throw new ModuleException("EJB container does not appear to be running, request was ignored.", e);
        }
    }

    /**
     * Describes the first argument whose class differs from its declared non primitive parameter type.
     *
     * @param parameterTypes
     * @param args
     * @return the description, or null when all match
     */
    private String compareClasses(Class<?>[] parameterTypes, Object[] args) {
        int i = 0;
        String mismatch = null;
        // args may be null only when there are no parameters, since the loop then never reads it.
        while (mismatch == null && i < parameterTypes.length) {
            if (args[i] != null) {
                // Arguments arrive boxed, so primitive parameters are skipped. The class test is
                // exact, so an ArrayList passed for a List parameter is reported as a mismatch.
                if (!parameterTypes[i].isPrimitive() && parameterTypes[i] != args[i].getClass())
                    mismatch = "Parameter #" + i + ": " + parameterTypes[i] + " does not match " + args[i].getClass();
            }
            i++;
        }
        return mismatch;
    }

    private String getClassNameAndValue(Object[] parameters) {
        StringBuilder sb = new StringBuilder();

        if (parameters != null && parameters.length > 0) {
            for (Object parameter : parameters) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }

                if (parameter != null) {
                    sb.append(parameter.getClass()).append(" = ").append(parameter.toString());
                } else {
                    sb.append("null");
                }
            }
        }

        return sb.toString();
    }

    private String getClassNames(Class<?>[] parameterTypes) {
        StringBuilder sb = new StringBuilder();
        if (parameterTypes != null && parameterTypes.length > 0) {
            for (Class parameterClass : parameterTypes) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(parameterClass);
            }
        }

        return sb.toString();
    }

    /**
     * Implementation that returns the corresponding delegate method.
     *
     * @param localMethod
     * @return
     * @throws NoSuchMethodException
     */
    private Method getDelegateMethod(Method localMethod) throws NoSuchMethodException {
        // getMethod finds only public methods, inherited ones included, with the same name and
        // exact parameter types on the delegate's runtime class. The return type is not compared.
        return getDelegate().getClass().getMethod(localMethod.getName(), localMethod.getParameterTypes());
    }

    /**
     * Logs the throwable and each of its causes.
     *
     * @param t
     */
    private void logThrowable(Throwable t) {
        // Each cause is logged on its own, with its own stack trace.
        getLog().warn(t.getMessage(), t);

        Throwable cause = t.getCause();
        while (cause != null) {
            getLog().warn(cause.getMessage(), cause);
            cause = cause.getCause();
        }
    }

    private Object loadGroupFromCache(Method method, Object[] args, Cache cache) throws Throwable {

        // Group keys are built without a method; the method is passed to the group load request
        // instead.
        InvocationCacheKey key = createInvocationCacheKey(cache, null, args);

        try {
            //get the cache group load request object
            InvocationGroupLoadRequest groupLoadRequest = (InvocationGroupLoadRequest) key.makeGroupLoadRequest();

            //initialize it with the method and arguments.
            groupLoadRequest.initialize(method, args);

            //use the helper method of "getGroup" on the cache object.
            Object group = cache.getGroup(groupLoadRequest);

            return cloneCacheValues(method, group);
        } catch (UnsupportedOperationException e) {
            //group loading not supported, go to the delegate
            return invokeOnDelegate(method, args);
        }
    }

    /**
     * Wrapper method to handle logging.
     *
     * @param method
     * @param args
     * @param cache
     * @return
     */
    private Object loadGroupFromCacheWrapper(Method method, Object[] args, Cache cache) throws Throwable {
        if (_logging && _log.isInfoEnabled()) {
            //need to get the method call text.
            String name = method.getDeclaringClass().getName() + "::" + method.getName();
            if (name.indexOf(".") > 0) {
                name = name.substring(name.lastIndexOf(".") + 1);
            }

            long before = System.currentTimeMillis();
            Object retval = loadGroupFromCache(method, args, cache);
            long after = System.currentTimeMillis();

            _log.info("*** " + _logPrefix + name + " cache group load: " + (after - before) + "ms");
            return retval;
        }

        return loadGroupFromCache(method, args, cache);
    }


    /**
     * Gets the value for the call from the cache, cloned as configured for the method.
     *
     * @param method
     * @param args
     */
    private Object loadFromCache(Method method, Object[] args, Cache cache) throws Throwable {
        InvocationCacheKey key = null;
        try {
            //first, must create the cache key object
            key = createInvocationCacheKey(cache, method, args);

            Object objectFromCache = cache.get(key);

            //clone as configured for the method
            return cloneCacheValues(method, objectFromCache);
        } catch (Throwable t) {
            // key is null here when creating it failed. The original throwable is rethrown
            // unchanged.
            getLog().error("Getting from cache '" + cache +
                           "' using key " + (key != null ? key.getClass().getSimpleName() : "")
                           + "='" + key + "' caused exception: " + t.getMessage());
            throw t;
        }
    }

    private Object loadFromCacheWrapper(Method method, Object[] args, Cache cache) throws Throwable {
        if (_logging && _log.isInfoEnabled()) {
            //need to get the method call text.
            String name = method.getDeclaringClass().getName() + "::" + method.getName();
            if (name.indexOf(".") > 0) {
                name = name.substring(name.lastIndexOf(".") + 1);
            }

            long before = System.currentTimeMillis();
            Object retval = loadFromCache(method, args, cache);
            long after = System.currentTimeMillis();

            _log.info("*** " + _logPrefix + name + " cache load: " + (after - before) + "ms");
            return retval;
        }

        return loadFromCache(method, args, cache);
    }


    /**
     * Puts the logic to clone from the cache into one place.  The behavior is looked up based on the method.
     *
     * @param method
     * @param objectFromCache
     * @return a clone (or not), as the case may dictate, of the passed in objectFromCache
     */
    private Object cloneCacheValues(Method method, Object objectFromCache) throws Throwable {

        Object retval = objectFromCache;

        Cacheable.CloneBehavior cloneType = _cachingDescriptor.getCloneBehavior(method);
        // A null value, or a method with no clone behavior, returns the object from the cache as
        // is.
        if (objectFromCache != null && cloneType != null) {
            switch (cloneType) {
                case shallow:
                    retval = clone(objectFromCache);
                    break;
                case deep:
                    retval = deepClone(objectFromCache);
                    break;
            }
        }

        return retval;
    }

    /**
     * Deep cloning implementation.  Clones the elements of common structures, unusual
     * cases use the simple "duck typing" of a public clone method.
     * <ul>
     * <li>List and Arrays are recognized.  Their elements are cloned.</li>
     * <li>Map is recognized.  Keys are kept, values are cloned.</li>
     * <li>Collections are recognized.  Their elements are cloned.</li>
     * <li>Anything else is passed to the simple clone.</li>
     * </ul>
     *
     * @param objectFromCache
     * @return
     */
    private Object deepClone(final Object objectFromCache) throws IllegalAccessException, NoSuchMethodException,
                                                                   InvocationTargetException, InstantiationException {

        Object retval = null;
        // List is tested before Collection so lists keep their element positions. A Map is never a
        // Collection, so its place in this chain does not matter.
        if (objectFromCache instanceof List) {
            if (objectFromCache instanceof Cloneable) {
                //then reuse.
                List l = (List) clone(objectFromCache);
                retval = l;

                for (int i = 0; i < l.size(); i++) {
                    l.set(i, clone(l.get(i)));
                }
            } else {
                //not cloneable, so fill a new list with clones of the elements
                List l = (List) objectFromCache;
                // The list class needs a public no-argument constructor; otherwise the reflection
                // exception propagates to the caller.
                retval = l.getClass().newInstance();

                for (int i = 0; i < l.size(); i++) {
                    ((List) retval).add(clone(l.get(i)));
                }
            }
        } else if (objectFromCache.getClass().isArray()) {
            retval = cloneArray(objectFromCache, true);
        } else if (objectFromCache instanceof Collection) {
            //deep cloning
            retval = objectFromCache.getClass().newInstance();
            for (Object o : (Collection) objectFromCache) {
                ((Collection) retval).add(clone(o));
            }
        } else if (objectFromCache instanceof Map) {
            //keys are kept, values are cloned
            Map m = (Map) objectFromCache;
            // Keys go into the new map as they are; only values are cloned. The map class also
            // needs a public no-argument constructor.
            retval = m.getClass().newInstance();
            for (Object key : m.keySet()) {
                ((Map) retval).put(key, clone(m.get(key)));
            }
        } else {
            retval = clone(objectFromCache);
        }
        return retval;
    }

    private Object cloneArray(Object objectFromCache, boolean recurse) throws IllegalAccessException, NoSuchMethodException,
                                                                              InvocationTargetException {


        Object objectToReturn = objectFromCache;
        //note, can't very well just set it as a Object[] since that won't work for int[]'s
        int arrayLen = Array.getLength(objectFromCache);
        // An empty array has no elements that could change, so the same instance is returned.
        if (arrayLen > 0) {
            // Array.newInstance with the component type also works for primitive arrays. Array.get
            // boxes and Array.set unboxes each element.
            objectToReturn = Array.newInstance(objectFromCache.getClass().getComponentType(), arrayLen);
            if (recurse) {
                for (int i = 0; i < arrayLen; i++) {
                    Array.set(objectToReturn, i, clone(Array.get(objectFromCache, i)));
                }
            } else {
                for (int i = 0; i < arrayLen; i++) {
                    Array.set(objectToReturn, i, Array.get(objectFromCache, i));
                }
            }
        }

        return objectToReturn;
    }


    /**
     * @param obj
     * @return either the clone or the input object.
     * @throws NoSuchMethodException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */
    private Object clone(Object obj) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        if (obj != null) {
            if (obj.getClass().isArray()) {
                // Arrays met by the simple clone are copied without recursing, so the copy shares
                // its element objects.
                obj = cloneArray(obj, false);
            } else if (!obj.getClass().isPrimitive()) {
                //try algorithmically
                Method method = _cloneMethods.get(obj.getClass());
                if (method == null) {
                    try {
                        // getMethod sees only a public clone. Object.clone is protected, so
                        // objects whose class does not override it publicly come back as the same
                        // instance.
                        method = obj.getClass().getMethod("clone");
                    } catch (NoSuchMethodException e) {
                        method = null;
                    }
                    if (method != null) {
                        // A public clone declared on a non-public class would otherwise fail to
                        // invoke with IllegalAccessException.
                        method.setAccessible(true);
                    }

                    //even if it failed, put it there
                    _cloneMethods.put(obj.getClass(), method);
                }

                //without a public clone method the object is returned as is
                if (method != null) {
                    obj = method.invoke(obj);
                }
            }
        }

        return obj;
    }

    /**
     * Creates the InvocationCacheKey based on the descriptor.
     *
     * @param m
     * @param args
     * @return
     */
    private InvocationCacheKey createInvocationCacheKey(Cache cache, Method m, Object[] args) throws CacheException {
        InvocationCacheKey key = null;

        try {
            Class c = _cachingDescriptor.getKeyClass(cache);

            // The key class needs a public no-argument constructor. On failure the error is logged
            // and thrown as CacheException.
            key = (InvocationCacheKey) c.newInstance();

            //now, tell that instance of the class about the method and its arguments
            key.initialize(m, args);
        } catch (InstantiationException e) {
            getLog().error(e.getMessage(), e);
            throw new CacheException("Could not create the cache key of " + cache, e);
        } catch (IllegalAccessException e) {
            getLog().error(e.getMessage(), e);
            throw new CacheException("Could not create the cache key of " + cache, e);
        }

        return key;
    }

    public final String getCacheNames() {
        if (_cachesByName == null) {
            createCachesByName();
        }

        StringBuilder sb = new StringBuilder();
        // Names come in HashMap order, which is unspecified. Each name is followed by a space.
        for (String name : _cachesByName.keySet()) {
            if (sb.length() > 0) {
                sb.append("\n");
            }

            sb.append(name).append(" ");
        }

        return sb.toString();
    }

    /**
     * @param cacheName
     * @return May return null if not found.
     */
    protected final Cache getCache(String cacheName) {
        if (_cachesByName == null) {
            createCachesByName();
        }

        return _cachesByName.get(cacheName);
    }

    /**
     * Builds the lookup of the caches by their name without the JNDI name prefix.
     */
    private synchronized void createCachesByName() {

        //just make sure
        if (_cachesByName == null) {

            //temp place to put
            HashMap<String, Cache> m = new HashMap<String, Cache>();
            for (Cache cache : _cachingDescriptor.getCaches()) {
                String name = CacheManager.getInstance().getCacheName(cache);
                //need to strip out the jndi name prefix
                int ix = name.indexOf(getJndiName());
                if (ix >=0) {
                    name = name.substring(getJndiName().length() + 1);
                } 
                m.put(name, cache);
            }

            _cachesByName = m;
        }
    }

    public final long getCacheSize(String cacheName) {

        Cache cache = getCache(cacheName);
        if (cache != null) {
            return cache.size();
        }

        // An unknown name throws rather than returning zero.
        throw new RuntimeException("Unknown cache: " + cacheName);
    }

    public void clearCache(String cacheName) {
        //get the name
        Cache cache = getCache(cacheName);
        if (cache != null) {
            cache.clear();
        } else {
            throw new RuntimeException("Unknown cache: " + cacheName);
        }
    }

    public void clearAllCaches() {
        //iterate over all the caches.
        for (Cache cache : _cachingDescriptor.getCaches()) {
            cache.clear();
        }
    }

    public String getCacheStatistics(String cacheName) {
        Cache cache = getCache(cacheName);
        if (cache != null) {
            CacheStatistics s = cache.getCacheStatistics();
            StringBuilder sb = new StringBuilder(cacheName);
            if (s != null) {
                sb.append("\n\t").append(s.getClass());
                sb.append("\n\tMisses:\t");
                // Each counter has its own try so that a statistic which is not kept does not hide
                // the others.
                try {
                    sb.append(s.getCacheMisses());
                } catch (Exception e) {
                    sb.append("Not Kept.");
                }
                sb.append("\n\tHits:\t");
                try {
                    sb.append(s.getCacheHits());
                } catch (Exception e) {
                    sb.append("Not Kept.");
                }
                sb.append("\n\tObject Count:\t");
                try {
                    sb.append(s.getObjectCount());
                } catch (Exception e) {
                    sb.append("Not Kept.");
                }
            } else {
                sb.append("No statistics configured for the cache.");
            }

            return sb.toString();
        }

        throw new RuntimeException("Unknown cache: " + cacheName);
    }

    public String getLastClearTimestamp(String cacheName) {
        // getCache returns null for an unknown name, so this call fails with NullPointerException
        // rather than the "Unknown cache" RuntimeException.
        DateTime lastClearTimestamp = getCache(cacheName).getLastClearTimestamp();
        return lastClearTimestamp != null ? lastClearTimestamp.toString() : "";
    }

    public String getAllLastClearTimestamps() {

        StringBuilder sb = new StringBuilder();
        boolean first = true;
        createCachesByName();
        for (String cacheName : _cachesByName.keySet()) {
            if (first) {
                first = false;
            } else {
                sb.append("\n");
            }
            sb.append(cacheName).append(" ").append(getLastClearTimestamp(cacheName));
        }
        return sb.toString();
    }

    public long getElapsedMinutesSinceLastClear(String cacheName) {
        DateTime lastClearTimestamp = getCache(cacheName).getLastClearTimestamp();
        // A cache never cleared reports Long.MAX_VALUE.
        return lastClearTimestamp != null ? lastClearTimestamp.getElapsedMinutes(IntegerDateConversion.toDateTime(new Date())) : Long.MAX_VALUE;

    }

    public long getMaximumElapsedMinutesSinceLastClearAmongAllCaches() {
        DateTime earliestTimeStampSinceLastClear = null;
        createCachesByName();
        for (String cacheName : _cachesByName.keySet()) {
            DateTime dateTime = getCache(cacheName).getLastClearTimestamp();
            // Caches never cleared are skipped, so Long.MAX_VALUE is returned only when no cache
            // has been cleared.
            if (dateTime == null) {
                continue;
            }
            // The largest elapsed time belongs to the earliest clear. For clears at 10:00 and
            // 10:30, at 11:00 this returns 60 and the minimum variant returns 30.
            if ((earliestTimeStampSinceLastClear == null
                 || earliestTimeStampSinceLastClear.after(dateTime))) {
                earliestTimeStampSinceLastClear = dateTime;
            }
        }
        return (earliestTimeStampSinceLastClear != null)
                ? earliestTimeStampSinceLastClear.getElapsedMinutes(IntegerDateConversion.toDateTime(new Date())) : Long.MAX_VALUE;
    }

    public long getMinimumElapsedMinutesSinceLastClearAmongAllCaches() {

        DateTime latestTimeStampSinceLastClear = null;
        createCachesByName();
        for (String cacheName : _cachesByName.keySet()) {
            DateTime dateTime = getCache(cacheName).getLastClearTimestamp();
            if (dateTime == null) {
                continue;
            }
            if ((latestTimeStampSinceLastClear == null
                 || latestTimeStampSinceLastClear.before(dateTime))) {
                latestTimeStampSinceLastClear = dateTime;
            }
        }
        return (latestTimeStampSinceLastClear != null) ? latestTimeStampSinceLastClear.getElapsedMinutes(IntegerDateConversion.toDateTime(new Date())) : Long.MAX_VALUE;
    }

    public String getCacheContents(String cacheName) {
        Cache cache = getCache(cacheName);
        if (cache != null) {
            StringBuilder sb = new StringBuilder("Contents for ");
            sb.append(cacheName).append(":");
            for (Object key : cache.keySet()) {
                sb.append("\n\tKey: ").append(key).append("\n\t\tValue: ").append(cache.peek(key));
            }

            return sb.toString();
        }


        throw new RuntimeException("Unknown cache: " + cacheName);
    }

    /**
     * Lists the cache entries at the positions from keyStart up to, but not including, keyEnd.
     *
     * @param cacheName
     * @param keyStart
     * @param keyEnd
     * @return
     */
    public String getCacheContents(String cacheName, int keyStart, int keyEnd) {
        Cache cache = getCache(cacheName);
        if (cache != null) {
            StringBuilder sb = new StringBuilder("Contents ");
            sb.append(keyStart).append("-").append(keyEnd).append(" for ").append(cacheName).append(":");

            // keyStart is inclusive and keyEnd exclusive, counted in key set iteration order. With
            // keyStart 2 and keyEnd 5, keys #2, #3 and #4 are listed. When keyStart is not below
            // keyEnd, only the header is returned.
            int count = 0;
            for (Object key : cache.keySet()) {
                if (count >= keyStart && count < keyEnd) {
                    //otherwise, add it.
                    sb.append("\n\tKey #").append(count);
                    sb.append(": ").append(key).append("\n\t\tValue: ").append(cache.peek(key));
                }

                //increment the counter
                count++;

                // Stops at keyEnd so the rest of the key set is not walked.
                if (count >= keyEnd) {
                    break;
                }
            }
            return sb.toString();
        }


        throw new RuntimeException("Unknown cache: " + cacheName);
    }

    public String getCacheScheduledTasks(String cacheName) {
        Cache cache = getCache(cacheName);
        if (cache != null) {
            StringBuilder sb = new StringBuilder("Scheduled Tasks for ");
            sb.append(cacheName).append(":");
            List<ScheduledCacheTask> tasks = cache.getScheduledTasks();
            for (ScheduledCacheTask t : tasks) {
                sb.append("\n\t- ").append(t.getTaskDescription());
            }

            return sb.toString();
        }

        throw new RuntimeException("Unknown cache: " + cacheName);
    }

    /**
     * Describes the eviction strategy of the cache.
     * @param cacheName
     * @return
     */
    public String getCacheEvictionStrategy(String cacheName) {
        Cache cache = getCache(cacheName);
        if (cache != null) {
            StringBuilder sb = new StringBuilder("Eviction Strategy for ");
            sb.append(cacheName).append(":");
            sb.append(cache.getEvictionStrategy());
            return sb.toString();
        }

        throw new RuntimeException("Unknown cache: " + cacheName);
    }

    /**
     * The method name and the comma separated parameters are interpreted and used for method resolution.
     *
     * @param methodName
     * @param commaSeparatedParameters
     * @return
     */
    public String invokeProxyMethod(String methodName, String commaSeparatedParameters) {
        try {
            // Any failure is rethrown unchecked, with the original as its cause.
            return ProxyInvokeMethodUtil.invokeProxyMethod(getProxyName(), this, _delegateInterface, methodName, commaSeparatedParameters);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public String toString() {
        // Calls to toString through the proxy reach the delegate, not this method.
        return getProxyName();
    }

    public String getProxyName() {
        return _delegateJndiName != null ? _delegateJndiName : "Unknown";
    }


    public boolean isLoggingOn() {

        //the logging flag must be true and the logging level info enabled
        return _logging && _log.isInfoEnabled();
    }

    public void turnLoggingOn() {

        // Only sets the flag; nothing is logged unless info level is also enabled.
        _logging = true;
    }

    public void turnLoggingOff() {

        _logging = false;
    }

    /**
     * A representation of the status regarding logging.
     *
     * @return
     */
    public String describeLoggingOnStatus() {
        StringBuilder sb = new StringBuilder();
        sb.append("Logging flag on:            ").append(_logging);
        sb.append("\nLogging level info enabled: ").append(_log.isInfoEnabled());
        sb.append("\n__________________________________________\n");
        sb.append("Logging:                    ").append(isLoggingOn() ? "on" : "off");

        return sb.toString();
    }
}
