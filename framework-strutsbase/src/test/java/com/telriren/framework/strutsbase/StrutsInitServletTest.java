/*
 * Starts the trip site under different override descriptors and checks what the init servlet set
 * up from them: the session factory's flags and session class, a module bound for lookup while the
 * server runs and unbound once it stops, and a context left unavailable when a setting is missing.
 * Each test starts its own server and stops it in finally, so a failed assertion still releases
 * the port and the modules.
 */
package com.telriren.framework.strutsbase;

import static org.junit.Assert.*;

import com.telriren.framework.moduleservice.ModuleLookupService;
import com.telriren.framework.strutsbase.TripSite.Browser;
import com.telriren.framework.strutsbase.sessions.SessionFactory;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Test;

/**
 * The site's StrutsInitServlet, configured by its init parameters.
 */
public class StrutsInitServletTest {

  /**
   * Any exception from the lookup counts as not bound, so the check made after the server has
   * stopped cannot throw.
   */
  private static boolean bound(String name) {
    try {
      return ModuleLookupService.getInstance().lookupModule(name) != null;
    } catch (Exception e) {
      return false;
    }
  }

  @Test
  public void pageBeansInTheRequestLoggingAndModules() throws Exception {
    Server server = TripSite.start("request-pagebeans.xml");
    try {
      SessionFactory factory = SessionFactory.instance();
      assertFalse(factory.isPageBeanStoredInSession());
      assertTrue(factory.isLogSessionAfterEachRequest());
      assertTrue(factory.isLogPageBeanAfterEachRequest());
      assertEquals(TripSite.TripSession.class, factory.createSession().getClass());
      assertTrue(bound("Rates"));
      Browser browser = new Browser(server);
      // With page beans kept in the request, the bean shows before the slash and the session
      // attribute after it stays null.
      assertEquals("200 success bean=4/null msgs= session=TripSession", browser.get("/trip/start.do?nights=4"));
      assertEquals("206 rollback bean=4/null msgs=errors.nights session=TripSession", browser.get("/ftrip/next.do?nights=0"));
      assertEquals("206 rollback bean=4/null msgs=errors.nights session=TripSession", browser.get("/trip/next.do?nights=0"));
    } finally {
      server.stop();
    }
    // This is checked after stop, so stopping the context must have unbound the module.
    assertFalse(bound("Rates"));
  }

  @Test
  public void siteIsUnavailableWithoutASessionClass() throws Exception {
    Server server = TripSite.start("no-session-class.xml");
    try {
      WebAppContext site = (WebAppContext) server.getHandler();
      assertFalse(site.isAvailable());
      assertTrue(site.getUnavailableException().getCause().getMessage().contains("sessionClass"));
    } finally {
      server.stop();
    }
  }
}
