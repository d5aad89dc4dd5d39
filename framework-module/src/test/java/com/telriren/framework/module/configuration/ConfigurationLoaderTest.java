/*
 * Exercises ConfigurationLoader with inline XML, a classpath file, a URL served by a local HTTP
 * server and bad input, and exercises XMLBeansCfgLoader with inline XML and a resource. Both
 * loaders keep their URL and host override as static settings, so tearDown resets them and stops
 * any server a test started.
 */
package com.telriren.framework.module.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.apache.xmlbeans.XmlObject;
import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.telriren.framework.module.configuration.sample.SampleConfiguration;
import com.telriren.framework.module.exceptions.InvalidConfigurationException;

public class ConfigurationLoaderTest {
	private static final String PACKAGE = SampleConfiguration.class.getPackage().getName();

	private HttpServer _server;

	/**
	 * Without this reset, a URL or host override set by one test would still hold for the next.
	 */
	@After
	public void tearDown() {
		ConfigurationLoader.setConfigurationURL(null);
		ConfigurationLoader.setHostOverride(null);
		XMLBeansCfgLoader.setConfigurationURL(null);
		XMLBeansCfgLoader.setHostOverride(null);
		if (_server != null) {
			_server.stop(0);
		}
	}

	@Test
	public void loadsInlineXmlAndClasspathFile() throws Exception {
		ConfigurationLoader loader = new ConfigurationLoader(PACKAGE);
		// An argument holding XML is parsed as the document itself.
		SampleConfiguration inline = (SampleConfiguration) loader.loadModuleConfiguration(
				"<SampleConfiguration><name>inline</name><size>7</size></SampleConfiguration>");
		assertEquals("inline", inline.name);
		assertEquals(7, inline.size);

		// A plain name is read as a file, and the classpath copy is expected to hold name
		// "classpath" and size 3.
		SampleConfiguration file = (SampleConfiguration) loader.loadModuleConfiguration("sample-configuration.xml");
		assertEquals("classpath", file.name);
		assertEquals(3, file.size);
	}

	@Test
	public void loadsFromConfigurationUrlWithHostOverride() throws Exception {
		// A one-slot array lets the handler, which runs on the server's thread, pass the requested
		// path and query back to the test.
		final String[] query = new String[1];
		String base = serve(new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				query[0] = exchange.getRequestURI().getPath() + "?" + exchange.getRequestURI().getQuery();
				byte[] body = "<SampleConfiguration><name>remote</name><size>9</size></SampleConfiguration>".getBytes();
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		ConfigurationLoader.setConfigurationURL(base + "/configs");
		// With both set, the loader fetches the base URL plus "/configs/" plus the name, with the
		// override as a host query parameter, as the assertion below checks.
		ConfigurationLoader.setHostOverride("web7");

		SampleConfiguration remote = (SampleConfiguration) new ConfigurationLoader(PACKAGE)
				.loadModuleConfiguration("remote.xml");

		assertEquals("remote", remote.name);
		assertEquals("/configs/remote.xml?host=web7", query[0]);
	}

	@Test
	public void refusesDocumentBreakingSchemaAndMissingFile() {
		ConfigurationLoader loader = new ConfigurationLoader(PACKAGE);
		try {
			// size must be an integer, so "many" breaks the schema.
			loader.loadModuleConfiguration("<SampleConfiguration><name>bad</name><size>many</size></SampleConfiguration>");
			fail("schema violation accepted");
		} catch (InvalidConfigurationException expected) {
		}
		try {
			// No such resource exists, so loading must fail with the same exception.
			loader.loadModuleConfiguration("missing-configuration.xml");
			fail("missing file accepted");
		} catch (InvalidConfigurationException expected) {
		}
	}

	@Test
	public void xmlBeansLoaderParsesStringAndResource() throws Exception {
		// Parses into a plain XmlObject, with no bound class to check against.
		XMLBeansCfgLoader<XmlObject> loader = new XMLBeansCfgLoader<XmlObject>();
		XmlObject inline = loader.loadModuleConfiguration("<settings><mode>fast</mode></settings>");
		// selectPath runs from the document node, so ./settings/mode finds one element.
		assertEquals(1, inline.selectPath("./settings/mode").length);

		XmlObject file = loader.loadModuleConfiguration("sample-configuration.xml");
		assertEquals(1, file.selectPath("./SampleConfiguration/size").length);

		try {
			loader.loadModuleConfiguration("missing-configuration.xml");
			fail("missing resource accepted");
		} catch (InvalidConfigurationException expected) {
		}
	}

	private String serve(HttpHandler handler) throws Exception {
		// Port 0 lets the system pick a free loopback port, and a backlog of 0 takes the default.
		_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		_server.createContext("/", handler);
		_server.start();
		return "http://127.0.0.1:" + _server.getAddress().getPort();
	}
}
