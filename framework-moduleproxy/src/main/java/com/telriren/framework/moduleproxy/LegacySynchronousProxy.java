package com.telriren.framework.moduleproxy;

import com.telriren.framework.module.ModuleLifecycle;
import com.telriren.framework.module.configuration.ConfigurationLoader;
import com.telriren.framework.module.exceptions.InvalidConfigurationException;
import com.telriren.framework.module.exceptions.ModuleException;
import com.telriren.framework.moduleproxy.configuration.proxy.generated.synchronous.SynchronousProxyConfiguration;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Properties;

import javax.ejb.EJBObject;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This proxy is used for implementing a synchronous remote interface.  This proxy mimics the remote interface and
 * forwards requests to an EJB endpoint.
 *
 */

public class LegacySynchronousProxy implements ModuleLifecycle, InvocationHandler, Serializable {

    /**
     * The interface this proxy imitates. Its methods, and anything it inherits from, go to the
     * remote bean. Every other method runs on this handler.
     */
    protected final Class _proxyInterface;

    //
    //  internal members    
    //
    private Object  _beanHome;
    private String _jndiName;
    private String _logPrefix;  // prefix for logging
    private String _ejbHomeInterfaceName;
    private Properties _jndiProperties;
    /**
     * True while setupEJB runs. getEJBReference spins on it so that no caller uses a home that is
     * only half assigned.
     */
    private boolean _inSetup;                     // flag to monitor setup

    //
    //  transient internal members
    //
    private transient Method _ejbCreateMethod;

    //
    // time the ejb reference was last acquired
    //
    private long _acquiredTime = -1L;

    //
    // internal definitions
    //
    private static final String EJB_CREATE_METHOD = "create";
    /**
     * A null parameter list makes getMethod look for the no-argument create().
     */
    private static final Class[] EJB_CREATE_ARGS = null;

    //
    // internal constructor
    //
    /**
     * Constructor used to create proxy.
     * @param proxyInterface -- interface to mimic.
     */
    protected LegacySynchronousProxy(Class proxyInterface) {
        _proxyInterface = proxyInterface;
    }
    /**
     * This new instance will create a synchronous proxy client for
     * an EJB endpoint. <p>
     *
     * @param proxyInterface -- interface class for the proxy, this interface gets routed over to the ejb.
     * @return Object a proxy for the proxyInterface interface
     */
    public static Object newInstance(Class proxyInterface) {
        // Adding ModuleLifecycle lets callers initialize and shut down through the proxy. Those
        // calls fall to the else branch of invoke and run on this handler.
        Class[] proxyInterfaces = new Class[]{proxyInterface,
                ModuleLifecycle.class}; // put all the interfaces the proxy needs to expose

        return java.lang.reflect.Proxy.newProxyInstance(
                proxyInterface.getClassLoader(),
                proxyInterfaces,
                new LegacySynchronousProxy(proxyInterface));
    }

    /**
     * Handles initialization of the proxy.
     * @throws  InvalidConfigurationException if the configuration could not be read or parsed.
     */
    public void initialize(String configurationURL) throws InvalidConfigurationException {
        ConfigurationLoader loader = new ConfigurationLoader(SynchronousProxyConfiguration.class.getPackage().getName());
        SynchronousProxyConfiguration configuration =
                (SynchronousProxyConfiguration) loader.loadModuleConfiguration(configurationURL);
        initialize(configuration);

    }

    private String parseProviderHost(String url)
    {
        int index = java.lang.Math.min(url.length(),url.indexOf("//")+2);
        int lastIndex = java.lang.Math.max(0,url.lastIndexOf(":"));
        return lastIndex > index ? url.substring(index,lastIndex) : "";
    }

