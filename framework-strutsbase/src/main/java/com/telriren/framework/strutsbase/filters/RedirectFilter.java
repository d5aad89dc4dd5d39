/*
 * Sends secure restart.do requests to a configured non-secure host and carries Struts errors and
 * messages across that redirect through the session. A secure request whose URI ends in restart.do
 * gets a redirect carrying the session id and never reaches the chain. For every other request,
 * errors and messages held in the session are first either moved into the request (for restart.do)
 * or discarded. The chain then runs, and any errors or messages left in the request are saved to
 * the session for a later restart.do to pick up.
 */
package com.telriren.framework.strutsbase.filters;

import com.caucho.server.hmux.HmuxRequest;
import com.caucho.server.http.HttpRequest;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RedirectFilter implements Filter {

  private boolean _debug = false;
  /**
   * Null when the nonSecureHost init parameter is absent; it is used as given as the redirect
   * host.
   */
  protected String _nonSecureHost;

  private static final String STRUTS_ERRORS_ATTR = "org.apache.struts.action.ERROR";
  /**
   * Attribute names under which Struts keeps errors and messages; the same keys are used in
   * request and session scope.
   */
  private static final String STRUTS_MSGS_ATTR = "org.apache.struts.action.ACTION_MESSAGE";


  private FilterConfig _config;

  public void init(FilterConfig filterConfig) throws ServletException {
    _config = filterConfig;
    try {
      _nonSecureHost = filterConfig.getInitParameter("nonSecureHost");
      String debug = filterConfig.getInitParameter("debug");
      if (debug != null && debug.equals("on")) {
        _debug = true;
      }
      if (_debug) {
        _config.getServletContext().
            log("*** RedirectFilter is active, debugging output is on.");
      } else {
        _config.getServletContext().
            log("*** RedirectFilter is active, debugging output is off.");
      }
    } catch (Exception e) {
      // Init failures are only logged, so the filter stays installed with whatever settings were
      // read before the exception.
      _config.getServletContext().log("*** Exception initializing RedirectFilter:  " + e);
    }
  }

  public void destroy() {
    _config = null;
    _nonSecureHost = null;
  }


  public void doFilter(
      ServletRequest request,
      ServletResponse response,
      FilterChain chain) throws IOException, ServletException {

    if (_debug) {
      // Raw-URI logging recognizes only the two container request classes; other request types log
      // nothing here.
      if (request instanceof HmuxRequest) {
        _config.getServletContext().
            log("*** RedirectFilter:  raw URI ---> " + ((HmuxRequest) request).getInvocation().getRawURI());
      } else if (request instanceof HttpRequest) {
        _config.getServletContext().
            log("*** RedirectFilter:  raw URI ---> " + ((HttpRequest) request).getInvocation().getRawURI());
      }
    }

    String oldURI = ((HttpServletRequest) request).getRequestURI();
    // endsWith matches any URI ending in restart.do, such as /app/restart.do, and also names like
    // /app/xrestart.do.
    if (request.isSecure() && oldURI.endsWith("restart.do")) {// only do a redirect when secure
      String newURI = null;
      // getSession() creates a session if none exists, so the redirect URL always carries an id.
      String sessionid = ((HttpServletRequest) request).getSession().getId();
      // the request's own scheme, so the session id in the URL never leaves TLS
      if (oldURI.startsWith("/")) {
        newURI = request.getScheme() + "://" + _nonSecureHost + oldURI + ";jsessionid=" + sessionid;
      } else {
        newURI = request.getScheme() + "://" + _nonSecureHost + "/" + oldURI + ";jsessionid=" + sessionid;
      }

      if (_debug) {
        _config.getServletContext().
            log("*** RedirectFilter:  redirecting to ---> " + newURI);
      }

      ((HttpServletResponse) response).sendRedirect(newURI);
      // Returning here skips the chain and the session handling below; the follow-up request to
      // the new host passes through this filter again.
      return;
    }

    if (_debug) {
      _config.getServletContext().
          log("*** RedirectFilter:  no need to redirect off secure");
    }

    // A non-secure restart.do is the landing side of the redirect: saved errors and messages move
    // into request scope and leave the session, so they show once.
    if (oldURI.endsWith("restart.do")) {
      // copy any error messages left in the session, that should come from
      // the redirect
      Object errors =
          ((HttpServletRequest) request).getSession().getAttribute(STRUTS_ERRORS_ATTR);
      if (errors != null) {
        if (_debug) {
          _config.getServletContext().
              log("*** RedirectFilter:  re-adding errors to request");
        }
        request.setAttribute(STRUTS_ERRORS_ATTR, errors);
        ((HttpServletRequest) request).getSession().removeAttribute(STRUTS_ERRORS_ATTR);
      }
      Object msgs =
          ((HttpServletRequest) request).getSession().getAttribute(STRUTS_MSGS_ATTR);
      if (msgs != null) {
        if (_debug) {
          _config.getServletContext().
              log("*** RedirectFilter:  re-adding messages to request");
        }
        request.setAttribute(STRUTS_MSGS_ATTR, msgs);
        ((HttpServletRequest) request).getSession().removeAttribute(STRUTS_MSGS_ATTR);
      }
    } else {
      // clear any error messages or messages in the session
      if (_debug) {
        _config.getServletContext().
            log("*** RedirectFilter:  clearing errors and msgs from session");
      }
      ((HttpServletRequest) request).getSession().removeAttribute(STRUTS_ERRORS_ATTR);
      ((HttpServletRequest) request).getSession().removeAttribute(STRUTS_MSGS_ATTR);
    }


    // The session has been cleared of both attributes before this call, so anything stored there
    // afterwards comes from this request.
    chain.doFilter(request, response);

    // if there are struts error or message, store them in session for later pick up
    Object errors = request.getAttribute(STRUTS_ERRORS_ATTR);
    // Errors are copied, not moved, so the current response can still show them and a later
    // restart.do also finds them; any other later request discards them.
    if (errors != null) {
      if (_debug) {
        _config.getServletContext().
            log("*** RedirectFilter:  adding errors to session");
      }
      ((HttpServletRequest) request).getSession().setAttribute(STRUTS_ERRORS_ATTR, errors);
    }
    Object msgs = request.getAttribute(STRUTS_MSGS_ATTR);
    if (msgs != null) {
      if (_debug) {
        _config.getServletContext().
            log("*** RedirectFilter:  adding messages to session");
      }
      ((HttpServletRequest) request).getSession().setAttribute(STRUTS_MSGS_ATTR, msgs);
    }
  }
}
