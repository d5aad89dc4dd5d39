package com.weldaria.website.jb7;

import com.telriren.framework.module.exceptions.InvalidConfigurationException;

import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Eager singleton created when the class loads; every caller of instance() gets the same object.
 */
public class WebsiteConfiguration
{
    /**
     * Logger
     */
    protected static final Log _log = LogFactory.getLog(WebsiteConfiguration.class);

    /**
     * WebsiteConfiguration instance
     */
    private static WebsiteConfiguration _instance = new WebsiteConfiguration();

  
    /**
     * Null until setWebsiteName is called; initialize does not set it.
     */
    private String _websiteName;


    
    
    /**
     * Private constructor prevents direct instantiation
     */
    private WebsiteConfiguration()
    {
    }

    /**
     * Website configuration instance
     *
     * @return <code>WebsiteConfiguration</code>
     */
    public static WebsiteConfiguration instance()
    {
        return _instance;
    }
    

    /**
     * Initialize the website configuration; currently only logs the given properties
     *
     * @param properties - Property object
     */
    public void initialize(Properties properties) throws InvalidConfigurationException
    {
        if (_log.isInfoEnabled())
        {
            // The properties are only logged here; no value is read or kept.
            _log.info("WebsiteConfiguration is initialized, properties=" + properties);
        }
    }

    /**
     * Get the website name
     *
     * @return website name
     */
    public String getWebsiteName()
    {
        return _websiteName;
    }

    /**
     * Set the website name
     *
     * @param websiteName - A name that is associated with this website
     */
    public void setWebsiteName(String websiteName)
    {
        _websiteName = websiteName;
    }
}
