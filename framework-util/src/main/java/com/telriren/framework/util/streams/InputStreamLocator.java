/*
 * Finds a named resource on the classpath or under a base URL, in one of two search orders. Two
 * static fields hold a process-wide default base URL and host override; the shorter overloads read
 * them at call time, so the setters must run first for them to apply. Both three-argument methods
 * fetch over the network through loadFromURL, which logs any failure and returns null. A search
 * that finds nothing anywhere returns null, and callers own any stream they get back and must
 * close it.
 */
package com.telriren.framework.util.streams;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Provides static utility methods for locating input streams (based on file and/or URL conventions).
 *
 */
public class InputStreamLocator
{
    /**
     * Default base URL for the one-argument overloads; while it is null those overloads skip the
     * URL lookup entirely.
     */
    private static String _configurationURL;
    /**
     * Used by the one- and two-argument overloads; null or empty adds no query parameter.
     */
    private static String _hostOverride;


	public static String getConfigurationURL() {
		return _configurationURL;
	}


	public static void setConfigurationURL(String configurationURL) {
		_configurationURL = configurationURL;
	}


    public static String getHostOverride() {
		return _hostOverride;
	}


	public static void setHostOverride(String hostOverride) {
		_hostOverride = hostOverride;
	}


	public static InputStream inputAsResourceOrURL(String configurationFile)
    {
        return InputStreamLocator.inputAsResourceOrURL(_configurationURL, configurationFile, InputStreamLocator.getHostOverride());
    }


    public static InputStream inputAsResourceOrURL(String configurationURL, String configurationFile)
    {
        return InputStreamLocator.inputAsResourceOrURL(configurationURL, configurationFile, InputStreamLocator.getHostOverride());
    }


    /**
     * The URL is tried only when the classpath gives null and a base URL is set, so a classpath
     * copy always wins.
     */
    public static InputStream inputAsResourceOrURL(String configurationURL, String configurationFile, String hostOverride)
    {
        //first try to get it from the classpath
        InputStream inputStream = InputStreamLocator.class.getClassLoader().getResourceAsStream(configurationFile);

        //If no stream was found on the classpath, try to load it from a URL
    	if (inputStream == null && configurationURL != null)
            inputStream = loadFromURL(configurationURL, configurationFile, hostOverride);

        return inputStream;
    }


    public static InputStream inputAsURLOrResource(String configurationFile)
    {
        return InputStreamLocator.inputAsURLOrResource(_configurationURL, configurationFile, InputStreamLocator.getHostOverride());
    }


    public static InputStream inputAsURLOrResource(String configurationURL, String configurationFile)
    {
        return InputStreamLocator.inputAsURLOrResource(configurationURL, configurationFile, InputStreamLocator.getHostOverride());
    }


    /**
     * The classpath is also the fallback for any URL failure, because loadFromURL returns null
     * instead of throwing.
     */
    public static InputStream inputAsURLOrResource(String configurationURL, String configurationFile, String hostOverride)
    {
    	InputStream inputStream = null;
        //first try to get it from a URL
    	if (configurationURL != null)
            inputStream = loadFromURL(configurationURL, configurationFile, hostOverride);

        //If no stream was found from a URL, try to load it from the classpath
        if (inputStream == null)
            inputStream = InputStreamLocator.class.getClassLoader().getResourceAsStream(configurationFile);

        return inputStream;
    }


    private static InputStream loadFromURL(String configurationURL, String configurationFile, String hostOverride)
    {
        // For example, base B, file f.xml and override h1 give B/f.xml?host=h1; the base is joined
        // with one slash as given.
        String urlString = configurationURL + '/' + configurationFile;
        if (hostOverride != null && hostOverride.length() > 0)
        	urlString += "?host=" + hostOverride;
        try
        {
            URL url = new URL(urlString);
            // The open stream goes straight to the caller, who must close it.
            return url.openStream();
        }
        catch (MalformedURLException e)
        {
            InputStreamLocator.getLogger().error("Bad URL: " + urlString, e);
        }
        catch (FileNotFoundException e)
        {
            // A missing file is logged at info with only its message, while other failures are
            // logged at error with the stack trace.
            InputStreamLocator.getLogger().info("Unable to open input stream from " + urlString + "...file not found exception: " + e.getMessage());
        }
        catch (Exception e)
        {
            InputStreamLocator.getLogger().error("Unable to open input stream from " + urlString + "...exception: " + e.getMessage(), e);
        }
        // Reached only after a logged exception; callers read null as not found.
        return null;
    }


    /**
     * Looked up on every call rather than held in a field.
     */
    private static Log getLogger() {
        return LogFactory.getLog(InputStreamLocator.class);
    }
}
