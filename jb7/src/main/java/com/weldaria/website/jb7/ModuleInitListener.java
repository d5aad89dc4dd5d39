package com.weldaria.website.jb7;

import com.telriren.framework.module.exceptions.InvalidConfigurationException;
import com.telriren.framework.moduleservice.ModuleLoaderService;
import com.telriren.framework.testmodule.api.TestModuleAPI;
import com.telriren.framework.util.log.Log4JInit;
import com.telriren.framework.util.streams.InputStreamLocator;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.ServletException;
import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ModuleInitListener is responsible for registering the module configuration(s) with the module loader service and
 * shutting down that service.  ModuleInitListener initializes the modules when the servlet context starts.
 *
 */
public class ModuleInitListener implements ServletContextListener, HttpSessionListener, HttpSessionAttributeListener {
    /**
     * Logger
     */
    private static Log _log = LogFactory.getLog(ModuleInitListener.class);

    /**
     * System property key for the mail host
     */
    protected static final String MAIL_HOST_KEY = "mail.smtp.com";

    /**
     * Config paramtername of module configuration(s) uri location ( file:, or other resolution)
     */
    protected static final String MODULE_CONFIGURATIONS_URI = "ModuleConfigurationsURI";

    /**
     * Config paramtername of module configuration(s) url indicating the base url to resolve uri locations
     */
    protected static final String MODULE_CONFIGURATIONS_URL = "ModuleConfigurationsURL";

    /**
     * Holds the ModuleConfigurationsURL context parameter, null if absent. It is set in
     * contextInitialized before loadProperties reads it as the fallback base URL.
     */
    protected String _moduleConfigurationsURL;

    public void initLog4J() {
        // Runs first in contextInitialized so later messages use this logging setup.
        Log4JInit.init("/usr/local/resin/log4j.xml");
    }

    /**
     * Register the configuration(s) with the module loader service.  The module loader service will register and
     * initialize the desired modules.  Any failure is logged.
     */
    @Override
    public void contextInitialized(ServletContextEvent sce) {
        try {
            initLog4J();

            // Must be assigned before initializeEnvironment, since loadProperties uses it as the
            // locator's base URL when none is set.
            _moduleConfigurationsURL = sce.getServletContext().getInitParameter(MODULE_CONFIGURATIONS_URL);

            // A ServletException from here skips every later step, including loading the
            // properties and caching the test module.
            baseInit(sce.getServletContext());

            // Load the environment/system configuration
            Properties properties = initializeEnvironment(sce.getServletContext().getInitParameter(ModuleInitFilter.WebsiteInitParamNames.WEBSITE_PROPERTIES_URI));

            // Initialize the website configuration (singleton)
            initializeWebsiteConfiguration(properties);

            // Initialize the website modules (singleton)
            initializeWebsiteModules(properties);

            // Initialization succeeded - log the message
            if (_log.isInfoEnabled()) {
                _log.info("Website initialization complete!!");
            }

            // Runs only after all earlier steps succeeded, so a failed initialization also leaves
            // the test module unset.
            cacheModule();
        } catch (Throwable t) {
            // Log the exception
            String message = "Unexpected exception during website initialization!";
            // Unlike ModuleInitFilter, failures are only logged and not rethrown, so the web
            // application starts even when initialization did not finish.
            if (_log.isErrorEnabled()) {
                _log.error(message, t);
            }
        }
    }

    private void cacheModule() {
        TestModuleAPI moduleAPI;

        final Properties env = new Properties();
        // Connection settings for the remote naming client. The context is built on each call and
        // only the looked-up proxy is kept.
        env.put(Context.INITIAL_CONTEXT_FACTORY, "org.jboss.naming.remote.client.InitialContextFactory");
        env.put(Context.URL_PKG_PREFIXES, "org.jboss.ejb.client.naming");
        env.put(Context.PROVIDER_URL, "remote://jndi-host.example:4447");
        env.put("jboss.naming.client.ejb.context", true);

        // Get an Initial Context to enable JNDI lookups
        InitialContext ctx = null;
        moduleAPI = null;

        try {
            ctx = new InitialContext(env);

            // Look up our stateless bean
            moduleAPI = (TestModuleAPI) ctx.lookup("testmodule/xxi-framework-test-module-ejb/TestModuleSessionBean!com.telriren.framework.testmodule.api.TestModuleAPI");
            // Reached only when the lookup and cast succeed. A wrong type throws
            // ClassCastException, which is not a NamingException; contextInitialized catches and
            // logs it.
            WebsiteModules.instance().setTestModule(moduleAPI);
        } catch (final NamingException e) {
            // A failed lookup is logged only at debug level. getTestModule then keeps returning
            // whatever was set before, which is null on a fresh start.
            if (_log.isDebugEnabled()) {
                _log.debug("Unable to find testmodule", e);
            }
        }
    }

    protected Properties initializeEnvironment(String propertiesURI) throws InvalidConfigurationException {
        Properties properties = loadProperties(propertiesURI);

        configureMailHost(properties);

        return properties;
    }

