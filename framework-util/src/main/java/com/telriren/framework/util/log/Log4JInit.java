/*
 * Configures log4j from an XML file at startup. A given path is tried first, with a fixed default
 * path used when the argument is null or empty; if that file is missing or unreadable, log4j.xml
 * is looked up on the class loader instead. The DOMConfigurator class is reached by reflection, so
 * log4j is needed only at run time. Failures are printed to the console and not rethrown.
 */
package com.telriren.framework.util.log;

import java.io.File;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Log4JInit {

    private static Log _log = LogFactory.getLog(Log4JInit.class);

    public static void init(String log4jXmlFile) {
        System.out.println("log4j init ...");
        
        // A relative path is resolved against the working directory, so init("conf/log4j.xml")
        // depends on where the process was started.
        File l4jConfig =
            new File(log4jXmlFile != null && log4jXmlFile.length() != 0 ?
                        log4jXmlFile : "/usr/local/resin/log4j.xml");

        URL log4JConfigUrl = null;
        if (l4jConfig.exists() && l4jConfig.canRead()) {

            try {
                log4JConfigUrl = l4jConfig.toURI().toURL();
            } catch (MalformedURLException e) {
                // The URL stays null, so configuration is skipped by the else branch below.
                System.out.println("Unable to read log4j config file:" + l4jConfig);
            }
        } else {

            // Reached whenever the chosen file is absent or unreadable, including a mistyped path
            // given by the caller.
            log4JConfigUrl =
                    Log4JInit.class.
                        getClassLoader().
                            getResource("log4j.xml");
        }
                
        if (log4JConfigUrl != null) {
            try {
                Class dc = Class.forName("org.apache.log4j.xml.DOMConfigurator");
                // A classpath resource that sits in a plain directory also has the file protocol,
                // so it is watched too.
                if (dc != null && "file".equals(log4JConfigUrl.getProtocol())) {

                    Method method =
                        dc.getMethod("configureAndWatch", new Class[] { String.class });

                    // configureAndWatch takes a file path, so the URL is turned back into one.
                    method.invoke(null, new Object[] { new File(log4JConfigUrl.toURI()).getPath() });
                } else if (dc != null) {
                    // A file inside a jar cannot be watched, so it is read once.
                    dc.getMethod("configure", new Class[] { URL.class }).invoke(null, new Object[] { log4JConfigUrl });
                }
                _log.info("Logger configured with log file watch " + log4JConfigUrl);
            } catch (Exception ex) {
                // A ClassNotFoundException when log4j is absent also lands here, and logging then
                // stays unconfigured.
                System.out.println("Unable to configure log4j to watch file " +
                                   log4JConfigUrl);
                ex.printStackTrace();
            }
        } else {
            System.out.println("Unable to find log4j.xml in classpath");
        }
    }
}