    /**
     * The JNDI properties are filled in before the try so that the catch blocks can report the
     * provider URL. Properties refuses null values, so a missing setting throws
     * NullPointerException here.
     */
    protected void initialize(SynchronousProxyConfiguration configuration) throws InvalidConfigurationException {
        _jndiProperties = new Properties();

        _jndiProperties.put(Context.INITIAL_CONTEXT_FACTORY, configuration.getInitialContextFactory());
        _jndiProperties.put(Context.PROVIDER_URL, configuration.getProviderUrl());
        _jndiProperties.put(Context.URL_PKG_PREFIXES, configuration.getUrlPackagePrefixes());

        try
        {
            _jndiName = configuration.getJndiName();
            _logPrefix = parseProviderHost(configuration.getProviderUrl()) + ":" + _jndiName + ":  ";
            _ejbHomeInterfaceName = configuration.getEjbHomeInterface();

            if (getLogger().isDebugEnabled())
            {
                if ("".equals(configuration.getProviderUrl()))
                    getLogger().debug("Setting up EJB proxy to ----> " + _jndiName + " using auto-discovery");
                else
                    getLogger().debug("Setting up EJB proxy to ----> " + _jndiName + " on " + _jndiProperties.get(Context.PROVIDER_URL));
            }

            // _acquiredTime starts at -1, so the current time always forces the first lookup.
            setupEJB(System.currentTimeMillis());

            if (getLogger().isDebugEnabled())
            {
                getLogger().debug(_logPrefix + "Caching home interface ----> " + _beanHome);
                getLogger().debug(_logPrefix + "Caching ejb create method ----> " + _ejbCreateMethod);
            }
        } // Communication exception arises when JNDI server is not reachable - usually when EJB
        // container is down.  We only warn that the proxy could not be initialized.
        catch ( CommunicationException e)
        {
            // The proxy is still returned, with no create method. The first remote call then tries
            // the setup again through getEJBReference.
            getLogger().warn("****************************************************************************\n" +
                    "COMMUNICATION EXCEPTION for " + _jndiName + " on " + _jndiProperties.get(Context.PROVIDER_URL) + "\n" +
                    "JNDI server was not found.  Possible cause, EJB container is not running.\n" +
                    "Synchronous proxy (" + _jndiName + ") is NOT initialized.\n"+
                    "*****************************************************************************", e);
        }
        // here are the remaining exceptions that we can handle -- 
        catch (NoSuchMethodException e)
        {
            // getMethod throws this when the narrowed home has no public create() that takes no
            // arguments.
            String message = "Missing ejb create method, the impossible has occurred!";
            getLogger().error(_logPrefix + message, e);
            throw new InvalidConfigurationException(message, e);
        }
        catch (NamingException e)
        {
            String message = "Error looking up home interface (" + _ejbHomeInterfaceName + ") in JNDI under " + _jndiName;
            getLogger().error(_logPrefix + message, e);
            throw new InvalidConfigurationException(message, e);
        }
        catch (ClassNotFoundException e)
        {
            // Raised by Class.forName when the configured home interface name cannot be loaded.
            String message = "Class was not found";
            getLogger().error(_logPrefix + message, e);
            throw new InvalidConfigurationException(message, e);
        }
    }

    protected final String getJndiName() {
        return _jndiName;
    }

