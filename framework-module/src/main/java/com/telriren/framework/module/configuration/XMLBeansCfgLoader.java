package com.telriren.framework.module.configuration;

import com.telriren.framework.module.exceptions.InvalidConfigurationException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlObject;

/**
 * XMLBeansCfgLoader provides a mechanism to load configuration document from either a classpath
 * or a url and return a XMLBeans.
 * 
 *
 * @param <T>   XMLBeans that represents a configuration document.
 */

public class XMLBeansCfgLoader<T extends XmlObject> {
	private static final Log _log = LogFactory.getLog(XMLBeansCfgLoader.class);

	/**
	 * These are kept apart from ConfigurationLoader's static values. They are seeded from it only
	 * while they are still null.
	 */
	private static String _configurationURL;
	private static String _hostOverride;
	
	public XMLBeansCfgLoader() {
		// The copy is taken only while this value is null. After a non-null value is held, later
		// changes to ConfigurationLoader no longer reach this class.
		if (_configurationURL==null) {
			_configurationURL = ConfigurationLoader.getConfigurationURL();
		}
		if (_hostOverride==null) {
			_hostOverride = ConfigurationLoader.getHostOverride();
		}
	}
	
	public static String getConfigurationURL() {
		return _configurationURL;
	}

	public static void setConfigurationURL(String configurationURL) {
		XMLBeansCfgLoader._configurationURL = configurationURL;
	}

	public static String getHostOverride() {
		return _hostOverride;
	}

	public static void setHostOverride(String hostOverride) {
		XMLBeansCfgLoader._hostOverride = hostOverride;
	}
	/**
	 * Loads the configuration from the correct location based on the passed in
	 * parameter. If the parameter starts with a &lt; then it is assumed to be a
	 * configuration string. Else it is assumed that it is a file name.
	 * 
	 * @param configurationStringOrFilename
	 *            The xml configuration string or the name of the file on the
	 *            classpath to read as a configuration.
	 * @return A configuration pulled from wherever it is suppose to be pulled
	 *         from.
	 * @throws InvalidConfigurationException
	 *             A configuration could not be loaded properly.
	 */
	public T loadModuleConfiguration(String configurationStringOrFilename)
			throws InvalidConfigurationException {
		// A null argument goes to resource loading. Any text starting with "<" is parsed as XML.
		if (configurationStringOrFilename != null
				&& configurationStringOrFilename
						.startsWith(getConfigurationStringIndicator())) {
			// The passed in data is the literal xml configuration data.
			return loadModuleConfigurationFromString(
					configurationStringOrFilename);
		}

		// The passed in data is supposed to be the file name.
		return loadModuleConfigurationFromResource(
				configurationStringOrFilename);
	}

	/**
	 * Loads the configuration found in the specified file.
	 * 
	 * @param configurationFile
	 *            The file to read configuration data from.
	 * @return the configuration
	 * @throws InvalidConfigurationException
	 *             A configuration could not be loaded properly.
	 */
	protected final T loadModuleConfigurationFromResource(
			String configurationFile)
			throws InvalidConfigurationException {

		InputStream configStream = null;
		try {
			configStream = getClass().getClassLoader()
					.getResourceAsStream(configurationFile);
			// The classpath is tried first, then the URL. loadFromURL failures are
			// RuntimeException and are not caught below.
			if (configStream==null && getConfigurationURL()!=null) {
				configStream = loadFromURL(getConfigurationURL(), configurationFile, getHostOverride());
			}
			
			
			// A resource found nowhere arrives as a null stream, which becomes
			// InvalidConfigurationException. That exception is logged here and rethrown.
			return loadModuleConfigurationFromStream(configStream);
			
		} catch (InvalidConfigurationException e) {
			LogFactory.getLog(getClass()).warn(
					"Unable to load configuration from " + configurationFile, e);
			throw e;
		} finally {
			if (configStream != null) {
				try {
					configStream.close();
				} catch (IOException e) {
					// the configuration is read already
				}
			}
		}
	}

	/**
	 * Loads the configuration found in the specified string.
	 * 
	 * @param configuration
	 *            The configuration to read data from.
	 * @return The configuration.
	 * @throws InvalidConfigurationException
	 *             A configuration could not be loaded properly.
	 */

	protected final T loadModuleConfigurationFromString(
			
			String configuration)
			throws InvalidConfigurationException {
		try {
	         InputStream configStream = new ByteArrayInputStream(configuration
	                  .getBytes());
	         return loadModuleConfigurationFromStream(configStream);
		} catch (InvalidConfigurationException e) {
			LogFactory
					.getLog(getClass())
					.warn(
							"Unable to load configuration from " + configuration, e);
			throw e;
		}
	}
	/**
	 * Parses through the generic XmlObject factory, so the parsed type is decided by the document
	 * itself.
	 */
	protected final T loadModuleConfigurationFromStream(InputStream configStream) 
	    throws InvalidConfigurationException {
        
        try {
           if (configStream==null) {
              throw new InvalidConfigurationException("Input stream can not be null");
           }
           
           // Under erasure this cast is unchecked. The parsed type is never compared with T here.
           return (T)XmlObject.Factory.parse(configStream);
        } catch (Throwable e) {
           // This catches Throwable, including the null-stream exception above. Every failure
           // therefore reaches callers as "Unable to parse configuration", with the original as
           // its cause.
           throw new InvalidConfigurationException("Unable to parse configuration", e);
        }
   }

	/**
	 * String indicator to track whether the data is a literal configuration
	 * string or a configuration filename.
	 * 
	 * @return "&lt;" If it is a configuration string.
	 */
	protected String getConfigurationStringIndicator() {
		return "<";
	}

	private InputStream loadFromURL(String configurationURL, String configurationFile,
			String hostOverride) {
		String urlString = configurationURL + "/" + configurationFile;
		if (hostOverride!=null && hostOverride.length()>0) {
			urlString += ("?host=" + hostOverride);
		}
		try {
			URL url = new URL(urlString);
			return url.openStream();
		} catch (MalformedURLException e) {
			_log.error("Bad module configuration URL: " + urlString, e);
			throw new RuntimeException("Bad module configuration URL: "
					+ urlString, e);
		} catch (IOException e) {
			_log.error("Unable to open module configurations from " + urlString,
					e);
			throw new RuntimeException(
					"Unable to open module configurations from " + urlString, e);
		}
	}

}
