/*
 * Runs a small Struts web app in embedded Jetty for the tests and supplies the classes it runs on.
 * start builds a server whose single connector listens on loopback and honours forwarded headers,
 * deploys the struts-site directory with an optional override descriptor, and sends the context
 * log to LOG. The nested classes hold the site's logic: a session, a form, a delegate, a validator
 * and a page bean builder, used by actions on both base classes; a view servlet that prints what
 * the request and session hold; a filter that wraps requests in Resin request types; a cleanup
 * counter; and a module. Browser sends GET requests carrying the session cookie and returns each
 * response as "status body" or "status location".
 */
package com.telriren.framework.strutsbase;

import com.caucho.server.hmux.HmuxRequest;
import com.caucho.server.http.HttpRequest;
import com.telriren.framework.module.ModuleLifecycle;
import com.telriren.framework.module.exceptions.ModuleException;
import com.telriren.framework.strutsbase.actions.BaseAction;
import com.telriren.framework.strutsbase.actions.FrameworkAction;
import com.telriren.framework.strutsbase.authentication.AuthToken;
import com.telriren.framework.strutsbase.delegates.BaseDelegate;
import com.telriren.framework.strutsbase.forms.BaseForm;
import com.telriren.framework.strutsbase.pagebeans.PageBean;
import com.telriren.framework.strutsbase.pagebeans.builders.BasePageBeanBuilder;
import com.telriren.framework.strutsbase.sessions.StrutsSession;
import com.telriren.framework.strutsbase.validators.BaseFormValidator;
import com.telriren.framework.strutsresources.exceptions.SystemException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Iterator;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;

import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.eclipse.jetty.jndi.NamingUtil;
import org.eclipse.jetty.server.ForwardedRequestCustomizer;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.log.StdErrLog;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * A small Struts 1.3 site on the Struts base classes (struts-site/WEB-INF in the test resources):
 * a trip of some nights, booked step by step, in Jetty on 127.0.0.1 behind a TLS proxy.
 */
public class TripSite {

  public static class SiteInitServlet extends StrutsInitServlet {
  }

  public static class TripSession extends StrutsSession {
    /**
     * The booked nights, written by TripDelegate and read by TripBuilder; package-private so the
     * sibling classes reach it directly.
     */
    int _nights;
  }

  public static class TripForm extends BaseForm {
    /**
     * The raw request parameter text; translate turns it into _nightCount, which the validator and
     * the delegate read.
     */
    private String _nights;
    int _nightCount;

    public String getNights() { return _nights; }

    public void setNights(String nights) { _nights = nights; }

    /**
     * A text that is not a number, such as "two", becomes a SystemException carrying the message
     * key errors.nights, which StrutsSiteTest sees as a rollback with that key.
     */
    public void translate() throws SystemException {
      try {
        _nightCount = getIntValue(_nights);
      } catch (NumberFormatException e) {
        throw new SystemException("not a number of nights: " + _nights, "errors.nights", e);
      }
    }
  }

  /**
   * The view prints this bean through toString, so a bean of 5 nights renders as "5".
   */
  public static class TripPageBean implements PageBean {
    private final int _nights;

    TripPageBean(int nights) { _nights = nights; }

    public String toString() { return String.valueOf(_nights); }
  }

  /** Books the nights into the session; at 99 nights the back end is found down, above 30 the booking is refused. */
  public static class TripDelegate extends BaseDelegate {
    public void initialize() {
    }

    /**
     * A null form returns without touching the session. 99 is tested before the limit of 30, so 99
     * raises the ModuleException with a CommunicationException cause rather than the
     * IllegalArgumentException; 40 raises the IllegalArgumentException; a count such as 5 passes
     * both checks and is stored.
     */
    public void doWork(StrutsSession session, ActionForm form) throws ModuleException {
      if (form == null)
        return;
      int nights = ((TripForm) form)._nightCount;
      if (nights == 99)
        throw new ModuleException("booking failed", new CommunicationException("back end down"));
      if (nights > 30)
        throw new IllegalArgumentException("more than 30 nights: " + nights);
      ((TripSession) session)._nights = nights;
    }
  }

