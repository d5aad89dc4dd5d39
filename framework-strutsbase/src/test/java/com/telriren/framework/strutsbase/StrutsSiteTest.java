package com.telriren.framework.strutsbase;

import static org.junit.Assert.*;

import com.telriren.framework.strutsbase.TripSite.Browser;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Requests through the trip site's Struts actions and filters.
 */
public class StrutsSiteTest {

  private static Server _server;

  @BeforeClass
  public static void startSite() throws Exception {
    _server = TripSite.start(null);
  }

  @AfterClass
  public static void stopSite() throws Exception {
    _server.stop();
  }

  /** a redirect to the restart page, with the session id in the URL while the session is new */
  private static void assertRestart(String scheme, String response) {
    assertTrue(response, response.matches("302 " + scheme + "://127.0.0.1:\\d+/restart.do(;jsessionid=.*)?"));
  }

  /** The booking steps of a visitor, the same on both action base classes (page beans kept in the HTTP session) */
  private Browser book(String actions) throws Exception {
    Browser browser = new Browser(_server);
    // no xxi-session: expired, to the restart page
    assertRestart("http", browser.get(actions + "/next.do?nights=2"));
    assertEquals("200 success bean=null/2 msgs= session=TripSession", browser.get(actions + "/start.do?nights=2"));
    // validation or translation fails: back with the previous page bean and the error
    assertEquals("206 rollback bean=null/2 msgs=errors.nights session=TripSession", browser.get(actions + "/next.do?nights=0"));
    assertEquals("206 rollback bean=null/2 msgs=errors.nights session=TripSession", browser.get(actions + "/next.do?nights=two"));
    assertEquals("200 success bean=null/5 msgs= session=TripSession", browser.get(actions + "/next.do?nights=5"));
    // the booking is refused by the back end: restart
    assertRestart("http", browser.get(actions + "/next.do?nights=40"));
    // the back end can't be reached: restart
    assertRestart("http", browser.get(actions + "/next.do?nights=99"));
    return browser;
  }

  @Test
  public void baseActionFlow() throws Exception {
    book("/trip");
  }

  @Test
  public void frameworkActionFlowAndAuthentication() throws Exception {
    Browser browser = book("/ftrip");
    assertEquals("200 authenticate bean=null/null msgs= session=TripSession", browser.get("/ftrip/account.do"));
    assertEquals("200 success bean=null/5 msgs= session=TripSession", browser.get("/ftrip/account.do?user=ann"));
  }

  @Test
  public void sessionOfAnActionWithoutAPageBeanIsKept() throws Exception {
    Browser browser = new Browser(_server);
    assertEquals("200 success bean=null/null msgs= session=TripSession", browser.get("/trip/begin.do?nights=2"));
    assertEquals("200 success bean=null/3 msgs= session=TripSession", browser.get("/trip/next.do?nights=3"));
  }

  @Test
  public void secureRestartGoesToTheNonSecureHostWithTheMessages() throws Exception {
    Browser browser = new Browser(_server);
    assertRestart("https", browser.get("/trip/next.do?nights=1", "X-Forwarded-Proto", "https"));
    // over TLS still, as the session id is in the URL
    assertEquals("302 https://www.site.test/restart.do;jsessionid=" + browser.sessionId(), browser.get("/restart.do", "X-Forwarded-Proto", "https"));
    assertEquals("200 success bean=null/0 msgs=errors.session.expiry session=TripSession", browser.get("/restart.do"));
    // the next page no longer shows them
    assertEquals("200 success bean=null/1 msgs= session=TripSession", browser.get("/trip/start.do?nights=1"));
  }

  /** the cleanups counted once the requests that were answered have also been cleaned up after */
  private static int settledCleanups() throws InterruptedException {
    int seen;
    do {
      seen = TripSite.HibernateManager.CLEANUPS.get();
      Thread.sleep(100);
    } while (seen != TripSite.HibernateManager.CLEANUPS.get());
    return seen;
  }

  @Test
  public void filtersTimeRequestsCleanUpAfterThemAndLogTheRawURI() throws Exception {
    int cleanups = settledCleanups();
    Browser browser = new Browser(_server);
    browser.get("/trip/start.do?nights=3", "X-Resin-Protocol", "hmux");
    browser.get("/restart.do?again");
    assertTrue(browser.get("/trip/broken.do").startsWith("500 "));
    // both cleanup methods, the static one and the one on a new instance, after each request, also one that failed
    assertEquals(cleanups + 303, settledCleanups());
    String log = TripSite.LOG.toString("UTF-8");
    assertTrue(log, log.matches("(?s).*\\*\\*\\* TimerFilter /trip/start.do: \\d+ms.*"));
    assertTrue(log, log.contains("*** RedirectFilter:  raw URI ---> /trip/start.do\n"));
    assertTrue(log, log.contains("*** RedirectFilter:  raw URI ---> /restart.do\n"));
  }

  @Test
  public void siteIsUnavailableWithoutTheHibernateCleanupMethod() throws Exception {
    Server server = TripSite.start("no-cleanup-method.xml");
    try {
      WebAppContext site = (WebAppContext) server.getHandler();
      assertFalse(site.isAvailable());
      assertTrue(site.getUnavailableException().getMessage().contains("hibernateCleanupMethod"));
    } finally {
      server.stop();
    }
  }
}