    // --- This is the meat of the proxy handler, setting up the EJB
    // --- invoker
    private synchronized void setupEJB(long callTime)
            throws ClassNotFoundException, NoSuchMethodException, NamingException, CommunicationException {
        //
        // set up only if the reference was acquired before the call time
        //
        if (_acquiredTime < callTime)
        {
            _inSetup = true;  // put flag into setup so we'll not reenter and block
            try {
                // Class.forName with one argument resolves the name through the class loader that
                // defined this class.
                Class homeInterface = Class.forName(_ejbHomeInterfaceName);
                Log log = getLogger();
                log.debug("setupEJB:  home interface is " + homeInterface);
                log.debug("setupEJB:  jndi properties are " + _jndiProperties);
                InitialContext context = new InitialContext(_jndiProperties);
                log.debug("setupEJB:  context is " + context);
                Object remoteObj = context.lookup(_jndiName);
                log.debug("setupEJB:  remote object is " + remoteObj);
                // A remote stub must be narrowed rather than cast to the home interface.
                _beanHome = PortableRemoteObject.narrow(
                        remoteObj, homeInterface);
                log.debug("setupEJB:  bean home is " + _beanHome);
                _ejbCreateMethod =
                        _beanHome.getClass().getMethod(
                                EJB_CREATE_METHOD, EJB_CREATE_ARGS);
                log.debug("setupEJB:  create method is " + _ejbCreateMethod);

                // This is set only on success, so after a failed setup the next caller tries
                // again. The time is taken after the lookup, so a caller whose call time came
                // earlier skips a duplicate setup.
                _acquiredTime = System.currentTimeMillis();  // record when the reference was acquired

            }
            finally  // clear the flag whether or not the setup succeeded
            {
                // Without this, a failed setup would leave waiting callers spinning forever.
                _inSetup = false;  // take flag out of setup
            }

        }
    }

    /**
     * The next remote call finds a null create method and runs the setup again.
     */
    public void shutdown() {
        _beanHome = null;
        _ejbCreateMethod = null;
    }