  public static class TripValidator extends BaseFormValidator {
    /**
     * Rejects any count below 1, so nights=0 gives 0 and the errors.nights key.
     */
    public void validate(StrutsSession session, ActionForm form) throws SystemException {
      if (((TripForm) form)._nightCount < 1)
        throw new SystemException("a trip has nights", "errors.nights");
    }
  }

  public static class TripBuilder extends BasePageBeanBuilder {
    /**
     * Builds from the session rather than the form, so the bean shows the last count the delegate
     * stored.
     */
    public PageBean buildPageBean(StrutsSession session) {
      return new TripPageBean(((TripSession) session)._nights);
    }
  }

  /** The trip on BaseAction */
  public static class TripAction extends BaseAction {
    /**
     * Fills the collaborator fields that BaseAction holds; BeginTripAction sets only the delegate
     * and leaves the validator and builder unset.
     */
    public TripAction() {
      _delegate = new TripDelegate();
      _validator = new TripValidator();
      _builder = new TripBuilder();
    }
  }

  /** A trip begun on BaseAction with no page bean builder */
  public static class BeginTripAction extends BaseAction {
    public BeginTripAction() {
      _delegate = new TripDelegate();
    }
  }

  /** The same trip on FrameworkAction; a user is known by the "user" parameter */
  public static class FrameworkTripAction extends FrameworkAction {
    /**
     * The token is weakly authenticated only when a "user" parameter is present; without it
     * StrutsSiteTest sees the forward "authenticate".
     */
    protected AuthToken authenticate(StrutsSession session, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
      AuthToken token = new AuthToken();
      token.setWeaklyAuthenticated(request.getParameter("user") != null);
      return token;
    }

    /**
     * This hook and the two after it hand off to the same validator, delegate and builder as
     * TripAction, so both base classes book trips alike.
     */
    protected void validateForm(StrutsSession session, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws SystemException {
      new TripValidator().validate(session, form);
    }

    protected void doWork(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response, StrutsSession session) throws ModuleException {
      new TripDelegate().doWork(session, form);
    }

    protected PageBean buildPageBean(StrutsSession session, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
      return new TripBuilder().buildPageBean(session);
    }
  }

  /** The page: forward name, page bean in request/session, message keys, xxi-session class; the page "broken" fails */
  public static class View extends HttpServlet {
    /**
     * The path info is the forward's name, so "/success" prints as "success", and "/broken" throws
     * to give a 500. Message keys are joined with no separator, and request.getSession() creates a
     * session when there is none. Sample output: "success bean=null/2 msgs= session=TripSession".
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
      if (request.getPathInfo().equals("/broken"))
        throw new ServletException("the page cannot be shown");
      String keys = "";
      ActionMessages messages = (ActionMessages) request.getAttribute(Globals.MESSAGE_KEY);
      for (Iterator i = messages == null ? Collections.emptyIterator() : messages.get(); i.hasNext();)
        keys += ((ActionMessage) i.next()).getKey();
      Object session = request.getSession().getAttribute("xxisession");
      response.getWriter().print(request.getPathInfo().substring(1) + " bean=" + request.getAttribute("pagebean") + "/"
          + request.getSession().getAttribute("pagebean") + " msgs=" + keys + " session=" + (session == null ? null : session.getClass().getSimpleName()));
    }
  }

  /** Hands the requests on as Resin 3 would: hmux requests from its load balancer, else HTTP ones. */
  public static class ResinConnection implements Filter {
    public void init(FilterConfig config) {
    }

    public void destroy() {
    }

    /**
     * An X-Resin-Protocol header of "hmux" selects HmuxRequest; any other value or no header
     * selects HttpRequest. Either one wraps the incoming request for the rest of the chain.
     */
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
      HttpServletRequest http = (HttpServletRequest) request;
      chain.doFilter("hmux".equals(http.getHeader("X-Resin-Protocol")) ? new HmuxRequest(http) : new HttpRequest(http), response);
    }
  }

  public static class HibernateManager {
    /**
     * One counter shared across the JVM: closeSession adds 1 and closeInstanceSession adds 100, so
     * a request that runs both adds 101, and three requests add 303.
     */
    public static final AtomicInteger CLEANUPS = new AtomicInteger();

    public static void closeSession() {
      CLEANUPS.incrementAndGet();
    }