    protected void configureMailHost(Properties properties) {
        // Properties rejects null values, so without website.mailhost in the file this throws
        // NullPointerException, which contextInitialized logs.
        System.getProperties().put(MAIL_HOST_KEY, properties.getProperty(ModuleInitFilter.WebsitePropertyNames.MAIL_HOST));
    }

    /*
     * Load properties from the URI.
     *
     * @param propertiesURI
     *
     * @return Properties
     *
     * @throws InvalidConfigurationException
     */
    protected Properties loadProperties(String propertiesURI) throws InvalidConfigurationException {
        try {
            // The locator's base URL is set only while still null; if _moduleConfigurationsURL is
            // also null it stays null.
            if (InputStreamLocator.getConfigurationURL() == null) {
                InputStreamLocator.setConfigurationURL(_moduleConfigurationsURL);
            }

            // Open the input stream
            InputStream is = InputStreamLocator.inputAsURLOrResource(propertiesURI);

            // A null stream means the URI resolved to neither a URL nor a resource, and it is
            // treated as a configuration error.
            if (is == null) {
                // Input stream not found - throw an exception
                String message = "Missing " + propertiesURI + " from classpath";

                if (_log.isErrorEnabled()) {
                    _log.error(message);
                }

                throw new InvalidConfigurationException(message);
            }

            // Load and return the properties
            Properties props = new Properties();

            try {
                props.load(is);
            } finally {
                is.close();
            }

            if (_log.isInfoEnabled()) {
                _log.info("Successfully loaded properties from " + propertiesURI + ": " + props);
            }

            return props;
        } catch (IOException e) {
            // Throw exception
            String message = "Unable to load properties from " + propertiesURI;

            if (_log.isErrorEnabled()) {
                _log.error(message, e);
            }

            throw new InvalidConfigurationException(message, e);
        }
    }

    /**
     * Register the configuration(s) with the module loader service.  The module loader service will register and
     * initialize the desired modules.
     *
     * @param context - Used to resolve the module(s) configuration location(s) (Config Params)
     * @throws ServletException - If any {@link InvalidConfigurationException} occurs.  This is required/specified by
     *                          <code>init</code>.
     */
    private void baseInit(ServletContext context) throws ServletException {
        try {
            // Get the module configurations uri
            String moduleConfigurationsURI = context.getInitParameter(MODULE_CONFIGURATIONS_URI);
            String moduleConfigurationsURL = context.getInitParameter(MODULE_CONFIGURATIONS_URL);

            _log.info("Found init parameter:  ModuleConfigurationsURI=" + moduleConfigurationsURI);
            _log.info("Found init parameter:  ModuleConfigurationsURL=" + moduleConfigurationsURL);

            // Initialize the service using the specified configurations
            if (moduleConfigurationsURI != null && moduleConfigurationsURI.length() > 0) {
                // Reached only for a non-empty URI. With a base URL the URI is resolved against
                // it; otherwise it is resolved alone.
                _log.info("Initializing modules using " + moduleConfigurationsURI);

                if (moduleConfigurationsURL != null && moduleConfigurationsURL.length() > 0) {
                    ModuleLoaderService.getInstance().initialize(moduleConfigurationsURL, moduleConfigurationsURI);
                } else {
                    ModuleLoaderService.getInstance().initialize(moduleConfigurationsURI);
                }
            } else {
                // Init parameter does not contain the module configurations
                _log.warn("Missing init parameter to init servlet!!  Could not find " + MODULE_CONFIGURATIONS_URI);
                // A missing or empty ModuleConfigurationsURI only logs warnings; initialization
                // continues with no modules loaded.
                _log.warn("NO MODULES WILL BE LOADED!!");
            }
        } catch (Throwable t) {
            String message = "Unexpected exception during initialization";

            _log.warn(message, t);

            // Any failure, including errors, becomes a ServletException, which contextInitialized
            // catches and logs.
            throw new ServletException(message, t);
        }
    }

    protected void initializeWebsiteConfiguration(Properties properties) throws InvalidConfigurationException {
        WebsiteConfiguration.instance().initialize(properties);
    }

    protected void initializeWebsiteModules(Properties properties) throws InvalidConfigurationException {
        WebsiteModules.instance().initialize();
    }

    /**
     * Shutdown module loader service
     */
    public void contextDestroyed(ServletContextEvent evt) {
        // Stops the service obtained from getInstance(), the one baseInit gave the configurations
        // to.
        ModuleLoaderService.getInstance().shutdown();
    }

    /**
     * The session and attribute callbacks do nothing; registering this listener adds no session
     * behaviour.
     */
    @Override
    public void attributeAdded(HttpSessionBindingEvent se) {
    }

    @Override
    public void attributeRemoved(HttpSessionBindingEvent se) {
    }

    @Override
    public void attributeReplaced(HttpSessionBindingEvent se) {
    }

    @Override
    public void sessionCreated(HttpSessionEvent se) {
    }

    @Override
    public void sessionDestroyed(HttpSessionEvent se) {
    }
}