    @Override
    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
        try {

            // equals, hashCode and toString answer for the proxy itself, without a remote bean
            if (m.getDeclaringClass() == Object.class) {
                return m.getName().equals("equals") ? Boolean.valueOf(proxy == args[0]) : m.invoke(this, args);
            }
            if (_proxyInterface.equals(m.getDeclaringClass()) ||
                    m.getDeclaringClass().isAssignableFrom(_proxyInterface)) {
                // method of the proxied interface -- call the remote bean, this actually does the work
                if (getLogger().isDebugEnabled())
                    getLogger().debug(_logPrefix + "Calling remote method " + m +
                            " Using args " + (args == null ? "null" : Arrays.asList(args).toString()));

                return remoteMethodCall(m, args);
            } else {
                return m.invoke(this, args);
            }
        } catch (java.rmi.RemoteException e) {
            // Reflective calls wrap their exceptions in InvocationTargetException. A bare
            // RemoteException here comes from a direct remote call such as remove().
            throw new ModuleException("RemoteException occurred", e); // Exception

        } catch (InvocationTargetException e) {
            // if direct call throws exception, then pass it back to caller
            Class[] exceptionTypes = m.getExceptionTypes();
            // A cause is passed on unwrapped only if its class exactly equals a declared exception
            // type. Subclasses and undeclared runtime exceptions are wrapped in ModuleException.
            for (Class exceptionType : exceptionTypes) {
                if (exceptionType.equals(e.getCause().getClass())) throw e.getCause(); // pass on exception
            }
            logThrowable(e);  // have logging layers deal with exception
            throw new ModuleException("InvocationTargetException occurred", e); // otherwise throw as endpoint exception

        } catch (Throwable t){
            logThrowable(t);  // have logging layers deal with exception            
            throw t;
        }
    }

    private void logThrowable(Throwable t)
    {
        getLogger().warn(_logPrefix + t.getMessage(), t);
        Throwable cause = t.getCause();
        while (cause != null)
        {
            getLogger().warn(cause.getMessage(),cause);
            // Stops when a throwable names itself as its cause.
            if (cause.getCause() == cause)
                cause = null;
            else
                cause = cause.getCause();
        }
    }

    private Method getRemoteMethod(Object ejbReference, Method localMethod,
                                   Object[] args) throws NoSuchMethodException {
        // Matches by name and parameter types among the public methods of the reference's runtime
        // class. args is not used.
        return ejbReference.getClass().getMethod(
                localMethod.getName(), localMethod.getParameterTypes());
    }


    /**
     * Obtains an ejb reference, setting up the home interface again if the first attempt fails.
     *
     * @return - ejb reference, if able to obtain
     * @throws Throwable - if there is an error we have not accounted for.
     */

    private Object getEJBReference() throws Throwable {

        long callTime =
                System.currentTimeMillis();

        try {
            // wait until a running setup has finished, refreshing the call time
            while (_inSetup) {
                // setupEJB holds this monitor, so entering the block waits for a running setup to
                // finish. The refreshed call time is then later than that setup's _acquiredTime,
                // so setupEJB will not redo it.
                synchronized (this)  // protect member
                {
                    callTime =
                            System.currentTimeMillis();
                }
            }
            // _ejbCreateMethod is transient, so it is also null after deserialization, after
            // shutdown, and after an initialization that failed on a communication error.
            if (_ejbCreateMethod == null) //  -- call it once using the earliest time we could have obtained
                //  a reference, any failed ejbreference would have a more recent call
                //  time.
                setupEJB(callTime);  // this is the first call, the setup was never performed.

            // create() returns a new bean reference on every call.
            return _ejbCreateMethod.invoke(_beanHome, (Object[]) null);
        }// communication exception means that the JNDI name is not available;
        // it is rethrown unwrapped so the caller can handle it.
        catch (CommunicationException e) {
            getLogger().warn(_logPrefix + "EJB reference could not be retrieved due to communication exception: " +
                    e.getMessage(), e);
            // setupEJB can raise this. remoteMethodCall turns it into a ModuleException.
            throw e;
        }
            //
            // the home interface may be stale, e.g. after a restart of the EJB container
            //
        catch (Throwable t) {
            // Any other failure is treated as a stale home. The handler sets up again and retries
            // exactly once. setupEJB skips the lookup if another thread has already reacquired the
            // home since callTime. A second failure propagates.
            StringBuilder message = new StringBuilder();
            message.append("*************************************************************************************************************");
            message.append(_logPrefix).append("UNCHECKED EXCEPTION:\t").append(t.getMessage()!=null ? t.getMessage() : t.getClass().getName());
            message.append("\nRetrieving ejb reference failed on home interface, possible restart of EJB container.\n");
            message.append("*************************************************************************************************************");
            getLogger().warn(message, t);

            //
            // we could not obtain the ejb reference, so we'll setup ejb again and retry once.
            //            
            setupEJB(callTime);
            getLogger().warn(_logPrefix + "EJB home interface reacquired (" + _proxyInterface.getName() + ")");            
            return _ejbCreateMethod.invoke(_beanHome, (Object[]) null);
        }
    }


    //
    // used by the invoke to actually handle the remote method call on a new ejb reference,
    // which is removed after the call.
    //
    private Object remoteMethodCall(Method method, Object[] args) throws Throwable {
        try {

            // Each remote call gets its own bean reference, removed after the method returns or
            // throws.
            Object ejbReference = getEJBReference(); // obtain the reference, do not send it back to the user

            Method remoteMethod = getRemoteMethod(ejbReference, method, args);
            if (getLogger().isDebugEnabled())
                getLogger().debug(_logPrefix + "Invoking " +
                        method.getDeclaringClass().getName() + ":" +
                        method.getName() + " on ejb reference instance of " +
                        ejbReference.getClass().getName() + " with interfaces: " +
                        Arrays.asList(ejbReference.getClass().getInterfaces()));

            Object result;
            try {
                result = remoteMethod.invoke(ejbReference, args);
            } finally {
                try {
                    ((EJBObject) ejbReference).remove();
                } catch (Exception e) {
                    getLogger().warn(_logPrefix + "Removing the ejb reference failed", e);
                }
            }

            return result;
        }
        // communication exception indicates no listner on remote host.  Host may be down.
        catch (CommunicationException e) {
            getLogger ().warn(_logPrefix + "EJB reference was not obtained, possible cause is EJB container is not running.  Ignoring request.");
            // throw exception so user could take action.
            throw new ModuleException("EJB container does not appear to be running, request was ignored.", e);
        }
    }

    protected final org.apache.commons.logging.Log getLogger() {
        // The logger is looked up on every call, so the serializable handler keeps no logger
        // field.
        return LogFactory.getLog(getClass());
    }



}