    public void closeInstanceSession() {
      CLEANUPS.addAndGet(100);
    }
  }

  /**
   * Named as the class name plus "MBean", the standard MBean naming pattern, so Rates exposes its
   * nightly rate as an attribute.
   */
  public interface RatesMBean {
    int getNightlyRate();
  }

  public static class Rates implements ModuleLifecycle, RatesMBean {
    private int _nightlyRate;

    /**
     * The configuration text must be an integer; anything else throws NumberFormatException from
     * parseInt.
     */
    public void initialize(String configuration) {
      _nightlyRate = Integer.parseInt(configuration);
    }

    public void shutdown() {
    }

    public int getNightlyRate() {
      return _nightlyRate;
    }
  }

  /** What the site's servlet context logged */
  public static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();

  public static Server start(String overrideDescriptor) throws Exception {
    // Binds the platform MBean server under java:comp/env/jmx/MBeanServer before the web app
    // starts, so a lookup there during startup finds it.
    NamingUtil.bind((Context) new InitialContext().lookup("java:comp"), "env/jmx/MBeanServer", ManagementFactory.getPlatformMBeanServer());
    Server server = new Server();
    HttpConfiguration http = new HttpConfiguration();
    // Without this customizer an X-Forwarded-Proto header of "https" would not make the request
    // scheme https, and the tests' https redirects would not appear.
    http.addCustomizer(new ForwardedRequestCustomizer());
    ServerConnector connector = new ServerConnector(server, new HttpConnectionFactory(http));
    // No port is set, so Jetty picks a free one, and Browser reads it back from the connector.
    connector.setHost("127.0.0.1");
    server.addConnector(connector);
    WebAppContext site = new WebAppContext(TripSite.class.getResource("/struts-site").toExternalForm(), "/");
    // Parent-first loading makes the web app use the test classpath's copies of these classes, so
    // a static such as CLEANUPS is the same one the tests read.
    site.setParentLoaderPriority(true);
    if (overrideDescriptor != null)
      site.setOverrideDescriptor(TripSite.class.getResource("/struts-site/WEB-INF/" + overrideDescriptor).toExternalForm());
    StdErrLog log = new StdErrLog("site");
    // Autoflush pushes each log line into LOG as it is written, so the tests can read it right
    // after a request.
    log.setStdErrStream(new PrintStream(LOG, true));
    site.setLogger(log);
    server.setHandler(site);
    // The tests call isAvailable after start returns, so a context that fails to deploy is
    // reported through the context rather than by this call.
    server.start();
    return server;
  }

  public static class Browser {
    private final int _port;
    private String _cookie;

    public Browser(Server server) {
      // Index 0 is the one connector that start adds.
      _port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    /** "status body", or "status location" for a redirect */
    public String get(String path, String... headers) throws IOException {
      HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + _port + path).openConnection();
      // Redirects are not followed, so the Location can be returned as it is.
      c.setInstanceFollowRedirects(false);
      c.setReadTimeout(10000);
      if (_cookie != null)
        c.setRequestProperty("Cookie", _cookie);
      for (int i = 0; i < headers.length; i += 2)
        c.setRequestProperty(headers[i], headers[i + 1]);
      int status = c.getResponseCode();
      String cookie = c.getHeaderField("Set-Cookie");
      // Keeps only the name=value part before the first ';'. A response without Set-Cookie leaves
      // the earlier cookie in use.
      if (cookie != null)
        _cookie = cookie.substring(0, cookie.indexOf(';'));
      if (c.getHeaderField("Location") != null)
        return status + " " + c.getHeaderField("Location");
      // Statuses of 400 and above are read from the error stream. The \A delimiter makes the whole
      // body one token, and an empty body gives "".
      Scanner body = new Scanner(status < 400 ? c.getInputStream() : c.getErrorStream(), "UTF-8").useDelimiter("\\A");
      return status + " " + (body.hasNext() ? body.next() : "");
    }

    /** the HTTP session id, as the servlet API gives it */
    public String sessionId() {
      // Takes the value after '=' and cuts it at the first dot, so "JSESSIONID=abc.node0" gives
      // "abc".
      return _cookie.substring(_cookie.indexOf('=') + 1).split("\\.")[0];
    }
  }
}
