/*
 * Runs one Jetty site for all the tests. InitServlet binds the modules in web-modules.xml, and two
 * GreetingServlets take their message module by name, one of them under a name nothing is bound
 * to. BookingServlet reports an exception through ErrorMessageBuilder to the error-page stub. A
 * separate test registers beans through RegisterJMXBean. Init orders 1 and 2 make the modules
 * bound before the message servlets initialize.
 */
package com.telriren.framework.web;

import static org.junit.Assert.*;

import com.telriren.framework.web.SiteFixture.GreetingModule;
import com.telriren.framework.web.initialization.InitServlet;
import com.telriren.framework.web.jmx.RegisterJMXBean;
import com.telriren.framework.web.servlet.AbstractXMLMessageServlet;
import com.telriren.framework.web.servlet.XMLMessageServletContext;
import com.telriren.framework.web.util.ErrorMessageBuilder;
import com.telriren.framework.web.xml.Greeting;

import java.io.IOException;
import java.lang.management.ManagementFactory;

import javax.management.ObjectName;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A site with the InitServlet, an XML message servlet over the module it binds, and
 * a servlet that reports its failure through ErrorMessageBuilder.
 */
public class XMLMessageServletTest {

	/** The site's message servlet: greetings in, replies out, answered by its message module. */
	public static class GreetingServlet extends AbstractXMLMessageServlet {
		/**
		 * Filled only through the context set up in the constructor; processRequest dereferences
		 * it, so it must be set before requests arrive.
		 */
		private GreetingModule _module;

		public GreetingServlet() {
			// Replaces the inherited _context so the message module handed to setMessageModule is
			// stored here. The 200 reply in the first test shows it arrives.
			_context = new XMLMessageServletContext() {
				public void setMessageModule(Object messageModule) {
					_module = (GreetingModule) messageModule;
				}
			};
		}

		protected Object processRequest(Object request) {
			// The request has already been unmarshalled into a Greeting, and the returned Reply is
			// the response object.
			return _module.answer((Greeting) request);
		}

		/**
		 * Only the message is used; the tests check the prefix of this body under status 200.
		 */
		protected String buildUnmarshallingErrorResponse(String message, String stackTrace) {
			return "<error>" + message + "</error>";
		}

		protected String buildMarshallingErrorResponse(String message, String stackTrace) {
			return "<error>" + message + "</error>";
		}
	}

	public static class BookingServlet extends HttpServlet {
		protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
			try {
				throw new IllegalStateException("no rooms left");
			} catch (IllegalStateException e) {
				// The exception is handed to ErrorMessageBuilder, which forwards it to
				// /pages/unhandled-exception.jsp with errormessage and errordetail request
				// attributes.
				ErrorMessageBuilder.getInstance().returnException(request, response, e);
			}
		}
	}

	public static class ErrorPage extends HttpServlet {
		protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
			// Prints both attributes, separated by "|", so the test can check the message and the
			// exception text.
			response.getWriter().print(request.getAttribute("errormessage") + "|" + request.getAttribute("errordetail"));
		}
	}

	private static Server _server;

	@BeforeClass
	public static void startSite() throws Exception {
		ServletContextHandler site = SiteFixture.site();
		ServletHolder init = site.addServlet(InitServlet.class, "/init");
		init.setInitOrder(1);
		init.setInitParameter("InitModulesURI", "web-modules.xml");
		ServletHolder greeting = site.addServlet(GreetingServlet.class, "/greeting");
		greeting.setInitOrder(2);
		greeting.setInitParameter("RequestClass", "com.telriren.framework.web.xml.Greeting");
		greeting.setInitParameter("ResponseClass", "com.telriren.framework.web.xml.Reply");
		greeting.setInitParameter("MessageModule", "Greeting");
		// a message module name that nothing is bound under
		ServletHolder misspelt = site.addServlet(GreetingServlet.class, "/misspelt");
		// Copies all of greeting's parameters, then overrides only MessageModule.
		misspelt.setInitParameters(greeting.getInitParameters());
		misspelt.setInitParameter("MessageModule", "Greetng");
		site.addServlet(BookingServlet.class, "/book");
		// A servlet sits at the JSP path the error builder forwards to, so no JSP engine is
		// needed.
		site.addServlet(ErrorPage.class, "/pages/unhandled-exception.jsp");
		_server = SiteFixture.start(site);
	}

	@AfterClass
	public static void stopSite() throws Exception {
		_server.stop();
	}

	@Test
	public void postedRequestIsAnsweredByTheMessageModule() throws Exception {
		String answer = SiteFixture.call(_server, "POST", "/greeting", "<greeting><name>Ann</name></greeting>");
		assertTrue(answer, answer.startsWith("200 ") && answer.endsWith("<reply><text>Hello, Ann</text></reply>"));
	}

	@Test
	public void servletWithAnUnknownMessageModuleIsOutOfService() throws Exception {
		String answer = SiteFixture.call(_server, "POST", "/misspelt", "<greeting><name>Ann</name></greeting>");
		// The unknown name does not stop the site from starting; it surfaces per request as a 500
		// naming the module.
		assertTrue(answer, answer.startsWith("500 ") && answer.contains("Could not find the message module (Greetng)"));
	}

	@Test
	public void emptyWrongAndUnparsableRequests() throws Exception {
		// An empty body is answered 204 with no content, before any parsing.
		assertEquals("204 ", SiteFixture.call(_server, "POST", "/greeting", ""));
		// a document of the other message class is no request: 404
		assertTrue(SiteFixture.call(_server, "POST", "/greeting", "<reply><text>x</text></reply>").startsWith("404 "));
		// Truncated XML still gets status 200, with the servlet's error document whose message
		// begins "Request parsing failed".
		assertTrue(SiteFixture.call(_server, "POST", "/greeting", "<greeting><name>Ann").startsWith("200 <error>Request parsing failed"));
		// requests are validated against the schema of the message classes
		assertTrue(SiteFixture.call(_server, "POST", "/greeting", "<greeting><age>3</age></greeting>").startsWith("200 <error>Request parsing failed"));
	}

	@Test
	public void exceptionIsForwardedToTheErrorPage() throws Exception {
		String page = SiteFixture.call(_server, "GET", "/book", null);
		assertTrue(page, page.startsWith("200 no rooms left|java.lang.IllegalStateException: no rooms left"));
	}

	@Test
	public void registersBeansWithTheContainersMBeanServer() throws Exception {
		ObjectName name = new ObjectName("webtest:type=Extra");
		// Registration must reach the platform MBeanServer, the one the fixture bound into JNDI.
		RegisterJMXBean.getInstance().bindJMX(name.toString(), new GreetingModule());
		try {
			assertTrue(ManagementFactory.getPlatformMBeanServer().isRegistered(name));
			// Three cases: a name that is already registered, a string that is not an ObjectName,
			// and an object with no MBean interface. Each must surface as a RuntimeException.
			for (Object[] bad : new Object[][] { { name.toString(), new GreetingModule() }, { "no name", new GreetingModule() }, { "webtest:type=Plain", "not a bean" } }) {
				try {
					RegisterJMXBean.getInstance().bindJMX((String) bad[0], bad[1]);
					fail("registered " + bad[0]);
				} catch (RuntimeException expected) {
				}
			}
		} finally {
			// Unregistering runs even on failure, because the platform MBeanServer is shared by
			// the whole JVM.
			ManagementFactory.getPlatformMBeanServer().unregisterMBean(name);
		}
	}
}
