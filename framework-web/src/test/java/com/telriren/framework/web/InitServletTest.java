/*
 * Starts a site whose InitServlet gets a comma-separated module list plus a configuration URL and
 * host, served by a local HTTP configuration server. The test checks that the servlet applies its
 * init parameters: a trust-store path becomes a system property, logging is set from
 * configuration, and both listed modules are bound while the server runs and unbound once it
 * stops. A second test shows that a site with no module list fails to start.
 */
package com.telriren.framework.web;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import com.telriren.framework.web.initialization.InitServlet;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.servlet.ServletException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.Test;

/**
 * The InitServlet of a site's web.xml, started and destroyed by the container.
 */
public class InitServletTest {

	@Test
	public void bindsListedModulesAtStartAndUnbindsThemAtDestroy() throws Exception {
		// configuration server: gives its files only to the host named by ?host=
		HttpServer config = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Answers 404 for any query except host=siteA, so the bindings prove the servlet sends
		// InitModulesHost as the host query. The request path is looked up as a test resource.
		config.createContext("/config/", exchange -> {
			URL file = "host=siteA".equals(exchange.getRequestURI().getQuery()) ? getClass().getResource(exchange.getRequestURI().getPath()) : null;
			byte[] body = file == null ? new byte[0] : Files.readAllBytes(Paths.get(file.getPath()));
			// A length of -1 tells HttpServer there is no response body; 0 would mean a chunked
			// body.
			exchange.sendResponseHeaders(file == null ? 404 : 200, body.length == 0 ? -1 : body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		config.start();
		ServletContextHandler site = SiteFixture.site();
		ServletHolder init = site.addServlet(InitServlet.class, "/init");
		// Init order 1 makes the container initialize the servlet while the site starts, instead
		// of on its first request.
		init.setInitOrder(1);
		init.setInitParameter("InitModulesURI", "web-modules.xml,remote-modules.xml");
		init.setInitParameter("InitModulesURL", "http://127.0.0.1:" + config.getAddress().getPort() + "/config");
		init.setInitParameter("InitModulesHost", "siteA");
		init.setInitParameter("javax.net.ssl.trustStore", "/etc/site/truststore.jks");
		Server server = SiteFixture.start(site);
		try {
			assertEquals("/etc/site/truststore.jks", System.getProperty("javax.net.ssl.trustStore"));
			assertEquals(Level.DEBUG, Logger.getLogger("webtest.site").getLevel());
			assertTrue(SiteFixture.bound("Greeting"));
			assertTrue(SiteFixture.bound("RemoteGreeting"));
		} finally {
			server.stop();
			config.stop(0);
			// System properties outlive the test and would otherwise carry into other tests in the
			// same JVM.
			System.clearProperty("javax.net.ssl.trustStore");
		}
		// After stop, the servlet's destroy must have unbound both modules.
		assertFalse(SiteFixture.bound("Greeting"));
		assertFalse(SiteFixture.bound("RemoteGreeting"));
	}

	@Test
	public void siteDoesNotStartWithoutAModuleList() throws Exception {
		ServletContextHandler site = SiteFixture.site();
		site.addServlet(InitServlet.class, "/init").setInitOrder(1);
		// Without InitModulesURI the servlet's init fails, and start stops the server and rethrows
		// that failure.
		assertThrows(ServletException.class, () -> SiteFixture.start(site));
	}
}
