/*
 * Deploys the site's real webapp directory in Jetty with JSP support and checks the whole cycle:
 * startup binds the test module, pages render city lookups, and stopping the site unbinds the
 * module. A second test drives ModuleInitFilter by hand through a FilterConfig built from
 * Properties. That filter must bind and unbind the same module, and fail its init when the
 * properties file is missing.
 */
package com.weldaria.website.jb7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.telriren.framework.moduleservice.ModuleLoaderService;
import com.telriren.framework.moduleservice.ModuleLookupException;
import com.telriren.framework.moduleservice.ModuleLookupService;
import com.telriren.framework.testmodule.api.TestModuleAPI;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Scanner;

import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Test;

/**
 * The site as deployed: src/main/webapp (web.xml, struts-config, JSPs) in Jetty on 127.0.0.1, with
 * the JBoss 7 stand-in and its test module (stubs) on the class path.
 */
public class WebsiteTest {

    /**
     * Fails the test on any status but 200. The \A delimiter reads the whole body, and the stream
     * is closed even if reading throws.
     */
    private static String get(URL url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(30000);
        assertEquals(200, connection.getResponseCode());
        InputStream in = connection.getInputStream();
        try {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } finally {
            in.close();
        }
    }

    @Test
    public void siteStartsShowsCitiesAndStops() throws Exception {
        Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
        WebAppContext site = new WebAppContext("src/main/webapp", "/");
        // Parent-first loading gives the webapp the test's own module-service and API classes.
        // Otherwise the cast to TestModuleAPI and the singleton lookups here would meet copies
        // from another class loader.
        site.setParentLoaderPriority(true);
        // A failure during startup then makes server.start throw, instead of leaving an
        // unavailable site behind a server that started.
        site.setThrowUnavailableOnStartupException(true);
        // Adds the Jasper initializer so the webapp's JSPs can be compiled and served.
        site.addBean(new ServletContextHandler.Initializer(site, new JettyJasperInitializer()));
        server.setHandler(site);
        server.start();
        try {
            // TestModule bound as a jboss7synchronous proxy, reaching the stand-in's bean
            TestModuleAPI bound = (TestModuleAPI) ModuleLookupService.getInstance().lookupModule(WebsiteModules.TEST_MODULE_JNDI_NAME);
            assertEquals("Chicago", bound.getCity("CHI").getName());
            // The site's module registry must hold the very instance the lookup service returns.
            assertSame(bound, WebsiteModules.instance().getModule(WebsiteModules.TEST_MODULE_JNDI_NAME));
            // The site's startup must have put this setting into the system properties.
            assertEquals("localhost", System.getProperty("mail.smtp.com"));
            assertEquals("Tokyo", WebsiteModules.instance().getTestModule().getCity("TYO").getName());

            // the welcome page leads to the index; a known code shows its city, an unknown none
            String base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/";
            // The welcome page must lead to the index form with its cityCode field.
            assertTrue(get(new URL(base)).contains("name=\"cityCode\""));
            String page = get(new URL(base + "index.do?cityCode=BOS"));
            assertTrue(page, page.contains("<span id=\"name\">Boston</span>") && page.contains(">MA<") && page.contains(">United States<"));
            page = get(new URL(base + "index.do?cityCode=XYZ"));
            // An unknown code echoes the code and the "No city is known" message, with no name
            // span.
            assertTrue(page, page.contains("<span id=\"code\">XYZ</span>") && page.contains("No city is known"));
            assertFalse(page, page.contains("id=\"name\""));

            // stopping the site unbinds its modules
            site.stop();
            // After the site stops, the lookup throws ModuleLookupException rather than returning
            // null.
            assertThrows(ModuleLookupException.class, () -> ModuleLookupService.getInstance().lookupModule(WebsiteModules.TEST_MODULE_JNDI_NAME));
        } finally {
            server.stop();
        }
    }

    /**
     * Only the init parameters are backed. getServletContext returns null, so this works only
     * while the filter's init needs nothing but its parameters.
     */
    private static FilterConfig filterConfig(final Properties parameters) {
        return new FilterConfig() {
            public String getFilterName() {
                return "modules";
            }

            public ServletContext getServletContext() {
                return null;
            }

            public String getInitParameter(String name) {
                return parameters.getProperty(name);
            }

            public Enumeration<String> getInitParameterNames() {
                return Collections.enumeration(parameters.stringPropertyNames());
            }
        };
    }

    /** The modules started and stopped by ModuleInitFilter instead, with the web.xml's parameters as init-params */
    @Test
    public void filterStartsAndStopsTheModules() throws Exception {
        Properties parameters = new Properties();
        parameters.setProperty("ModuleConfigurationsURI", "moduleconfigurations.xml");
        parameters.setProperty("WebsitePropertiesURI", "website.properties");
        ModuleInitFilter filter = new ModuleInitFilter();
        filter.init(filterConfig(parameters));
        try {
            TestModuleAPI bound = (TestModuleAPI) WebsiteModules.instance().getModule(WebsiteModules.TEST_MODULE_JNDI_NAME);
            assertEquals("London", bound.getCity("LON").getName());
        } finally {
            // destroy runs in finally, so a failed assertion does not leave the module bound for
            // the checks after it.
            filter.destroy();
        }
        assertThrows(ModuleLookupException.class, () -> ModuleLookupService.getInstance().lookupModule(WebsiteModules.TEST_MODULE_JNDI_NAME));

        parameters.setProperty("WebsitePropertiesURI", "missing.properties");
        // With the properties file missing, init throws ServletException whose cause message names
        // that file.
        ServletException e = assertThrows(ServletException.class, () -> new ModuleInitFilter().init(filterConfig(parameters)));
        assertTrue(String.valueOf(e.getCause()), e.getCause().getMessage().contains("Missing missing.properties"));
        // Shuts down the shared module loader after the failed init, so no loader state carries
        // into other tests.
        ModuleLoaderService.getInstance().shutdown();
    }
}
