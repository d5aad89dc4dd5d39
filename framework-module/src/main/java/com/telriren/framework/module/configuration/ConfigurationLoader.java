package com.telriren.framework.module.configuration;

import com.telriren.framework.module.exceptions.InvalidConfigurationException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.SchemaOutputResolver;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.SAXException;

/**
 * Turns an XML string or a named resource into an object bound by one JAXB context package. The
 * URL and host override are static, so they apply to every loader in this class loader.
 */
public class ConfigurationLoader {
	private static final Log _log = LogFactory
			.getLog(ConfigurationLoader.class);

	/**
	 * XMLBeansCfgLoader copies this value when it builds a loader and its own copy is still null.
	 */
	private static String _configurationURL;
	
	private static String _hostOverride;

	private ConfigurationLoader() {

	}

	/**
	 * Constructs a new configuration loader.
	 * 
	 * @param configurationPackage
	 *            The JAXB context package of the configuration to load
	 */
	public ConfigurationLoader(String configurationPackage) {
		_configurationPackage = configurationPackage;
	}

	public static String getConfigurationURL() {
		return _configurationURL;
	}

	public static void setConfigurationURL(String configurationURL) {
		ConfigurationLoader._configurationURL = configurationURL;
	}

	public static String getHostOverride() {
		return _hostOverride;
	}

	public static void setHostOverride(String hostOverride) {
		ConfigurationLoader._hostOverride = hostOverride;
	}

	private String _configurationPackage;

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
	public Object loadModuleConfiguration(String configurationStringOrFilename)
			throws InvalidConfigurationException {
		// A null argument skips the string check and goes to resource loading. Any text starting
		// with "<" is treated as XML and is never looked up as a file name.
		if (configurationStringOrFilename != null
				&& configurationStringOrFilename
						.startsWith(getConfigurationStringIndicator())) {
			// The passed in data is the literal xml configuration data.
			return loadModuleConfigurationFromString(
					configurationStringOrFilename, _configurationPackage);
		}

		// The passed in data is supposed to be the file name.
		return loadModuleConfigurationFromResource(
				configurationStringOrFilename, _configurationPackage);
	}

	/**
	 * Loads the configuration found in the specified file, falling back to the
	 * configuration URL when the file is not on the classpath.
	 * 
	 * @param configurationFile
	 *            The file to read configuration data from.
	 * @param configurationPackage
	 *            The JAXB context package of the configuration
	 * @return the configuration
	 * @throws InvalidConfigurationException
	 *             A configuration could not be loaded properly.
	 */
	protected final Object loadModuleConfigurationFromResource(
			String configurationFile, String configurationPackage)
			throws InvalidConfigurationException {

		InputStream configStream = null;
		try {

			configStream = getClass().getClassLoader()
					.getResourceAsStream(configurationFile);
			// The classpath always wins. The URL is tried only when the resource is missing there
			// and a URL has been set.
			if (configStream==null && getConfigurationURL()!=null) {
				// loadFromURL reports a bad URL or a read failure as RuntimeException. That
				// exception passes through the JAXBException catch below.
				configStream = loadFromURL(getConfigurationURL(), configurationFile, getHostOverride());
			}
			if (configStream==null) {
				throw new InvalidConfigurationException("Input stream could not be opened on URL, " + configurationFile);
			}
			JAXBContext jc = JAXBContext.newInstance(configurationPackage);
			Unmarshaller unmarshaller = jc.createUnmarshaller();
			// The schema is set before unmarshalling, so a document that breaks the generated
			// schema fails here with JAXBException.
			setupSchemaValidation(jc, unmarshaller);
			Object unMarshaled = unmarshaller.unmarshal(configStream);
			// JAXB wraps roots that have no declared root element in JAXBElement. Unwrapping means
			// callers always get the bound value.
			if (!(unMarshaled instanceof JAXBElement)) {
				return unMarshaled;
			}
			return ((JAXBElement) unMarshaled).getValue();
		} catch (JAXBException jaxb) {
			LogFactory
					.getLog(getClass())
					.warn(
							"Unable to load configuration from "
									+ configurationFile + ".  Reason:  "
									+ jaxb.getMessage(), jaxb);
			throw new InvalidConfigurationException(
					"Jaxb exception while loading configuration from "
							+ configurationFile, jaxb);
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
	 * @param configurationPackage
	 *            The JAXB context package of the configuration.
	 * @return The configuration.
	 * @throws InvalidConfigurationException
	 *             A configuration could not be loaded properly.
	 */

	protected final Object loadModuleConfigurationFromString(
			String configuration, String configurationPackage)
			throws InvalidConfigurationException {

		try {
			JAXBContext jc = JAXBContext.newInstance(configurationPackage);
			Unmarshaller unmarshaller = jc.createUnmarshaller();
			setupSchemaValidation(jc, unmarshaller);
			// The characters go to the parser as they are, so no charset can alter them.
			StringReader configStream = new StringReader(configuration);
			if (configStream==null) {
				throw new InvalidConfigurationException("Input stream could not be created on string, " + configuration);
			}
			Object unMarshaled = unmarshaller.unmarshal(configStream);
			if (!(unMarshaled instanceof JAXBElement)) {
				return unMarshaled;
			}
			return ((JAXBElement) unMarshaled).getValue();
		} catch (JAXBException jaxb) {
			LogFactory
					.getLog(getClass())
					.warn(
							"Unable to load configuration from "
									+ configuration + ".  Reason:  "
									+ jaxb.getMessage(), jaxb);
			throw new InvalidConfigurationException(
					"Jaxb exception while loading configuration from "
							+ configuration, jaxb);
		}
	}

	/**
	 * Returns the configuration package loaded by this loader.
	 */
	protected final String getConfigurationPackage() {
		return _configurationPackage;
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

	// Generates the schema of the JAXB context and sets it on the unmarshaller for validation.
	private void setupSchemaValidation(JAXBContext jc, Unmarshaller unmarshaller) {
		// The schema is generated again on every load. Every namespace writes into this one
		// buffer.
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			jc.generateSchema(new SchemaOutputResolver() {
				@Override
				public Result createOutput(String namespaceUri,
						String suggestedFileName) {
					StreamResult streamResult = new StreamResult(out);

					streamResult.setSystemId("");
					return streamResult;
				}
			});
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		StreamSource streamSource = new StreamSource(new ByteArrayInputStream(out.toByteArray()), "");
		// Selects the W3C XML Schema language.
		SchemaFactory sf = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
		
		// If the schema cannot be built, the error is only printed and setSchema is never called.
		try {
			unmarshaller.setSchema(sf.newSchema(streamSource));
		} catch (SAXException saxe) {
			saxe.printStackTrace();
		}
	}
	
}
