/*
 * Builds and runs the Jetty sites the web tests share. site() makes a session-enabled context over
 * the /site test resources. start() binds the platform MBeanServer into JNDI and starts the server
 * on a free port of 127.0.0.1. call() sends one request and returns its status and body, and
 * bound() asks the module lookup whether a name is bound. GreetingModule is the message module
 * whose configuration string becomes its salutation.
 */
package com.telriren.framework.web;

import com.telriren.framework.module.ModuleLifecycle;
import com.telriren.framework.moduleservice.ModuleLookupService;
import com.telriren.framework.web.xml.Greeting;
import com.telriren.framework.web.xml.Reply;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.eclipse.jetty.jndi.NamingUtil;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * A web site in Jetty on 127.0.0.1, with the platform MBeanServer at java:comp/env/jmx/MBeanServer
 * as a container gives it, and the message module the site's configurations name.
 */
public class SiteFixture {

	public static ServletContextHandler site() {
		ServletContextHandler site = new ServletContextHandler(ServletContextHandler.SESSIONS);
		site.setResourceBase(SiteFixture.class.getResource("/site").toExternalForm());
		return site;
	}

	public static Server start(ServletContextHandler site) throws Exception {
		// The binding is made before the server starts, so servlets initializing during start can
		// find it.
		NamingUtil.bind((Context) new InitialContext().lookup("java:comp"), "env/jmx/MBeanServer", ManagementFactory.getPlatformMBeanServer());
		Server server = new Server();
		// No port is set, so the connector takes a free one, which call() reads back through
		// getLocalPort.
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		server.setHandler(site);
		try {
			server.start();
		} catch (Exception e) {
			// A failed start is stopped so its threads and connector do not stay open, then
			// rethrown to the caller.
			server.stop();
			throw e;
		}
		return server;
	}

	/** "status body" of a request to the running site */
	public static String call(Server server, String method, String path, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + path).openConnection();
		c.setRequestMethod(method);
		c.setReadTimeout(10000);
		if (body != null) {
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
		}
		// Statuses of 400 and up put the body on the error stream, which can be null; an empty
		// stream stands in for it.
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		// With the \A delimiter, next() returns the whole stream as one token. An empty body
		// leaves hasNext false, giving for example "204 ".
		Scanner text = new Scanner(in == null ? new ByteArrayInputStream(new byte[0]) : in, "UTF-8").useDelimiter("\\A");
		return c.getResponseCode() + " " + (text.hasNext() ? text.next() : "");
	}

	public static boolean bound(String name) {
		try {
			return ModuleLookupService.getInstance().lookupModule(name) != null;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The interface name is the class name plus "MBean", the standard MBean convention, so
	 * GreetingModule can be registered as an MBean exposing Salutation.
	 */
	public interface GreetingModuleMBean {
		String getSalutation();
	}

	/** A message module: answers a greeting with the salutation it was configured with. */
	public static class GreetingModule implements ModuleLifecycle, GreetingModuleMBean {
		private String _salutation;

		/**
		 * The whole configuration string becomes the salutation; after shutdown, answer would
		 * produce "null, " followed by the name.
		 */
		public void initialize(String configuration) {
			_salutation = configuration;
		}

		public void shutdown() {
			_salutation = null;
		}

		public String getSalutation() {
			return _salutation;
		}

		public Reply answer(Greeting greeting) {
			Reply reply = new Reply();
			reply.text = _salutation + ", " + greeting.name;
			return reply;
		}
	}
}
