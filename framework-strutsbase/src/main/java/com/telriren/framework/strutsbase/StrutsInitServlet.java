/*
 * Reads the servlet's init parameters once at startup to start the module loader and configure the
 * shared SessionFactory singleton. Modules are started first, then the required session class is
 * set, then optional page bean storage and logging flags are applied. _modulesLoaded records
 * whether modules were started, so that the failure path in init and destroy shut them down only
 * in that case. Any throwable raised during init, including the ServletException for a missing
 * session class, ends up wrapped in a new ServletException.
 */
package com.telriren.framework.strutsbase;

import com.telriren.framework.moduleservice.ModuleLoaderService;
import com.telriren.framework.strutsbase.sessions.SessionFactory;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class StrutsInitServlet extends HttpServlet {
  /**
   * getClass() resolves to the concrete subclass, so log output carries the deployed servlet's
   * name.
   */
  protected final Log _log = LogFactory.getLog(this.getClass());

  // Servlet init parameters
  protected static final String MODULE_CONFIGURATIONS_URI = "ModuleConfigurationsURI";
  /**
   * Read only when the URI parameter is also set; on its own it has no effect.
   */
  protected static final String MODULE_CONFIGURATIONS_URL = "ModuleConfigurationsURL";
  protected static final String SESSION_CLASSNAME = "sessionClass";
  protected static final String PAGEBEAN_STORAGE = "pageBeanStorage";
  protected static final String SESSION_LOGGING = "sessionLogging";
  protected static final String PAGEBEAN_LOGGING = "pagebeanLogging";

  /**
   * Set only after initialize returns normally; if initialize throws, it stays false and no
   * shutdown is attempted.
   */
  private boolean _modulesLoaded;

  public void init(ServletConfig config) throws ServletException {
      try {
          // Must run first so the stored config is available through getServletConfig to
          // subclasses.
          super.init(config);

          /* Init modules */
          String moduleConfigurationsURI = config.getInitParameter(MODULE_CONFIGURATIONS_URI);
          String moduleConfigurationsURL = config.getInitParameter(MODULE_CONFIGURATIONS_URL);
          _log.info("Found init parameter:  " + MODULE_CONFIGURATIONS_URI + "=" + moduleConfigurationsURI);
          _log.info("Found init parameter:  " + MODULE_CONFIGURATIONS_URL + "=" + moduleConfigurationsURL);
          // An empty value is handled like an absent one: a warning is logged, no modules start,
          // and init continues with the session setup.
          if ((moduleConfigurationsURI != null) && (moduleConfigurationsURI.length() > 0)) {
              _log.info("Initializing modules using " + moduleConfigurationsURI);
              if ((moduleConfigurationsURL != null) && (moduleConfigurationsURL.length() > 0)) {
                  // When both parameters are present, the two-argument form receives the URL first
                  // and the URI second.
                  ModuleLoaderService.getInstance().initialize(moduleConfigurationsURL, moduleConfigurationsURI);
              } else {
                  ModuleLoaderService.getInstance().initialize(moduleConfigurationsURI);
              }
              _modulesLoaded = true;
          } else {
              _log.warn("Missing init parameter to init servlet!!  Could not find " + MODULE_CONFIGURATIONS_URI);
              _log.warn("NO MODULES WILL BE LOADED!!");
          }

          /* User defined session */
          String sessionClassname = config.getInitParameter(SESSION_CLASSNAME);
          _log.info("Found init parameter:  " + SESSION_CLASSNAME + "=" + sessionClassname);
          // This is the only required parameter; the ServletException thrown below is caught by
          // the Throwable handler and rewrapped, after any loaded modules are shut down.
          if ((sessionClassname != null) && (sessionClassname.length() > 0)) {
              _log.info("Initializing session factory");
              SessionFactory.instance().initialize(sessionClassname);
          } else {
              String message = "Missing init parameter to init servlet!!  Could not find " + SESSION_CLASSNAME + "!";
              _log.warn(message);
              throw new ServletException(message);
          }

          /* Page bean storage */
          String pageBeanStorage = config.getInitParameter(PAGEBEAN_STORAGE);
          _log.info("Found init parameter:  " + PAGEBEAN_STORAGE + "=" + pageBeanStorage);
          if ((pageBeanStorage != null) && (pageBeanStorage.length() > 0)) {
              _log.info("Setting page bean storage parameter within session factory");
              // Only "httpRequest", in any letter case, changes the factory; any other value, such
              // as "session", leaves its current setting untouched.
              if (pageBeanStorage.equalsIgnoreCase("httpRequest")) {
                  _log.info("Using request page bean storage (will not work with akamai)");
                  SessionFactory.instance().setPageBeanStoredInSession(false);
              } else {
                  _log.info("Using default page bean storage (stored in http session for akamai)");
              }
          } else {
              _log.info("Using default page bean storage (stored in http session for akamai)");
          }

          /* Session logging */
          String sessionLogging = config.getInitParameter(SESSION_LOGGING);
          _log.info("Found init parameter:  " + SESSION_LOGGING + "=" + sessionLogging);
          if ((sessionLogging != null) && (sessionLogging.length() > 0)) {
              _log.info("Setting session logging parameter within session factory");
              // Only "on", in any case, enables this, so "ON" works but "true" or "yes" does not;
              // anything else leaves the factory setting as it was.
              if (sessionLogging.equalsIgnoreCase("on")) {
                  _log.info("User session will be logged after each request");
                  SessionFactory.instance().setLogSessionAfterEachRequest(true);
              } else {
                  _log.info("User session will NOT be logged after each request");
              }
          } else {
              _log.info("Using default session logging.  User session will NOT be logged after each request");
          }

          /* Pagebean logging */
          String pagebeanLogging = config.getInitParameter(PAGEBEAN_LOGGING);
          _log.info("Found init parameter:  " + PAGEBEAN_LOGGING + "=" + pagebeanLogging);
          if ((pagebeanLogging != null) && (pagebeanLogging.length() > 0)) {
              _log.info("Setting page bean logging parameter within session factory");
              // The same rule applies here: only a case-insensitive "on" sets the flag, and any
              // other value leaves it unchanged.
              if (pagebeanLogging.equalsIgnoreCase("on")) {
                  _log.info("Page beans will be logged after each request");
                  SessionFactory.instance().setLogPageBeanAfterEachRequest(true);
              } else {
                  _log.info("Page beans will NOT be logged after each request");
              }
          } else {
              _log.info("Using default pagebean logging.  Page beans will NOT be logged after each request");
          }
      } catch (Throwable t) {
          String message = "Unexpected exception during initialization";
          _log.warn(message, t);
          // The container calls no destroy after a failed init, so modules started above stop here.
          if (_modulesLoaded) {
              ModuleLoaderService.getInstance().shutdown();
          }
          throw new ServletException(message, t);
      }
  }
    
  public void destroy() {
    // The guard keeps a servlet that never started modules from shutting down the shared loader
    // instance.
    if (_modulesLoaded) {
      try {
        ModuleLoaderService.getInstance().shutdown();
      } catch (Exception e) {
        // Shutdown failures are logged and not rethrown, so destroy always returns normally.
        _log.error(e.getMessage(), e);
      }
    }
  }
}
