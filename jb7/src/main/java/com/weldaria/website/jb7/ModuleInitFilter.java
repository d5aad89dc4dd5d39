package com.weldaria.website.jb7;

import com.telriren.framework.module.exceptions.InvalidConfigurationException;
import com.telriren.framework.moduleservice.ModuleLoaderService;
import com.telriren.framework.util.log.Log4JInit;
import com.telriren.framework.util.streams.InputStreamLocator;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ModuleInitFilter is responsible for registering the module configuration(s) with the module loader service and
 * shutting down that service.  ModuleInitFilter provides the ability to initialize modules within the filter's context.
 * In this way, you can place a filter on a section of your application and allow the filter to control the initialization
 * of the application context.
 *
 */
public class ModuleInitFilter implements Filter
{
    /**
     * Logger
     */
    private static Log _log = LogFactory.getLog(ModuleInitFilter.class);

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
     * Holds the ModuleConfigurationsURL init parameter, null if absent. init sets it before
     * loadProperties runs, which uses it as the locator's base URL when none is set yet.
     */
    protected String _moduleConfigurationsURL;

    
    
    /**
     * Passes the request on along the filter chain
     */
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)
        throws ServletException, IOException
    {
        // Pure pass-through; all the work of this filter happens in init and destroy.
        filterChain.doFilter(servletRequest, servletResponse);
    }

    
    
    
    /**
     * Shutdown module loader service
     */
    public void destroy()
    {
        _log.info("Stopping ModuleLoaderService");
        // Stops the service obtained from getInstance(), the same one baseInit handed the
        // configurations to.
        ModuleLoaderService.getInstance().shutdown();
    }

    /**
     * Config init parameter keys for the website
     */
    public static class WebsiteInitParamNames
    {
        /**
         * Config paramtername of website's properties uri location ( file:, or other resolution)
         */
        public static final String WEBSITE_PROPERTIES_URI = "WebsitePropertiesURI";
    }

    /**
     * Website property names
     */
    public interface WebsitePropertyNames
    {
        /**
         * Read from the website properties file; configureMailHost copies its value into the
         * system property named by MAIL_HOST_KEY.
         */
        String MAIL_HOST = "website.mailhost";
    }
    
    
    
    
    public void initLog4J()
    {
    	// Runs first in init so the messages logged by the later steps go through this logging
    	// setup.
    	Log4JInit.init("/usr/local/resin/log4j.xml");
    }
    
    
    /**
     * Register the configuration(s) with the module loader service.  The module loader service will register and
     * initialize the desired modules.
     *
     * @param config - Used to resolve the module(s) configuration location(s) (Config Params)
     *
     * @throws ServletException - If any {@link InvalidConfigurationException} occurs.  This is required/specified by
     * <code>init</code>.
     */
    public void init(FilterConfig config) throws ServletException
    {
        try
        {
        	 initLog4J();
        	
            
            // Must be assigned before initializeEnvironment, because loadProperties falls back to
            // this value as the locator's base URL.
            _moduleConfigurationsURL = config.getInitParameter(MODULE_CONFIGURATIONS_URL);
            
            // Registers the module configurations before the website modules are looked up in
            // initializeWebsiteModules.
            baseInit(config);

            // Load the environment/system configuration
            Properties properties = initializeEnvironment(config.getInitParameter(WebsiteInitParamNames.WEBSITE_PROPERTIES_URI));

            // Initialize the website configuration (singleton)
            initializeWebsiteConfiguration(properties);

            // Initialize the website modules (singleton)
            initializeWebsiteModules(properties);

            // Initialization succeeded - log the message
            if (_log.isInfoEnabled())
            {
                _log.info("Website initialization complete!!");
            }
        }
        catch (Throwable t)
        {
            // Log the exception
            String message = "Unexpected exception during website initialization!";
            if (_log.isErrorEnabled())
            {
                _log.error(message, t);
            }

            // Every failure, including errors, ends as a ServletException so the container does
            // not put the filter into service. A ServletException from baseInit is wrapped a
            // second time here.
            throw new ServletException(message, t);
        }
    }

    /**
     * Loads the website properties and then publishes the mail host; a missing file or mail host
     * property stops init.
     */
    protected Properties initializeEnvironment(String propertiesURI) throws InvalidConfigurationException
    {
        Properties properties = loadProperties(propertiesURI);

        configureMailHost(properties);

        return properties;
    }

    protected void configureMailHost(Properties properties)
    {
        // Properties rejects null values, so a properties file without website.mailhost makes this
        // throw NullPointerException, which init turns into a ServletException.
        System.getProperties().put(MAIL_HOST_KEY, properties.getProperty(WebsitePropertyNames.MAIL_HOST));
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
    protected Properties loadProperties(String propertiesURI) throws InvalidConfigurationException
    {
        try
        {
            // The locator's base URL is set only while it is still null, and an earlier value from
            // any caller is kept. If _moduleConfigurationsURL is also null, it stays null and the
            // next call tries again.
            if(InputStreamLocator.getConfigurationURL() == null) {
            	InputStreamLocator.setConfigurationURL(_moduleConfigurationsURL);
            }
            
            // Open the input stream
            InputStream is = InputStreamLocator.inputAsURLOrResource(propertiesURI);

            // A null stream means the URI resolved to neither a URL nor a resource; that is
            // reported as a configuration error, not an IOException.
            if (is == null)
            {
                // Input stream not found - throw an exception
                String message = "Missing " + propertiesURI + " from classpath";

                if (_log.isErrorEnabled())
                {
                    _log.error(message);
                }

                throw new InvalidConfigurationException(message);
            }

            // Load and return the properties
            Properties props = new Properties();

            // Properties.load reads the stream as ISO 8859-1 with the usual key=value and escape
            // rules.
            try
            {
                props.load(is);
            }
            finally
            {
                is.close();
            }

            if (_log.isInfoEnabled())
            {
                _log.info("Successfully loaded properties from " + propertiesURI + ": " + props);
            }

            return props;
        }
        catch (IOException e)
        {
            // Throw exception
            String message = "Unable to load properties from " + propertiesURI;

            if (_log.isErrorEnabled())
            {
                _log.error(message, e);
            }

            throw new InvalidConfigurationException(message, e);
        }
    }

    /**
     * Register the configuration(s) with the module loader service.  The module loader service will register and
     * initialize the desired modules.
     *
     * @param config - Used to resolve the module(s) configuration location(s) (Config Params)
     *
     * @throws ServletException - If any {@link InvalidConfigurationException} occurs.  This is required/specified by
     * <code>init</code>.
     */
    private void baseInit(FilterConfig config) throws ServletException
    {
        try
        {
            // Get the module configurations uri
            String moduleConfigurationsURI = config.getInitParameter(MODULE_CONFIGURATIONS_URI);
            String moduleConfigurationsURL = config.getInitParameter(MODULE_CONFIGURATIONS_URL);

            _log.info("Found init parameter:  ModuleConfigurationsURI=" + moduleConfigurationsURI);
            _log.info("Found init parameter:  ModuleConfigurationsURL=" + moduleConfigurationsURL);

            // Initialize the service using the specified configurations
            if (moduleConfigurationsURI != null && moduleConfigurationsURI.length() > 0)
            {
                // Reached only for a non-empty URI. With a base URL the URI is resolved against
                // it; otherwise the service resolves the URI alone.
                _log.info("Initializing modules using " + moduleConfigurationsURI);

                if(moduleConfigurationsURL != null && moduleConfigurationsURL.length() > 0)
                {
                    ModuleLoaderService.getInstance().initialize(moduleConfigurationsURL, moduleConfigurationsURI);
                }
                else
                {
                    ModuleLoaderService.getInstance().initialize(moduleConfigurationsURI);
                }
            }
            else
            {
                // Init parameter does not contain the module configurations
                _log.warn("Missing init parameter to init servlet!!  Could not find " + MODULE_CONFIGURATIONS_URI);
                // A missing or empty ModuleConfigurationsURI is not an error. Only warnings are
                // logged, and init goes on with no modules loaded.
                _log.warn("NO MODULES WILL BE LOADED!!");
            }
        }
        catch (Throwable t)
        {
            String message = "Unexpected exception during initialization";

            _log.warn(message, t);

            // Any failure, including errors, is rethrown as ServletException; init catches it and
            // wraps it again.
            throw new ServletException(message, t);
        }
    }

    protected void initializeWebsiteConfiguration(Properties properties) throws InvalidConfigurationException
    {
        // Currently only logs the properties; see WebsiteConfiguration.initialize.
        WebsiteConfiguration.instance().initialize(properties);
    }

    protected void initializeWebsiteModules(Properties properties) throws InvalidConfigurationException
    {
        // Replaces the module cache on every call and fails with InvalidConfigurationException if
        // a lookup throws.
        WebsiteModules.instance().initialize();
    }
}
